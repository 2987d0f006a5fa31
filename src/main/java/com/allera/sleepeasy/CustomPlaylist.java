/*
 * Plays a stored sleep playlist: up to six voice tracks, one after another, over a looping
 * background sound, and after a chosen timer fades the background out. The playlist's database row
 * is looked up by the "test" title extra, and its "music" and "pics" columns are turned into raw
 * resource ids, track lengths and on-screen labels, first in initControls and again in onResume.
 * Pressing play calls loop() to start a gapless pair of background players and starts the voice
 * player for the current slot. Completion listeners then walk track2() to track6() until the slot
 * equal to trackCount ends, which calls Fadeout. The fields track, trackCount, playeroff, the
 * volumes and the player references are shared by all these callbacks, and both volumes are kept
 * in SharedPreferences.
 */
package com.allera.sleepeasy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

public class CustomPlaylist extends Activity {

	/**
	 * backgroundPlayer and backgroundPlayer1 form the pair that loop() chains so the background
	 * repeats with no gap. At any moment at most one of them is sounding, and the play handler
	 * treats "either is playing" as "the playlist is running".
	 */
	MediaPlayer backgroundPlayer;
	MediaPlayer backgroundPlayer1;
	float volume1 = 1.0f;
	/**
	 * trackCount only ever holds one of the literals "1" to "6", set to the number of track
	 * entries found in the pics column. The completion listeners compare it with those same
	 * interned literals to decide whether the finishing slot is the last one.
	 */
	String musicName, title,trackCount, ImageName;
	/**
	 * Set to 1 once Fadeout has posted its runnable and back to 0 when the fade ends. The reset
	 * handler checks it before touching handler, which stays null until the first Fadeout.
	 */
	int handleron = 0;
	/**
	 * Both handler and r are created anew by each Fadeout call, so they always refer to the most
	 * recent fade.
	 */
	private Handler handler;
	private Runnable r;
	float speed = 0.05f;
	/**
	 * Both volumes range from 0 to 1, mirror their seek bar's progress divided by 100, and are
	 * saved to preferences whenever a slider moves.
	 */
	float voiceVolume = 0.8f;
	float backgroundVolume = 0.5f;
	MusicData mdat;
	/**
	 * Each read opens the adapter, fetches the row by title and closes both cursor and adapter
	 * before going on.
	 */
	ShowsDbAdapter mdb;
	/**
	 * One MediaPlayer per playlist slot: player is slot 1 and playerb to playerf are slots 2 to 6.
	 */
	MediaPlayer player, playerb, playerc, playerd, playere, playerf;
	private SeekBar backgroundSeekBar, voiceSeekBar;
	private ImageButton playButton;
	/**
	 * editName, editImages and editMusic receive the current title as their "title" extra in
	 * initControls and again in every onResume.
	 */
	Intent editImages, editName, editMusic, updatePlaylist;
	Bundle extras;
	/**
	 * mp3 to mp3f are the raw resource ids for slots 1 to 6, and music is the background resource,
	 * which starts as music1 until a row value chooses another. timeall is the total play time in
	 * milliseconds shown on screen.
	 */
	int mp3, mp3b, mp3c,mp3d,mp3e,mp3f, music = R.raw.music1, volume = 100, timeall;
	/**
	 * The request code that onActivityResult answers to by taking a new title.
	 */
	private final int CHANGED_NAME = 1;
	private ImageButton resetButton;
	private Button editButton;
	/**
	 * time1 to time6 are the lengths of slots 1 to 6 in milliseconds, and 0 means the slot is
	 * empty. duration is the sleep timer in milliseconds; 300000 is 5 minutes, the same value the
	 * "5 min" spinner entry sets.
	 */
	int time1 = 0, duration = 300000, time2=0, time3=0, time4=0,time5=0,time6=0;
	/**
	 * Being static, the flag is shared by every instance of this activity. While it is true the
	 * play handler starts only the background and no voice player. The only place that sets it
	 * true is the end of slot 2; track3() clears it at once, so it stays true only while the fade
	 * after a two-track list is pending.
	 */
	private static boolean playeroff = false;
	/**
	 * A 1-based slot index that says which voice player the play button starts or resumes.
	 * Completion listeners advance it, and reset and the end of a fade put it back to 1.
	 */
	int track=1;

	/**
	 * The launching intent must carry extras, since getExtras() returns null without them and the
	 * first getString would then throw. initControls has to run before any of the player volume
	 * calls here, because it is what creates playerb to playerf and finds playButton and
	 * resetButton.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Placeholder players give every field an object before initControls runs.
		// backgroundPlayer1 in particular is only replaced later by loop(), Fadeout or reset, and
		// the play handler calls isPlaying() on it from the first press.
		backgroundPlayer = new MediaPlayer();
		backgroundPlayer1 = new MediaPlayer();
		player = new MediaPlayer();
		setContentView(R.layout.custom_playlist);

		// grab the passed in name to populate the title textview
		extras = getIntent().getExtras();
		// The title is the key for every row lookup and is also passed on to the edit screens.
		title = extras.getString("test");

		// set up the intents
		editImages = new Intent(this, EditImages.class);
		editName = new Intent(this, Name.class);
		editMusic = new Intent(this, SelectMusic.class);
		updatePlaylist = new Intent(this, CustomPlaylist.class);

		mdb = new ShowsDbAdapter(this);
		mdb.open();
		// first open the database, then get the row for the selected entry
		Cursor c = mdb.fetchShow(title);

		// put the passed in music into string musicName
		musicName = extras.getString("music");

		// set up all the textviews
		TextView t2 = (TextView) findViewById(R.id.textView5);
		TextView background = (TextView) findViewById(R.id.textView2);
		// The row's "music" column holds the background's display name, and it is shown after a
		// fixed "Background Sound:  " label.
		String bgString = "Background Sound:  "
				+ c.getString(c.getColumnIndex("music"));
		background.setText(bgString);
		// The cursor and adapter are closed here because initControls opens its own adapter for a
		// fresh read.
		c.close();
		mdb.close();

		// in case they're using one of background tracks
		if (bgString.equals("Music 1")) {
			music = R.raw.music1;
			musicName = "Music 1";
		}

		if (bgString.equals("Music 2")) {
			music = R.raw.music2;
			musicName = "Music 2";
		}
		
		t2.setText(title);

		// get the shared preferences for volume settings
		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences("VVolume", MODE_PRIVATE);
		// If nothing has been saved yet the default is 0.5. Each volume lives in its own
		// preferences file that has the same name as its key.
		voiceVolume = settings.getFloat("VVolume", 0.5f);
		SharedPreferences settings1 = getApplicationContext()
				.getSharedPreferences("MVolume", MODE_PRIVATE);
		backgroundVolume = settings1.getFloat("MVolume", 0.5f);
		backgroundSeekBar = (SeekBar) findViewById(R.id.seekBar2);
		voiceSeekBar = (SeekBar) findViewById(R.id.seekBar1);
		
		// Besides the controls, this call builds all six voice players and the background player
		// from the row's data.
		initControls();

		voiceSeekBar.setMax(100);
		backgroundSeekBar.setMax(100);
		// Progress is volume divided by 0.01 and then truncated, so a stored 0.5 puts the slider
		// at 50 on its 0 to 100 scale.
		backgroundSeekBar.setProgress((int) (backgroundVolume / 0.01f));
		voiceSeekBar.setProgress((int) (voiceVolume / 0.01f));

		// Applying the saved voice level to all six players at once means whichever slot plays
		// first already has the right volume.
		player.setVolume(voiceVolume, voiceVolume);
		playerb.setVolume(voiceVolume, voiceVolume);
		playerc.setVolume(voiceVolume, voiceVolume);
		playerd.setVolume(voiceVolume, voiceVolume);
		playere.setVolume(voiceVolume, voiceVolume);
		playerf.setVolume(voiceVolume, voiceVolume);
		backgroundPlayer.setVolume(backgroundVolume, backgroundVolume);
		backgroundPlayer1.setVolume(backgroundVolume, backgroundVolume);

		backgroundSeekBar.setOnSeekBarChangeListener(backgroundVolumeChange);
		voiceSeekBar.setOnSeekBarChangeListener(voiceVolumeChange);
		// Reset stops playback and rewinds it. Any slot that is playing is paused, released and
		// rebuilt from its resource, which sends it back to the start, and track goes back to 1 so
		// the next play begins at slot 1.
		resetButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A fade that is waiting or in progress is cancelled first, so it cannot later
				// lower or rebuild the players that reset is about to create.
				if (handleron == 1) {
					handler.removeCallbacksAndMessages(null);
					Log.i("Info", "remove callbacks");
				}
				track = 1;
				// Only one voice slot can be sounding at a time, so at most one of these six
				// blocks does the work. Each one also frees the background pair and makes a new
				// pair from the music resource.
				if (player.isPlaying()) {
					player.pause();
					stoploop();
					player.release();
					backgroundPlayer.release();
					backgroundPlayer1.release();
					resetButton.setVisibility(View.GONE);
					player = MediaPlayer.create(getBaseContext(), mp3);
					backgroundPlayer = MediaPlayer.create(getBaseContext(),
							music);
					backgroundPlayer1 = MediaPlayer.create(getBaseContext(),
							music);
					playButton.setImageResource(R.drawable.play1);
				}
				if (playerb.isPlaying()) {
					playerb.pause();
					stoploop();
					playerb.release();
					backgroundPlayer.release();
					backgroundPlayer1.release();
					resetButton.setVisibility(View.GONE);
					playerb = MediaPlayer.create(getBaseContext(), mp3b);
					backgroundPlayer = MediaPlayer.create(getBaseContext(),
							music);
					backgroundPlayer1 = MediaPlayer.create(getBaseContext(),
							music);
					playButton.setImageResource(R.drawable.play1);
				}
				if (playerc.isPlaying()) {
					playerc.pause();
					stoploop();
					playerc.release();
					backgroundPlayer.release();
					backgroundPlayer1.release();
					resetButton.setVisibility(View.GONE);
					playerc = MediaPlayer.create(getBaseContext(), mp3c);
					backgroundPlayer = MediaPlayer.create(getBaseContext(),
							music);
					backgroundPlayer1 = MediaPlayer.create(getBaseContext(),
							music);
					playButton.setImageResource(R.drawable.play1);
				}
				if (playerd.isPlaying()) {
					playerd.pause();
					stoploop();
					playerd.release();
					backgroundPlayer.release();
					backgroundPlayer1.release();
					resetButton.setVisibility(View.GONE);
					playerd = MediaPlayer.create(getBaseContext(), mp3d);
					backgroundPlayer = MediaPlayer.create(getBaseContext(),
							music);
					backgroundPlayer1 = MediaPlayer.create(getBaseContext(),
							music);
					playButton.setImageResource(R.drawable.play1);
				}
				if (playere.isPlaying()) {
					playere.pause();
					stoploop();
					playere.release();
					backgroundPlayer.release();
					backgroundPlayer1.release();
					resetButton.setVisibility(View.GONE);
					playere = MediaPlayer.create(getBaseContext(), mp3e);
					backgroundPlayer = MediaPlayer.create(getBaseContext(),
							music);
					backgroundPlayer1 = MediaPlayer.create(getBaseContext(),
							music);
					playButton.setImageResource(R.drawable.play1);
				}
				if (playerf.isPlaying()) {
					playerf.pause();
					stoploop();
					playerf.release();
					backgroundPlayer.release();
					backgroundPlayer1.release();
					resetButton.setVisibility(View.GONE);
					playerf = MediaPlayer.create(getBaseContext(), mp3f);
					backgroundPlayer = MediaPlayer.create(getBaseContext(),
							music);
					backgroundPlayer1 = MediaPlayer.create(getBaseContext(),
							music);
					playButton.setImageResource(R.drawable.play1);
				}
				else if (backgroundPlayer.isPlaying()||backgroundPlayer1.isPlaying()) {
						track = 1;
						handler.removeCallbacksAndMessages(null);
						Log.i("Info", "remove callbacks"); 
						stoploop();
						backgroundPlayer.release();
						backgroundPlayer = MediaPlayer.create(getBaseContext(),
								music);
						resetButton.setVisibility(View.GONE);
						player.release();
						player = MediaPlayer.create(getBaseContext(), mp3);
						playButton.setImageResource(R.drawable.play1);
					
				} else {
					resetButton.setVisibility(View.GONE);
					playButton.setImageResource(R.drawable.play1);
				}
			}

		});
		// The timer spinner lists its choices from R.array.times, and TimerSelectedListener turns
		// the chosen label into duration.
		Spinner s2 = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter
				.createFromResource(this, R.array.times,
						R.layout.spinner1textview2);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s2.setAdapter(adapter2);
		s2.setOnItemSelectedListener(new TimerSelectedListener());
	}

	/**
	 * Every time the screen comes back to the front, the row is read again, so the labels,
	 * resource ids, track lengths and total time follow whatever the row holds at that moment.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// reopen the database
		mdb = new ShowsDbAdapter(this);
		mdb.open();

		// First grab the name from the passed in data
		title = extras.getString("test");

		// pass the title on to the edit intents
		editName.putExtra("title", title);
		editImages.putExtra("title", title);
		editMusic.putExtra("title", title);

		// grab the row from the database with the title, set the background
		// sound
		Cursor c = mdb.fetchShow(title);
		// bgString keeps the label prefix, so every comparison below matches against the full
		// "Background Sound:  " text.
		String bgString = "Background Sound:  "
				+ c.getString(c.getColumnIndex("music"));
		TextView background = (TextView) findViewById(R.id.textView2);
		background.setText(bgString);
		// Each known background name selects a raw resource and a musicName. A name that matches
		// none of them leaves music as it was, which at first is music1.
		if (bgString.equals("Background Sound:  Music 1")) {
			Log.i("tag", "music1");
			music = R.raw.music1;
			musicName="Music 1";
		}

			if (bgString.equals("Background Sound:  Music 2")) {
				music = R.raw.music2;
				musicName="Music 2";
			}
			
			if (bgString.equals("Background Sound:  Music 3")) {
				music = R.raw.music3;
				musicName="Music 3";
			}
			
			if (bgString.equals("Background Sound:  Ocean")) {
				music = R.raw.ocean;
				musicName="Ocean";
			}
			
			if (bgString.equals("Background Sound:  Rain")) {
				music = R.raw.rain;
				musicName="Rain";
			}
			
			if (bgString.equals("Background Sound:  Brook")) {
				music = R.raw.stream;
				musicName="Stream";
			}
			
			if (bgString.equals("Background Sound:  Lake")) {
				music = R.raw.lake;
				musicName="Lake";
			}
			
			if (bgString.equals("Background Sound:  Surf")) {
				music = R.raw.surf;
				musicName="Birds";
			}
			
			// A running background is left playing, so pause still reaches it; an idle one is
			// freed and rebuilt.
			if (!backgroundPlayer.isPlaying() && !backgroundPlayer1.isPlaying()) {
				backgroundPlayer.release();
				backgroundPlayer = MediaPlayer.create(getBaseContext(), music);
			}
			// The title view is filled again with the title that was just read from extras.
			TextView t2 = (TextView) findViewById(R.id.textView5);
			t2.setText(title);
		TextView track1 = ((TextView)findViewById(R.id.TextView1));
		// The pics column packs the track titles at fixed width: each entry is 27 characters, and
		// entries start every 29 characters, at offsets 0, 29, 58, 87, 116 and 145. A string 56
		// characters long fills slots 1 and 2 and leaves trackCount at "2".
		String picString = c.getString(c.getColumnIndex("pics"));
		
		if (picString.length()>0) {
			track1.setText(picString.substring(0, 27));
			trackCount = "1";
		    }
		TextView track2 = ((TextView)findViewById(R.id.TextView2));
		if (picString.length()>27) {
			track2.setText(picString.substring(29, 56));
			trackCount = "2";
		    }
		TextView track3 = ((TextView)findViewById(R.id.TextView3));
		if (picString.length()>56) {
			track3.setText(picString.substring(58, 85));
			trackCount = "3";
		    }
		TextView track4 = ((TextView)findViewById(R.id.TextView4));
		if (picString.length()>85) {
			track4.setText(picString.substring(87, 114));
			trackCount = "4";
		    }
		TextView track5 = ((TextView)findViewById(R.id.TextView5));
		if (picString.length()>114) {
			track5.setText(picString.substring(116, 143));
			trackCount = "5";
		    }
		TextView track6 = ((TextView)findViewById(R.id.TextView6));
		if (picString.length()>143) {
			track6.setText(picString.substring(145, 172));
			trackCount = "6";
		    }
		c.close();
		mdb.close();
		
		// The on-screen title selects both the resource and the length. The length comes from the
		// "(m:ss)" in the label, so "(5:36)" gives 5×60+36 = 336 s, stored as 336000 ms. Text that
		// matches no entry leaves that slot's previous time and resource in place.
		if (track1.getText().toString().equals("Put Away the Day     (2:40)")) {
			time1 = 160000;
			mp3 = R.raw.put; 
		} else if (track1.getText().toString().equals("Belly Breathing      (5:36)")) { 
			time1 = 336000;
			mp3 = R.raw.belly;
		} else if (track1.getText().toString().equals("Sleep Affirmations   (2:40)")) {
			time1 = 160000;
			mp3 = R.raw.affirm;
		} else if (track1.getText().toString().equals("Relax into Sleep    (13:08)")) {
			time1 = 788000;
			mp3 = R.raw.sleep;
		} else if (track1.getText().toString().equals("Breath Awareness     (9:03)")) {
			time1 = 543000;
			mp3 = R.raw.breath;
		} else if (track1.getText().toString().equals("Darkness Meditation (10:10)")) {
			time1 = 610000;
			mp3 = R.raw.darkness;
		} else if (track1.getText().toString().equals("Autogenic Relax     (14:33)")) {
			time1 = 863000;
			mp3 = R.raw.auto;
		} else if (track1.getText().toString().equals("Wee Hours Rescue     (4:01)")) {
			time1 = 241000;
			mp3 = R.raw.weehours;
		} else if (track1.getText().toString().equals("Relax into Bed       (3:12)")) {
			time1 = 192000;
			mp3 = R.raw.bed;
		}
		if (track2.getText().toString().equals("Put Away the Day     (2:40)")) {
			time2 = 160000;
			mp3b = R.raw.put;
		} else if (track2.getText().toString().equals("Belly Breathing      (5:36)")) {
			time2 = 336000;
			mp3b = R.raw.belly;
		} else if (track2.getText().toString().equals("Sleep Affirmations   (2:40)")) {
			time2 = 160000;
			mp3b = R.raw.affirm;
		} else if (track2.getText().toString().equals("Relax into Sleep    (13:08)")) {
			time2 = 788000;
			mp3b = R.raw.sleep;
		} else if (track2.getText().toString().equals("Breath Awareness     (9:03)")) {
			time2 = 543000;
			mp3b = R.raw.breath;
		} else if (track2.getText().toString().equals("Darkness Meditation (10:10)")) {
			time2 = 610000;
			mp3b = R.raw.darkness;
		} else if (track2.getText().toString().equals("Autogenic Relax     (14:33)")) {
			time2 = 863000;
			mp3b = R.raw.auto;
		} else if (track2.getText().toString().equals("Wee Hours Rescue     (4:01)")) {
			time2 = 241000;
			mp3b = R.raw.weehours;
		} else if (track2.getText().toString().equals("Relax into Bed       (3:12)")) {
			time2 = 192000;
			mp3b = R.raw.bed;
		}
		if (track3.getText().toString().equals("Put Away the Day     (2:40)")) {	
			time3 = 160000;
			mp3c = R.raw.put;
		} else if (track3.getText().toString().equals("Belly Breathing      (5:36)")) {
			time3 = 336000;
			mp3c = R.raw.belly;
		} else if (track3.getText().toString().equals("Sleep Affirmations   (2:40)")) {
			time3 = 160000;
			mp3c = R.raw.affirm;
		} else if (track3.getText().toString().equals("Relax into Sleep    (13:08)")) {
			time3 = 788000;
			mp3c = R.raw.sleep;
		} else if (track3.getText().toString().equals("Breath Awareness     (9:03)")) {
			time3 = 543000;
			mp3c = R.raw.breath;
		} else if (track3.getText().toString().equals("Darkness Meditation (10:10)")) {
			time3 = 610000;
			mp3c = R.raw.darkness;
		} else if (track3.getText().toString().equals("Autogenic Relax     (14:33)")) {
			time3 = 863000;
			mp3c = R.raw.auto;
		} else if (track3.getText().toString().equals("Wee Hours Rescue     (4:01)")) {
			time3 = 241000;
			mp3c = R.raw.weehours;
		} else if (track3.getText().toString().equals("Relax into Bed       (3:12)")) {
			time3 = 192000;
			mp3c = R.raw.bed;
		}
		if (track4.getText().toString().equals("Put Away the Day     (2:40)")) {
			time4 = 160000;
			mp3d = R.raw.put;
		} else if (track4.getText().toString().equals("Belly Breathing      (5:36)")) {
			time4 = 336000;
			mp3d = R.raw.belly;
		} else if (track4.getText().toString().equals("Sleep Affirmations   (2:40)")) {
			time4 = 160000;
			mp3d = R.raw.affirm;
		} else if (track4.getText().toString().equals("Relax into Sleep    (13:08)")) {
			time4 = 788000;
			mp3d = R.raw.sleep;
		} else if (track4.getText().toString().equals("Breath Awareness     (9:03)")) {
			time4 = 543000;
			mp3d = R.raw.breath;
		} else if (track4.getText().toString().equals("Darkness Meditation (10:10)")) {
			time4 = 610000;
			mp3d = R.raw.darkness;
		} else if (track4.getText().toString().equals("Autogenic Relax     (14:33)")) {
			time4 = 863000;
			mp3d = R.raw.auto;
		} else if (track4.getText().toString().equals("Wee Hours Rescue     (4:01)")) {
			time4 = 241000;
			mp3d = R.raw.weehours;
		} else if (track4.getText().toString().equals("Relax into Bed       (3:12)")) {
			time4 = 192000;
			mp3d = R.raw.bed;
		}
		if (track5.getText().toString().equals("Put Away the Day     (2:40)")) {
			time5 = 160000;
			mp3e = R.raw.put;
		} else if (track5.getText().toString().equals("Belly Breathing      (5:36)")) {
			time5 = 336000;
			mp3e = R.raw.belly;
		} else if (track5.getText().toString().equals("Sleep Affirmations   (2:40)")) {
			time5 = 160000;
			mp3e = R.raw.affirm;
		} else if (track5.getText().toString().equals("Relax into Sleep    (13:08)")) {
			time5 = 788000;
			mp3e = R.raw.sleep;
		} else if (track5.getText().toString().equals("Breath Awareness     (9:03)")) {
			time5 = 543000;
			mp3e = R.raw.breath;
		} else if (track5.getText().toString().equals("Darkness Meditation (10:10)")) {
			time5 = 610000;
			mp3e = R.raw.darkness;
		} else if (track5.getText().toString().equals("Autogenic Relax     (14:33)")) {
			time5 = 863000;
			mp3e = R.raw.auto;
		} else if (track5.getText().toString().equals("Wee Hours Rescue     (4:01)")) {
			time5 = 241000;
			mp3e = R.raw.weehours;
		} else if (track5.getText().toString().equals("Relax into Bed       (3:12)")) {
			time5 = 192000;
			mp3e = R.raw.bed;
		}
		if (track6.getText().toString().equals("Put Away the Day     (2:40)")) {
			time6 = 160000;
			mp3f = R.raw.put;
		} else if (track6.getText().toString().equals("Belly Breathing      (5:36)")) {
			time6 = 336000;
			mp3f = R.raw.belly;
		} else if (track6.getText().toString().equals("Sleep Affirmations   (2:40)")) {
			time6 = 160000;
			mp3f = R.raw.affirm;
		} else if (track6.getText().toString().equals("Relax into Sleep    (13:08)")) {
			time6 = 788000;
			mp3f = R.raw.sleep;
		} else if (track6.getText().toString().equals("Breath Awareness     (9:03)")) {
			time6 = 543000;
			mp3f = R.raw.breath;
		} else if (track6.getText().toString().equals("Darkness Meditation (10:10)")) {
			time6 = 610000;
			mp3f = R.raw.darkness;
		} else if (track6.getText().toString().equals("Autogenic Relax     (14:33)")) {
			time6 = 863000;
			mp3f = R.raw.auto;
		} else if (track6.getText().toString().equals("Wee Hours Rescue     (4:01)")) {
			time6 = 241000;
			mp3f = R.raw.weehours;
		} else if (track6.getText().toString().equals("Relax into Bed       (3:12)")) {
			time6 = 192000;
			mp3f = R.raw.bed;
		}
			TextView totalTrack = ((TextView) findViewById(R.id.textView100));
			// The total is all the track lengths plus the timer. One 2:40 track with the 5-minute
			// default gives 160000+300000 = 460000 ms, which is 460 s, which is 7 min 40 s, shown
			// as "Plays for:  7:40".
			timeall = time1+time2+time3+time4+time5+time6 + duration;
			int seconds = (timeall / 1000) % 60 ;
			int minutes = ((timeall / 1000) / 60);
			Log.d("seconds", Integer.toString(seconds));
			// The seconds are padded by hand: 843000 ms is 843 s, which is 14 min 3 s, and it
			// shows as "14:03" and not "14:3".
			if (seconds < 10) {
				totalTrack.setText("Plays for:  "+ String.format("%d:0%d",  minutes, seconds));
			} else {
				totalTrack.setText("Plays for:  "+ String.format("%d:%d",  minutes, seconds));
			}
	}

	/**
	 * Clears playeroff, reads the row, fills the labels and slot data the same way onResume does,
	 * builds the players, and wires the play, edit and save buttons. The play and pause logic
	 * lives only in the listener set up here.
	 */
	private void initControls() {
		Log.i("Test", "Init");
		// Each new screen starts with playeroff cleared. The flag is static and may still be set
		// by an earlier instance.
		playeroff = false; 
		mdb = new ShowsDbAdapter(this);
		mdb.open();
		// First grab the name from the passed in data
		title = extras.getString("test");

		// pass the title on to the edit intents
		editName.putExtra("title", title);
		editImages.putExtra("title", title);
		editMusic.putExtra("title", title);

		// grab the row from the database with the title, set the background
		// sound
		Cursor c = mdb.fetchShow(title);
		String bgString = "Background Sound:  "
				+ c.getString(c.getColumnIndex("music"));
		// The background label gets the same fixed prefix that the comparisons below depend on.
		TextView background = (TextView) findViewById(R.id.textView2);
		background.setText(bgString);
		if (bgString.equals("Background Sound:  Music 1")) {
			music = R.raw.music1;
			musicName="Music 1";
		}

		if (bgString.equals("Background Sound:  Music 2")) {
			music = R.raw.music2;
			musicName="Music 2";
		}
		
		if (bgString.equals("Background Sound:  Music 3")) {
			music = R.raw.music3;
			musicName="Music 3";
		}
		
		if (bgString.equals("Background Sound:  Ocean")) {
			music = R.raw.ocean;
			musicName="Ocean";
		}
		
		if (bgString.equals("Background Sound:  Rain")) {
			music = R.raw.rain;
			musicName="Rain";
		}
		
		if (bgString.equals("Background Sound:  Brook")) {
			music = R.raw.stream;
			musicName="Stream";
		}
		
		if (bgString.equals("Background Sound:  Lake")) {
			music = R.raw.lake;
			musicName="Lake";
		}
		
		if (bgString.equals("Background Sound:  Surf")) {
			music = R.raw.surf;
			musicName="Birds";
		}
	
		backgroundPlayer = MediaPlayer.create(getBaseContext(), music);
		
		TextView t2 = (TextView) findViewById(R.id.textView5);
		t2.setText(title);
	// The pics column is read by the same 29-character stride that onResume uses, so both methods
	// arrive at the same slot texts and trackCount.
	TextView track1 = ((TextView)findViewById(R.id.TextView1));
	String picString = c.getString(c.getColumnIndex("pics"));
	
	if (picString.length()>0) {
		track1.setText(picString.substring(0, 27));
		trackCount = "1";
	    }
	TextView track2 = ((TextView)findViewById(R.id.TextView2));
	if (picString.length()>27) {
		track2.setText(picString.substring(29, 56));
		trackCount = "2";
	    }
	TextView track3 = ((TextView)findViewById(R.id.TextView3));
	if (picString.length()>56) {
		track3.setText(picString.substring(58, 85));
		trackCount = "3";
	    }
	TextView track4 = ((TextView)findViewById(R.id.TextView4));
	if (picString.length()>85) {
		track4.setText(picString.substring(87, 114));
		trackCount = "4";
	    }
	TextView track5 = ((TextView)findViewById(R.id.TextView5));
	if (picString.length()>114) {
		track5.setText(picString.substring(116, 143));
		trackCount = "5";
	    }
	TextView track6 = ((TextView)findViewById(R.id.TextView6));
	if (picString.length()>143) {
		track6.setText(picString.substring(145, 172));
		trackCount = "6";
	    }
	// The cursor and adapter are closed before the slot tables run, because those tables only read
	// the text views that were just filled.
	c.close();
	mdb.close();
	
	// This is the same title-to-resource and length table as in onResume. It runs here first so
	// that the players below can be built from mp3 to mp3f.
	if (track1.getText().toString().equals("Put Away the Day     (2:40)")) {
		time1 = 160000;
		mp3 = R.raw.put; 
	} else if (track1.getText().toString().equals("Belly Breathing      (5:36)")) { 
		time1 = 336000;
		mp3 = R.raw.belly;
	} else if (track1.getText().toString().equals("Sleep Affirmations   (2:40)")) {
		time1 = 160000;
		mp3 = R.raw.affirm;
	} else if (track1.getText().toString().equals("Relax into Sleep    (13:08)")) {
		time1 = 788000;
		mp3 = R.raw.sleep;
	} else if (track1.getText().toString().equals("Breath Awareness     (9:03)")) {
		time1 = 543000;
		mp3 = R.raw.breath;
	} else if (track1.getText().toString().equals("Darkness Meditation (10:10)")) {
		time1 = 610000;
		mp3 = R.raw.darkness;
	} else if (track1.getText().toString().equals("Autogenic Relax     (14:33)")) {
		time1 = 863000;
		mp3 = R.raw.auto;
	} else if (track1.getText().toString().equals("Wee Hours Rescue     (4:01)")) {
		time1 = 241000;
		mp3 = R.raw.weehours;
	} else if (track1.getText().toString().equals("Relax into Bed       (3:12)")) {
		time1 = 192000;
		mp3 = R.raw.bed;
	}
	if (track2.getText().toString().equals("Put Away the Day     (2:40)")) {
		time2 = 160000;
		mp3b = R.raw.put;
	} else if (track2.getText().toString().equals("Belly Breathing      (5:36)")) {
		time2 = 336000;
		mp3b = R.raw.belly;
	} else if (track2.getText().toString().equals("Sleep Affirmations   (2:40)")) {
		time2 = 160000;
		mp3b = R.raw.affirm;
	} else if (track2.getText().toString().equals("Relax into Sleep    (13:08)")) {
		time2 = 788000;
		mp3b = R.raw.sleep;
	} else if (track2.getText().toString().equals("Breath Awareness     (9:03)")) {
		time2 = 543000;
		mp3b = R.raw.breath;
	} else if (track2.getText().toString().equals("Darkness Meditation (10:10)")) {
		time2 = 610000;
		mp3b = R.raw.darkness;
	} else if (track2.getText().toString().equals("Autogenic Relax     (14:33)")) {
		time2 = 863000;
		mp3b = R.raw.auto;
	} else if (track2.getText().toString().equals("Wee Hours Rescue     (4:01)")) {
		time2 = 241000;
		mp3b = R.raw.weehours;
	} else if (track2.getText().toString().equals("Relax into Bed       (3:12)")) {
		time2 = 192000;
		mp3b = R.raw.bed;
	}
	if (track3.getText().toString().equals("Put Away the Day     (2:40)")) {
		time3 = 160000;
		mp3c = R.raw.put;
	} else if (track3.getText().toString().equals("Belly Breathing      (5:36)")) {
		time3 = 336000;
		mp3c = R.raw.belly;
	} else if (track3.getText().toString().equals("Sleep Affirmations   (2:40)")) {
		time3 = 160000;
		mp3c = R.raw.affirm;
	} else if (track3.getText().toString().equals("Relax into Sleep    (13:08)")) {
		time3 = 788000;
		mp3c = R.raw.sleep;
	} else if (track3.getText().toString().equals("Breath Awareness     (9:03)")) {
		time3 = 543000;
		mp3c = R.raw.breath;
	} else if (track3.getText().toString().equals("Darkness Meditation (10:10)")) {
		time3 = 610000;
		mp3c = R.raw.darkness;
	} else if (track3.getText().toString().equals("Autogenic Relax     (14:33)")) {
		time3 = 863000;
		mp3c = R.raw.auto;
	} else if (track3.getText().toString().equals("Wee Hours Rescue     (4:01)")) {
		time3 = 241000;
		mp3c = R.raw.weehours;
	} else if (track3.getText().toString().equals("Relax into Bed       (3:12)")) {
		time3 = 192000;
		mp3c = R.raw.bed;
	}
	if (track4.getText().toString().equals("Put Away the Day     (2:40)")) {
		time4 = 160000;
		mp3d = R.raw.put;
	} else if (track4.getText().toString().equals("Belly Breathing      (5:36)")) {
		time4 = 336000;
		mp3d = R.raw.belly;
	} else if (track4.getText().toString().equals("Sleep Affirmations   (2:40)")) {
		time4 = 160000;
		mp3d = R.raw.affirm;
	} else if (track4.getText().toString().equals("Relax into Sleep    (13:08)")) {
		time4 = 788000;
		mp3d = R.raw.sleep;
	} else if (track4.getText().toString().equals("Breath Awareness     (9:03)")) {
		time4 = 543000;
		mp3d = R.raw.breath;
	} else if (track4.getText().toString().equals("Darkness Meditation (10:10)")) {
		time4 = 610000;
		mp3d = R.raw.darkness;
	} else if (track4.getText().toString().equals("Autogenic Relax     (14:33)")) {
		time4 = 863000;
		mp3d = R.raw.auto;
	} else if (track4.getText().toString().equals("Wee Hours Rescue     (4:01)")) {
		time4 = 241000;
		mp3d = R.raw.weehours;
	} else if (track4.getText().toString().equals("Relax into Bed       (3:12)")) {
		time4 = 192000;
		mp3d = R.raw.bed;
	}
	if (track5.getText().toString().equals("Put Away the Day     (2:40)")) {
		time5 = 160000;
		mp3e = R.raw.put;
	} else if (track5.getText().toString().equals("Belly Breathing      (5:36)")) {
		time5 = 336000;
		mp3e = R.raw.belly;
	} else if (track5.getText().toString().equals("Sleep Affirmations   (2:40)")) {
		time5 = 160000;
		mp3e = R.raw.affirm;
	} else if (track5.getText().toString().equals("Relax into Sleep    (13:08)")) {
		time5 = 788000;
		mp3e = R.raw.sleep;
	} else if (track5.getText().toString().equals("Breath Awareness     (9:03)")) {
		time5 = 543000;
		mp3e = R.raw.breath;
	} else if (track5.getText().toString().equals("Darkness Meditation (10:10)")) {
		time5 = 610000;
		mp3e = R.raw.darkness;
	} else if (track5.getText().toString().equals("Autogenic Relax     (14:33)")) {
		time5 = 863000;
		mp3e = R.raw.auto;
	} else if (track5.getText().toString().equals("Wee Hours Rescue     (4:01)")) {
		time5 = 241000;
		mp3e = R.raw.weehours;
	} else if (track5.getText().toString().equals("Relax into Bed       (3:12)")) {
		time5 = 192000;
		mp3e = R.raw.bed;
	}
	if (track6.getText().toString().equals("Put Away the Day     (2:40)")) {
		time6 = 160000;
		mp3f = R.raw.put;
	} else if (track6.getText().toString().equals("Belly Breathing      (5:36)")) {
		time6 = 336000;
		mp3f = R.raw.belly;
	} else if (track6.getText().toString().equals("Sleep Affirmations   (2:40)")) {
		time6 = 160000;
		mp3f = R.raw.affirm;
	} else if (track6.getText().toString().equals("Relax into Sleep    (13:08)")) {
		time6 = 788000;
		mp3f = R.raw.sleep;
	} else if (track6.getText().toString().equals("Breath Awareness     (9:03)")) {
		time6 = 543000;
		mp3f = R.raw.breath;
	} else if (track6.getText().toString().equals("Darkness Meditation (10:10)")) {
		time6 = 610000;
		mp3f = R.raw.darkness;
	} else if (track6.getText().toString().equals("Autogenic Relax     (14:33)")) {
		time6 = 863000;
		mp3f = R.raw.auto;
	} else if (track6.getText().toString().equals("Wee Hours Rescue     (4:01)")) {
		time6 = 241000;
		mp3f = R.raw.weehours;
	} else if (track6.getText().toString().equals("Relax into Bed       (3:12)")) {
		time6 = 192000;
		mp3f = R.raw.bed;
	}
	
		// The total is computed just as in onResume and in the timer listener, so all three places
		// show the same value.
		TextView totalTrack = ((TextView) findViewById(R.id.textView100));
		timeall = time1+time2+time3+time4+time5+time6 + duration;
		int seconds = (timeall / 1000) % 60 ;
		int minutes = ((timeall / 1000) / 60);
		Log.d("seconds", Integer.toString(seconds));
		if (seconds < 10) {
			totalTrack.setText("Plays for:  "+ String.format("%d:0%d",  minutes, seconds));
		} else {
			totalTrack.setText("Plays for:  "+ String.format("%d:%d",  minutes, seconds));
		}
		
		// The buttons have to be found before the players, because the listeners wired below and
		// the reset handler in onCreate both refer to these fields.
		playButton = (ImageButton) findViewById(R.id.imageButton1);
		resetButton = (ImageButton) findViewById(R.id.ImageButton01);
		resetButton.setVisibility(View.GONE);
		// All six slots start out loaded with slot 1's resource, so each one is a real player for
		// the isPlaying, setVolume and release calls. track2() to track6() release these and load
		// their own resource before starting.
		player = MediaPlayer.create(getBaseContext(), mp3);
		playerb = MediaPlayer.create(getBaseContext(), mp3);
		playerc = MediaPlayer.create(getBaseContext(), mp3);
		playerd = MediaPlayer.create(getBaseContext(), mp3);
		playere = MediaPlayer.create(getBaseContext(), mp3);
		playerf = MediaPlayer.create(getBaseContext(), mp3);
		// Only the slot whose number equals trackCount is loaded with its own resource here. For
		// example, with three tracks, playerc gets mp3c and playerb keeps slot 1's audio until
		// track2() replaces it.
		if(trackCount=="2"){
			playerb = MediaPlayer.create(getBaseContext(), mp3b);
		}
		if(trackCount=="3"){
			playerc = MediaPlayer.create(getBaseContext(), mp3c);
		}
		if(trackCount=="4"){
			playerd = MediaPlayer.create(getBaseContext(), mp3d);
		}
		if(trackCount=="5"){
			playere = MediaPlayer.create(getBaseContext(), mp3e);
		}if(trackCount=="6"){
			playerf = MediaPlayer.create(getBaseContext(), mp3f);
		}

		backgroundPlayer = MediaPlayer.create(getBaseContext(), music);

		// Play and pause are decided by the background pair and not by the voice players. The
		// background keeps running during the timer wait after the last track, so a press during
		// that time counts as pause.
		playButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!backgroundPlayer.isPlaying()&&!backgroundPlayer1.isPlaying()) {
					playButton.setImageResource(R.drawable.pause);

					// Volumes are applied again on every press because the sliders may have moved
					// while playback was stopped.
					player.setVolume(voiceVolume, voiceVolume);
					playerb.setVolume(voiceVolume, voiceVolume);
					playerc.setVolume(voiceVolume, voiceVolume);
					playerd.setVolume(voiceVolume, voiceVolume);
					playere.setVolume(voiceVolume, voiceVolume);
					playerf.setVolume(voiceVolume, voiceVolume);
					backgroundPlayer.setVolume(backgroundVolume, backgroundVolume);
					// loop() frees the current pair and starts a new one, so the background always
					// restarts from its beginning on play, while a paused voice player resumes
					// where it stopped.
					loop();
					resetButton.setVisibility(View.VISIBLE);

					if (playeroff == false) {
						// A paused slot is resumed with start(). Its completion listener is
						// attached again on each press, and when the slot ends it either fades or
						// moves to the next slot.
						if (track == 1) {
							player.start();
							playeroff = false;
							Log.i("Info", "player start");
							player.setOnCompletionListener(new OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer arg0) {
									// When the list has one track, the end of slot 1 starts the
									// fade timer. Otherwise track2() reloads slot 2, and track is
									// advanced so that a later pause and play resumes slot 2.
									if (trackCount == "1") {
										Fadeout();
									} else {
										track2();
										track = 2;
									}
								}
							});
						} else {
							if (track == 2) {
								playerb.setVolume(voiceVolume, voiceVolume);
								playerb.start();
								playeroff = false;
								Log.i("Info", "playerb restart");
								playerb.setOnCompletionListener(new OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer arg0) {
										if (trackCount == "2") {
											Fadeout();
										} else {
											track3();
											track = 3;
										}
									}
								});
							}
						}
						// track holds a single value, so only one of the two branch chains, 1–2 or
						// 3–6, starts a player on any given press.
						if (track == 3) {
							playerc.start();
							playerc.setVolume(voiceVolume, voiceVolume);
							playeroff = false;
							Log.i("Info", "playerc restart");
							playerc.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer arg0) {
									if (trackCount == "3") {
										Fadeout();
									} else {
										track4();
										track = 4;
									}
								}
							});
						} else {
							if (track == 4) {
								playerd.start();
								playerd.setVolume(voiceVolume, voiceVolume);
								playeroff = false;
								Log.i("Info", "playerc restart");
								playerd.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer arg0) {
										if (trackCount == "4") {
											Fadeout();
										} else {
											track5();
											track = 5;
										}
									}
								});
							} else {
								if (track == 5) {
									playere.start();
									playere.setVolume(voiceVolume, voiceVolume);
									playeroff = false;
									Log.i("Info", "playerc restart");
									playere.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

										@Override
										public void onCompletion(MediaPlayer arg0) {
											if (trackCount == "5") {
												Fadeout();
											} else {
												track6();
												track = 6;
											}
										}
									});
								} else {
									// Slot 6 is the last slot there can be, so its completion
									// always fades without checking trackCount.
									if (track == 6) {
										playerf.start();
										playerf.setVolume(voiceVolume, voiceVolume);
										playeroff = false;
										Log.i("Info", "playerc restart");
										playerf.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

											@Override
											public void onCompletion(MediaPlayer arg0) {
												Fadeout();
											}
										});
									}
								}
							}
						}
					}
				} else {
					// Pausing keeps each voice player's position and leaves track unchanged, so
					// the next press resumes the same slot. A fade that has already been posted is
					// not cancelled here.
					stoploop();
					Log.i("tag", "pause2");
					playButton.setImageResource(R.drawable.play1);
					resetButton.setVisibility(View.GONE); 
					if (player.isPlaying()) {
						player.pause();
					}
					if (playerb.isPlaying()){
						playerb.pause();
					}
					if (playerc.isPlaying()) {
						playerc.pause();
					}
					if (playerd.isPlaying()) {
						playerd.pause();
					}
					if (playere.isPlaying()) {
						playere.pause();
					}
					if (playerf.isPlaying()) {
						playerf.pause();
					}
				}
			}
		});

		// ShowDetails gets the title, the "edit" purpose and the current trackCount. The intent is
		// final so that both the edit and save listeners can use it.
		final Intent i3 = new Intent(this, ShowDetails.class);
		editButton = (Button) findViewById(R.id.button1);
		editButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// set up intent to go back to showdetails
				i3.putExtra("title", title);
				i3.putExtra("purpose", "edit");
				i3.putExtra("count", trackCount);
				
				// Playback is paused before the screen is left, so no audio keeps going while
				// ShowDetails is open.
				if (backgroundPlayer.isPlaying()||backgroundPlayer1.isPlaying()) {
					stoploop();
					Log.i("tag", "pause2");
					playButton.setImageResource(R.drawable.play1);
					resetButton.setVisibility(View.GONE);
					if (player.isPlaying()) {
						player.pause();
					}
					if (playerb.isPlaying()){
						playerb.pause();
					}
					if (playerc.isPlaying()) {
						playerc.pause();
					}
					if (playerd.isPlaying()) {
						playerd.pause();
					}
					if (playere.isPlaying()) {
						playere.pause();
					}
					if (playerf.isPlaying()) {
						playerf.pause();
					}
				}
				// finish() ends this screen after the new one is launched, so the playlist is
				// shown again only through a new instance, which reloads the row.
				startActivity(i3);
				finish(); 
			}
		});

	// Save returns the title as the activity result and then opens Playlists.
	final Intent i2 = new Intent(this, Playlists.class);
			Button saveButton = (Button) findViewById(R.id.button2);
			saveButton.setOnClickListener(new OnClickListener() {
			@Override
		    public void onClick(View v) {
			Intent data = new Intent();
	        data.putExtra("title", title);
	 
	        // When the activity runs embedded in a parent activity, the result is set on the
	        // parent, because that is the one its caller hears from.
	        if (getParent() == null) {
	            setResult(RESULT_OK, data);
	        } else {
	            getParent().setResult(RESULT_OK, data);
	        }
	 
	        i3.putExtra("test", title);
			
			if (backgroundPlayer.isPlaying()||backgroundPlayer1.isPlaying()) {
				stoploop();
				Log.i("tag", "pause2");
				playButton.setImageResource(R.drawable.play1);
				resetButton.setVisibility(View.GONE);
				if (player.isPlaying()) {
					player.pause();
				}
				if (playerb.isPlaying()){
					playerb.pause();
				}
				if (playerc.isPlaying()) {
					playerc.pause();
				}
				if (playerd.isPlaying()) {
					playerd.pause();
				}
				if (playere.isPlaying()) {
					playere.pause();
				}
				if (playerf.isPlaying()) {
					playerf.pause();
				}
			}
			// Playback is paused the same way as in edit before Playlists opens and this screen
			// finishes.
			startActivity(i2);
			finish(); 
		}
	});
}
	/**
	 * Releasing and then creating playerb drops the slot 1 placeholder from initControls and
	 * starts slot 2 from its beginning at the current voice volume. Its listener continues the
	 * chain to slot 3 or starts the fade.
	 */
	private void track2() {
		playeroff = false;
		playerb.release();
		playerb = MediaPlayer.create(getBaseContext(), mp3b);
		playerb.setVolume(voiceVolume, voiceVolume);
		playerb.start();
		resetButton.setVisibility(View.VISIBLE);

		playerb.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				Log.i("tag", "track 2 complete"); 
				// The flag is raised as slot 2 ends. Either track3() clears it straight away, or,
				// on a two-track list, it stays set until the fade finishes.
				playeroff = true;
				if (trackCount == "2") {
					Fadeout();
				} else {
					track3();
					track = 3;
					Log.i("Info", "Track 3");
				}
			}
		});
	}

	/**
	 * Slot 3 is loaded fresh in the same way as slot 2, and when it ends it fades if trackCount is
	 * "3" and otherwise moves on to slot 4.
	 */
	private void track3() {
		playeroff = false;
		playerc.release();
		playerc = MediaPlayer.create(getBaseContext(), mp3c);
		playerc.setVolume(voiceVolume, voiceVolume);
		playerc.start();
		resetButton.setVisibility(View.VISIBLE);
		playerc.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				Log.i("tag", "track 3 complete");
				if (trackCount == "3") {
					Fadeout();
				} else {
					track4();
					track = 4;
				}
			}
		});
	}

	/**
	 * Slot 4 is rebuilt from mp3d and started. When it ends it fades if trackCount is "4" and
	 * otherwise moves on to slot 5.
	 */
	private void track4() {
		
		playerd.release();
		playerd = MediaPlayer.create(getBaseContext(), mp3d);
		playeroff = false;
		playerd.setVolume(voiceVolume, voiceVolume);
		playerd.start();
		resetButton.setVisibility(View.VISIBLE);
		playerd.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

		
			public void onCompletion(MediaPlayer arg0) {
				if (trackCount == "4") {
					Fadeout();
				}else {
					track5();
					track = 5;
				}
			}

		});
	}

	/**
	 * Slot 5 is rebuilt from mp3e and started. When it ends it fades if trackCount is "5" and
	 * otherwise moves on to slot 6.
	 */
	private void track5() {
		
		playere.release();
		playere = MediaPlayer.create(getBaseContext(), mp3e);
		playeroff = false;
		playere.setVolume(voiceVolume, voiceVolume);
		playere.start();
		resetButton.setVisibility(View.VISIBLE);
		playere.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

		
			public void onCompletion(MediaPlayer arg0) {
				if (trackCount == "5") {
					Fadeout();
				}else {
					track6();
					track = 6;
				}
			}

		});
	}

	/**
	 * Slot 6 is rebuilt from mp3f and started, and its end always starts the fade because no slot
	 * follows it.
	 */
	private void track6() {
		playerf.release();
		playerf = MediaPlayer.create(getBaseContext(), mp3f);
		playeroff = false;
		playerf.setVolume(voiceVolume, voiceVolume);
		playerf.start();
		resetButton.setVisibility(View.VISIBLE);
		playerf.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

		
			public void onCompletion(MediaPlayer arg0) {
				Fadeout();
			}

		});
	}
	
	/**
	 * A RESULT_OK reply to request code 1 replaces the title with the returned "title" extra. Any
	 * other reply is ignored, and the text views are not changed here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (requestCode == CHANGED_NAME) {
	        if(resultCode == RESULT_OK){      
	            title = data.getStringExtra("title");
	        }
	    }
	} 
	
	/**
	 * Moving the background slider sets both players of the pair, so the level holds whichever one
	 * is sounding. Progress 30 becomes 0.3. commit() writes the value to preferences synchronously
	 * on each change.
	 */
	private OnSeekBarChangeListener backgroundVolumeChange = new OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar sB, int progress, boolean fromTouch) {
			float index = sB.getProgress();
			backgroundPlayer.setVolume(index / 100, index / 100);
			backgroundPlayer1.setVolume(index / 100, index / 100);
			backgroundVolume = index / 100;
			SharedPreferences settings = getApplicationContext()
					.getSharedPreferences("MVolume", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putFloat("MVolume", backgroundVolume);
			editor.commit();

		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar arg0) {
		}
	};
	
	/**
	 * The voice value is saved every time, but it is only applied to the first slot found playing.
	 * The other slots get voiceVolume when track2() to track6() or the play handler start them.
	 */
	private OnSeekBarChangeListener voiceVolumeChange = new OnSeekBarChangeListener() {

		

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			float index = seekBar.getProgress();
			voiceVolume = index / 100;
			SharedPreferences settings = getApplicationContext()
					.getSharedPreferences("VVolume", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putFloat("VVolume", voiceVolume);
			editor.commit();

			if (player.isPlaying()) {
				player.setVolume(index / 100, index / 100);
			} else {
				if (playerb.isPlaying()) {
					playerb.setVolume(index / 100, index / 100);
				} else {
					if (playerc.isPlaying()) {
						playerc.setVolume(index / 100, index / 100);
					}else {
						if (playerd.isPlaying()) {
							playerd.setVolume(index / 100, index / 100);
						} else {
							if (playere.isPlaying()) {
								playere.setVolume(index / 100, index / 100);
							} else {
								if (playerf.isPlaying()) {
									playerf.setVolume(index / 100, index / 100);
								}
							}
						}
					}
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
	
	/**
	 * Maps the label of the chosen timer to milliseconds and refreshes the total. A label that is
	 * not listed keeps the previous duration. Spinner also reports its first selection once it is
	 * laid out, so duration follows the list's initial item from the start.
	 */
	public class TimerSelectedListener implements OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			if (parent.getItemAtPosition(pos).toString().equals("5 min")) {
				duration = 300000;
			}
			
			if (parent.getItemAtPosition(pos).toString().equals("10 min")) {
				duration = 600000;
			}
			
			if (parent.getItemAtPosition(pos).toString().equals("20 min")) {
				duration = 1200000;
			}
			if (parent.getItemAtPosition(pos).toString().equals("30 min")) {
				duration = 1800000;
			}
			if (parent.getItemAtPosition(pos).toString().equals("45 min")) {
				duration = 2700000;
			}
			if (parent.getItemAtPosition(pos).toString().equals("1 hour")) {
				duration = 3600000;
			}
			// "none" sets 30 ms, so the fade begins almost as soon as the last track ends.
			if (parent.getItemAtPosition(pos).toString().equals("none")) {
				duration = 30;
			}
			// "forever" is 900000000 ms, about 250 hours. Added to at most six track lengths, the
			// total still fits in an int.
			if (parent.getItemAtPosition(pos).toString().equals("forever")) {
				duration = 900000000;
			}
		    // With "forever" and one 2:40 track, the total is 900160000 ms, which is 900160 s and
		    // shows as "15002:40".
		    TextView totalTrack = ((TextView) findViewById(R.id.textView100));
			timeall = time1+time2+time3+time4+time5+time6 + duration;
			int seconds = (timeall / 1000) % 60 ;
			int minutes = ((timeall / 1000) / 60);
			Log.d("seconds", Integer.toString(seconds));
			if (seconds < 10) {
				totalTrack.setText("Plays for:  "+ String.format("%d:0%d",  minutes, seconds));
			} else {
				totalTrack.setText("Plays for:  "+ String.format("%d:%d",  minutes, seconds));
			}
		}

		

		public void onNothingSelected(AdapterView<?> parent) {
		
		}
	}
	
	/**
	 * Back pauses any voice player and the background and then finishes. Releasing the players is
	 * left to onDestroy.
	 */
	@Override
	public void onBackPressed() {
		if (player.isPlaying()) {
			player.pause();
			stoploop();
		} 
		if(playerb.isPlaying()) {
			playerb.pause();
			stoploop();
		}
		if(playerc.isPlaying()) {
			playerc.pause();
			stoploop();
		}
		if(playerd.isPlaying()) {
			playerd.pause();
			stoploop();
		}
		if(playere.isPlaying()) {
			playere.pause();
			stoploop();
		}
		if(playerf.isPlaying()) {
			playerf.pause();
			stoploop();
		}
		else { 
		if (backgroundPlayer.isPlaying()||backgroundPlayer1.isPlaying()) {
			stoploop();
			handler.removeCallbacks(r);			
		}
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The screen is gone: a pending fade is dropped and every player is freed.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		player.release();
		playerb.release();
		playerc.release();
		playerd.release();
		playere.release();
		playerf.release();
		backgroundPlayer.release();
		backgroundPlayer1.release();
	}
	/**
	 * Called when the last slot ends. The Handler is tied to the thread that calls it. The
	 * runnable first runs after duration ms, so the background keeps going for the whole timer,
	 * and only then do the fade steps begin. handleron tells reset that a callback is waiting.
	 */
	public void Fadeout() {
		handler = new Handler();
		Log.i("Info", "fadeout");
		r = new Runnable() {
			// i counts the fade steps and level holds the current volume. Both are fields of this
			// one runnable, so each Fadeout call starts again from step 1.
			int i = 1;
			float level;
			@Override
			public void run() {
				if (i == 1) {
					// The starting level is read from the slider when the fade begins, so any
					// change made during the timer wait is taken into account.
					level = backgroundSeekBar.getProgress() / 100.0f;
				}
				// The fade runs 499 steps of 30 ms, about 15 s, and each step multiplies the level
				// by 0.99. Since 0.99^499 is about 0.0066, a slider at 50 ends near 0.0033 rather
				// than at exact silence. Each step is posted on its own, so the handler's thread
				// is free between them.
				if (i < 500) {
					i = i + 1;
					if (backgroundPlayer != null) {
						level = level * 0.99f;
						backgroundPlayer.setVolume(level, level);
						backgroundPlayer1.setVolume(level, level);
					}
					handler.postDelayed(this, 30);
					return;
				}
				// After the last step, playback is rebuilt to a stopped start: the pair and slot 1
				// are recreated from their resources, track goes back to 1, and the buttons show
				// the stopped state.
				playButton.setEnabled(true);
		
				stoploop();
				track=1;
				handleron = 0;
				playButton.setImageResource(R.drawable.play1);
				playeroff = false;
				resetButton.setVisibility(View.GONE);
				backgroundPlayer.release();
				backgroundPlayer1.release();
				player.release();
				backgroundPlayer = MediaPlayer.create(getBaseContext(), music);
				backgroundPlayer.setVolume(backgroundVolume, backgroundVolume);
				// backgroundVolume is read again from the slider so that the new backgroundPlayer1
				// is given the user's level and not the faded one.
				backgroundVolume = backgroundSeekBar.getProgress() / 100.0f;
				backgroundPlayer1 = MediaPlayer.create(getBaseContext(), music);
				backgroundPlayer1.setVolume(backgroundVolume, backgroundVolume);
				player = MediaPlayer.create(getBaseContext(), mp3);

			}
		};
		// With the default 300000 ms, the background plays for 5 more minutes after the last voice
		// track and then fades over about 15 s.
		handler.postDelayed(r, duration);
		handleron = 1;
	}

	/**
	 * In the looping pair only one player sounds at a time, so pausing the first one found playing
	 * silences the background.
	 */
	public void stoploop() {
		if (backgroundPlayer.isPlaying()) {
		    backgroundPlayer.pause();
		}else {
			if (backgroundPlayer1.isPlaying()) {
				backgroundPlayer1.pause();
			}	
		}
	}
	
	// two players chained with setNextMediaPlayer keep the background sound
	// looping without a gap
	public void loop(){
		// The pair from the last play press is freed before the new one replaces it.
		backgroundPlayer.release();
		backgroundPlayer1.release();
		// A fresh pair is made on each call, so the background always starts from the top of the
		// music resource.
		backgroundPlayer = MediaPlayer.create(this, music);
		backgroundPlayer.setVolume(backgroundVolume,backgroundVolume);
		backgroundPlayer.start();
		backgroundPlayer1 = MediaPlayer.create(this, music);
		// Once linked, backgroundPlayer1 starts by itself the moment backgroundPlayer finishes,
		// with no call from this code.
		backgroundPlayer.setNextMediaPlayer(backgroundPlayer1);
		backgroundPlayer1.setVolume(backgroundVolume, backgroundVolume);
		// By the time this runs, backgroundPlayer1 has already taken over playback, so the
		// finished player can be rebuilt without a break in the sound.
		backgroundPlayer.setOnCompletionListener(new OnCompletionListener() {
		     
		 
		    public void onCompletion(MediaPlayer mediaPlayer) {
		        // The finished player is reset, reloaded and prepared, then queued behind the
		        // other one. The two players keep alternating this way until paused. The player
		        // keeps its own copy of the resource's descriptor, so each pass closes the one it
		        // opened.
		        backgroundPlayer.reset();
		        try {
		        	AssetFileDescriptor afd = getResources().openRawResourceFd(music);
		        	mediaPlayer.setDataSource(afd.getFileDescriptor(),
		        	afd.getStartOffset(),
		        	afd.getLength());
		        	mediaPlayer.prepare();
		        	afd.close();
		        } catch (Exception e) {
		            e.printStackTrace(); 
		        }
		        
		        // backgroundPlayer1 is the one sounding now, so the rebuilt player is queued to
		        // follow it.
		        backgroundPlayer1.setNextMediaPlayer(backgroundPlayer);
		    }
		 
		});
		
		// This listener mirrors the first one. When backgroundPlayer1 ends, the already queued
		// backgroundPlayer is playing, and backgroundPlayer1 is reloaded to follow it.
		backgroundPlayer1.setOnCompletionListener(new OnCompletionListener() {
		    
		 
		    public void onCompletion(MediaPlayer mediaPlayer) {
		        backgroundPlayer1.reset(); 
		        try {
		        	AssetFileDescriptor afd = getResources().openRawResourceFd(music);
		        	mediaPlayer.setDataSource(afd.getFileDescriptor(),
		        	afd.getStartOffset(),
		        	afd.getLength());
		        	mediaPlayer.prepare();
		        	afd.close();
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		        
		        // This link completes the cycle: each player, once rebuilt, is queued behind the
		        // one now playing.
		        backgroundPlayer.setNextMediaPlayer(backgroundPlayer1);
		    }
		 
		});
	}
}
