/*
 * Edits one playlist's voice-track list. onCreate loads the titles through MandalaShow into names,
 * shows each with its ImageData picture, and wires the add and save buttons. names is shared by
 * the adapter, the add dialog and the row-click handler, so each change to it is followed by
 * notifyDataSetChanged. Save joins the list back into the playlist's row and closes the screen.
 */
package com.allera.sleepeasy;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Edits the voice tracks of the playlist named by the "title" extra: add from ImageData's titles,
 * tap a row to remove it, save them in order.
 */
public class EditImages extends ListActivity {
	/** CustomPlaylist plays six track slots at most. */
	static final int MAX_TRACKS = 6;
	String title;
	ArrayList<String> names = new ArrayList<String>();
	ImageData images = new ImageData();
	ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_images);
		title = getIntent().getExtras().getString("title");
		for (Iterator<String> i = new MandalaShow(title, this).picNameIterator(); i.hasNext(); ) {
			names.add(i.next());
		}
		adapter = new ArrayAdapter<String>(this, R.layout.mandala_row, R.id.MandalaRowText, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The icon is found by the row's title in ImageData, so each name must be one of
				// its titles: getPic's null for any other cannot unbox to the int setImageResource
				// takes.
				View row = super.getView(position, convertView, parent);
				((ImageView) row.findViewById(R.id.MandalaRowIcon)).setImageResource(images.getPic(getItem(position)));
				return row;
			}
		};
		setListAdapter(adapter);

		final ArrayList<String> titles = new ArrayList<String>();
		for (String t : images) {
			titles.add(t);
		}
		findViewById(R.id.addNewImageButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(EditImages.this)
						.setItems(titles.toArray(new String[0]), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Further picks are dropped without notice once MAX_TRACKS are
								// listed, and the same title may be added twice.
								if (names.size() < MAX_TRACKS) {
									names.add(titles.get(which));
									adapter.notifyDataSetChanged();
								}
							}
						}).show();
			}
		});
		findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowsDbAdapter mDb = new ShowsDbAdapter(EditImages.this);
				mDb.open();
				Cursor c = mDb.fetchShow(title);
				// updateShow rewrites all three columns, so the stored music is read and passed
				// back unchanged; names [A, B] is saved as pics "A, B".
				String music = c.getString(c.getColumnIndex("music"));
				c.close();
				mDb.updateShow(title, title, music, TextUtils.join(", ", names));
				mDb.close();
				finish();
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		names.remove(position);
		adapter.notifyDataSetChanged();
	}
}
