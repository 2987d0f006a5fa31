package com.allera.sleepeasy;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;

/**
 * The app's start: lists its screens and opens the one tapped. Rows 1 to 9 are Med3's meditations
 * in its own order, so row n opens Med3 with "med" = n.
 */
public class IndexActivity extends ListActivity {

	static final String[] SCREENS = { "Playlists", "Relax into Bed", "Put Away the Day",
			"Sleep Affirmations", "Belly Breathing", "Relax into Sleep", "Breath Awareness",
			"Darkness Meditation", "Autogenic Relaxation", "Wee Hours Rescue", "Sound Mix",
			"More Apps" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, R.layout.list_item, SCREENS));
		// The sounds MusicData names come as expansion files into sleepmp3; fetch them if missing.
		if (!new File(Environment.getExternalStorageDirectory(), "sleepmp3").isDirectory()) {
			startService(new Intent(this, SampleDownloaderService.class));
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (position == 0) {
			startActivity(new Intent(this, Playlists.class));
		} else if (position <= 9) {
			startActivity(new Intent(this, Med3.class).putExtra("med", String.valueOf(position)));
		} else if (position == 10) {
			startActivity(new Intent(this, Mix.class));
		} else {
			startActivity(new Intent(this, More_Apps.class));
		}
	}
}
