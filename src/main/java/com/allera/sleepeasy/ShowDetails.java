/*
 * Shows one playlist's stored fields and starts the screens that change them. onCreate opens a
 * ShowsDbAdapter that stays open for the activity's life and wires the buttons; onResume rereads
 * the row by title each time the screen comes back. A rename returns through onActivityResult,
 * which Android calls before onResume, so the reread already uses the new title. The track and
 * sound editors return no result, and their changes show through the same reread.
 */
package com.allera.sleepeasy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows a custom playlist's name, tracks and background sound, with a button to change each, to
 * delete the playlist and to play it. Expects the "title" extra.
 */
public class ShowDetails extends Activity {
	ShowsDbAdapter mDb;
	String title;
	/**
	 * Request code that marks the Name screen's answer in onActivityResult.
	 */
	private final int CHANGED_NAME = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_details);
		title = getIntent().getExtras().getString("title");
		mDb = new ShowsDbAdapter(this);
		mDb.open();

		findViewById(R.id.DetailsNameButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent editName = new Intent(ShowDetails.this, Name.class);
				editName.putExtra("purpose", "edit");
				editName.putExtra("title", title);
				// Only this screen is started for a result, as only a title change alters the key
				// that every lookup here uses.
				startActivityForResult(editName, CHANGED_NAME);
			}
		});
		findViewById(R.id.DetailsImagesButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ShowDetails.this, EditImages.class).putExtra("title", title));
			}
		});
		findViewById(R.id.DetailsMusicButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ShowDetails.this, SelectMusic.class).putExtra("title", title));
			}
		});
		findViewById(R.id.DetailsDeleteButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Dialog dialog = new Dialog(ShowDetails.this);
				dialog.setContentView(R.layout.delete_show_dialog);
				((TextView) dialog.findViewById(R.id.DeleteDialogText)).setText("Delete the playlist \"" + title + "\"?");
				dialog.findViewById(R.id.DeleteDialogCloseButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.findViewById(R.id.DeleteDialogDeleteButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mDb.deleteShow(title);
						dialog.dismiss();
						// Playlists is started anew and this screen finished, so back does not
						// lead to the deleted playlist.
						startActivity(new Intent(ShowDetails.this, Playlists.class));
						finish();
					}
				});
				dialog.show();
			}
		});
		// Play only once the show has tracks and a background sound, as CustomPlaylist needs both.
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (new MandalaShow(title, ShowDetails.this).isValid()) {
					Intent play = new Intent(ShowDetails.this, CustomPlaylist.class);
					// The title goes in both extras CustomPlaylist reads.
					play.putExtra("test", title);
					play.putExtra("music", title);
					startActivity(play);
					finish();
				} else {
					Toast.makeText(ShowDetails.this, "Choose tracks and a background sound first", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/** Reads the row again, so the details show what the screens opened from here changed. */
	@Override
	protected void onResume() {
		super.onResume();
		// fetchShow has already moved to the first row; the reads below need a row for title to
		// exist.
		Cursor c = mDb.fetchShow(title);
		((TextView) findViewById(R.id.DetailsShowName)).setText(title);
		((TextView) findViewById(R.id.DetailsShowImages)).setText(c.getString(c.getColumnIndex("pics")));
		((TextView) findViewById(R.id.DetailsShowMusic)).setText(c.getString(c.getColumnIndex("music")));
		c.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled Name screen, or any other request, leaves title as it was.
		if (requestCode == CHANGED_NAME && resultCode == RESULT_OK) {
			title = data.getStringExtra("title");
		}
	}
}
