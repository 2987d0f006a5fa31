/*
 * Shows the playlist index: a button that opens Name to create a playlist, a fixed list of three
 * preset playlists that each open their own screen, and a list of custom playlist titles read
 * through ShowsDbAdapter. The database is opened, read into an ArrayList and closed within
 * onCreate, so the custom list shows the rows present when the screen was created. Opening the
 * create screen or a custom playlist finishes this screen, while a preset one keeps it underneath.
 */
package com.allera.sleepeasy;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class Playlists extends Activity {

	Button customButon;
	Intent editImages;
	Intent editMusic;
	Intent editName;
	Intent updatePlaylist;
	ShowsDbAdapter mDb;
	/**
	 * Request code that onActivityResult checks for.
	 */
	private final int CHANGED_NAME = 1;
	String title;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.playlist_index);

		editImages = new Intent(this, EditImages.class);
		editName = new Intent(this, Name.class);
		editMusic = new Intent(this, SelectMusic.class);
		updatePlaylist = new Intent(this, CustomPlaylist.class);
		Button row1 = (Button) findViewById(R.id.button1);
		// Built once with its extra and started by the button below; the screen finishes right
		// after.
		final Intent goto_create = new Intent(this, Name.class);
		
		goto_create.putExtra("purpose", "create");
		

		TextView tv2 = (TextView) findViewById(R.id.textView2);

		Typeface font = Typeface.createFromAsset(getAssets(),
				"Qarmic_sans_Abridged.ttf");
		tv2.setTypeface(font);
		tv2.setText("Preset Playlists");
		tv2.setTextSize(25);

		row1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				startActivity(goto_create);
				finish();

			}
		});

		// Positions 0, 1 and 2 map to Playlist1, Playlist2 and Playlist3 in the click handler, so
		// reordering this array means changing that mapping too.
		String[] ITEMS = { "Relax into Sleep", "Deep Sleep", "Letting Go" };
		final Intent pl1 = new Intent(this, Playlist1.class);
		final Intent pl2 = new Intent(this, Playlist2.class);
		final Intent pl3 = new Intent(this, Playlist3.class);
		// put together the ListView showing the items
		ListView presetList = (ListView) findViewById(R.id.listView1);
		final ArrayAdapter adapter = new ArrayAdapter(this,
				R.layout.list_item, ITEMS);
		presetList.setAdapter(adapter);

		presetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position == 0) {

					// A copy of the prepared intent is started on each click.
					startActivity(new Intent(pl1));
				}
				if (position == 1) {

					startActivity(new Intent(pl2));
				}
				if (position == 2) {

					startActivity(new Intent(pl3));
				}

			}

		});

		mDb = new ShowsDbAdapter(this);
		mDb.open();

		ListView customsList = (ListView) findViewById(R.id.CustomShowList);
		final ArrayList<String> customs = new ArrayList<String>();
		Cursor c = mDb.fetchAllShows();
		// The Custom Playlists heading appears only when at least one row exists; with no rows the
		// list simply stays empty.
		if (c.moveToFirst()) {
			TextView tv = (TextView) findViewById(R.id.CustomPlaylists);
			tv.setTypeface(font);
			tv.setTextSize(25);
			tv.setText("Custom Playlists");
			tv.setVisibility(View.VISIBLE);
			while (c.isAfterLast() == false) {
				// Each row contributes its title column value, in cursor order.
				customs.add(c.getString(c
						.getColumnIndex("title")));
				c.moveToNext();
			}
		}
		c.close();
		mDb.close();

		// One intent serves every click; putExtra overwrites the same keys, and finish ends the
		// screen after the first click.
		final Intent i = new Intent(this, CustomPlaylist.class);
		final ArrayAdapter adapter2 = new ArrayAdapter(this,
				R.layout.list_item, customs);
		customsList.setAdapter(adapter2);
		customsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v,
					int position, long id) {
				// The chosen title is sent under both the test and music keys.
				i.putExtra("test", (String) av.getItemAtPosition(position));
				i.putExtra("music", (String) av.getItemAtPosition(position));
				startActivity(i);
				finish();

			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Stores the returned title only for this request code with RESULT_OK; any other result is
		// ignored.
		if (requestCode == CHANGED_NAME) {
			if (resultCode == Activity.RESULT_OK) {
				title = data.getStringExtra("title");
			}
		}
		
	}

}
