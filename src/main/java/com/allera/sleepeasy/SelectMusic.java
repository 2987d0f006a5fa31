/*
 * Lets the user pick a music track for the show named by the intent's "title" extra. One radio
 * button is built for each track name MusicData yields. Tapping a button plays that track from
 * external storage and rewrites the show's database row with the new track, keeping its pictures.
 * The lifecycle methods share the player and adapter fields with the click handlers.
 */
package com.allera.sleepeasy;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class SelectMusic extends Activity {
	ShowsDbAdapter mdb;
	Bundle extras;
	String title;
	MusicData mdat;
	MediaPlayer musicPlayer;
	String musicId;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// getExtras returns null when the launching intent carries no extras, so a "title" extra
		// is required here.
		extras = getIntent().getExtras();
		title = extras.getString("title");
		mdat = new MusicData();
		setContentView(R.layout.select_music);
		Button saveButton = (Button) findViewById(R.id.button1);
		saveButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish();
			}
		});
		
		getPreferences(MODE_PRIVATE).getString("savedText", "");
		
		RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup1);
		// counter always indexes the button just added to al, so each get(counter) below refers to
		// the newest button.
		int counter=0;
		ArrayList<RadioButton> al = new ArrayList<RadioButton>();
		Iterator<String> i = mdat.iterator();
		while(i.hasNext()) {
			al.add(new RadioButton(this));
			String musicTrack = i.next();
			al.get(counter).setText(musicTrack);
			al.get(counter).setTextSize(35);
			rg.addView(al.get(counter));
			al.get(counter).setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					// The label is the exact string the iterator yielded, so it can be passed back
					// to MusicData as a key.
					String currentTrack = ((RadioButton) v).getText().toString();
					// We need an Editor object to make preference changes.
					SharedPreferences settings = getPreferences(MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("text", "test5");
					// Commit the edits!
					editor.commit();
					Log.i("Info", "I am logging something informational!");
					musicId = mdat.getId(currentTrack);
					
					// Stops any track still playing and frees its player before a new one replaces it.
					if(musicPlayer!=null){
						if(musicPlayer.isPlaying()){
							musicPlayer.stop();
						}
						musicPlayer.release();
					}
					// initializeMusicPlayer reads musicId, so musicId must be assigned first, as
					// it is just above.
					initializeMusicPlayer();
					musicPlayer.start();
                	// A new adapter is opened on each tap and closed at its end; the field keeps
                	// the last one so onStop can close it as well.
                	mdb = new ShowsDbAdapter(SelectMusic.this);
        			mdb.open();
        			// Keep the show's pictures, store the newly chosen track
        			Cursor c = mdb.fetchShow(title);
        			String pics = c.getString(c.getColumnIndex("pics"));
        			c.close();
        			mdb.updateShow(title, title, currentTrack, pics);
        			mdb.close();
				}
			});
			counter++;
		}
				
		
	}
	@Override
	protected void onStop(){
		super.onStop();
		if(mdb != null){
			mdb.close();
		}
		// A playing track is paused rather than released; only a player that is not playing is
		// released, and then dropped, so a later tap does not reach it. onDestroy frees the other.
		if(musicPlayer != null){
    		if(musicPlayer.isPlaying()){
    			musicPlayer.pause();
    		}else{
    			musicPlayer.release();
    			musicPlayer = null;
    		}
    	}
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(musicPlayer != null){
			// This frees a player that onStop only paused; when onStop released the player it also
			// set the field to null, so it is not released twice.
			musicPlayer.release();
		}
	}
	/**
	 * No separator is inserted between the storage root and musicId, so the id must supply its
	 * own; an id of "/a.mp3" gives root + "/a.mp3". Failures are only printed, so the player can
	 * come back unprepared.
	 */
	public void initializeMusicPlayer(){
		musicPlayer = new MediaPlayer();
        try {
			musicPlayer.setDataSource(Environment.getExternalStorageDirectory().getAbsolutePath()+musicId);
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        try {
			// prepare is synchronous and blocks the calling thread, here the UI thread of the
			// click handler, until the file is ready.
			musicPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
