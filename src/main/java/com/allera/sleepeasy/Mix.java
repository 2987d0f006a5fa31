/*
 * Plays a looping foreground track over a gapless looping background sound, each with its own
 * volume slider, and fades both out after a chosen time. Three spinners choose the foreground
 * track, the background sound and the timer. The two track spinners rewrite music or music2 and
 * rebuild all three MediaPlayers, while the timer spinner only sets duration, which is read when
 * play starts. Play starts player, calls loop() to build two background players that hand over to
 * each other through setNextMediaPlayer, and posts a fade runnable on handler after duration.
 * Pause, reset, a track change and back pause playback through stoploop and clear handler's
 * pending posts, while the fade, back and onDestroy release the players.
 */
package com.allera.sleepeasy;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

public class Mix extends Activity {
	/**
	 * One of the two background players that loop() chains so music2 repeats with no gap; the pair
	 * is replaced on every start.
	 */
	MediaPlayer backgroundPlayer;
	MediaPlayer backgroundPlayer1;
	private Handler handler;
	private Runnable r;
	/**
	 * Foreground player built from music; it is set to loop once started, so it runs until a stop
	 * path or the fade ends it.
	 */
	MediaPlayer player;
	String title;
	ImageView view;
	private SeekBar backgroundSeekBar, foregroundSeekBar;
	private ImageButton resetButton;
	private ImageButton playButton;
	/**
	 * Volumes in MediaPlayer's 0.0 to 1.0 range; the sliders write progress / 100 here, so 50
	 * gives 0.5, and backgroundVolume is what loop() and the fade's rebuild apply to new
	 * background players.
	 */
	float voiceVolume = 0.8f;
	float backgroundVolume = 0.5f;
	/**
	 * Raw resource ids of the foreground and background sounds; the track spinners change them,
	 * and every MediaPlayer.create in this class reads them.
	 */
	int music, music2;
	int volume = 100;
	String musicName;
	/**
	 * Delay in milliseconds from pressing play to the start of the fade; 300000 is five minutes.
	 */
	int duration;
	Bundle extras;
    TextView bigTitle;
    String info;
    String med;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults used to build the first players before any spinner reports a selection.
		music = R.raw.music1;
		music2 = R.raw.ocean;
		duration = 300000;
		setContentView(R.layout.soundmix);
		backgroundSeekBar = (SeekBar) findViewById(R.id.seekBar2);
		foregroundSeekBar = (SeekBar) findViewById(R.id.seekBar1);
		// initControls creates the three players, so it must run before the setVolume calls below.
		initControls();
		foregroundSeekBar.setMax(100);
		backgroundSeekBar.setMax(100);
		// The slider listeners are attached only after these setProgress calls, so these positions
		// do not reach the players; the foreground sounds at voiceVolume 0.8 until play reads the
		// slider.
		backgroundSeekBar.setProgress(50);
		foregroundSeekBar.setProgress(50);
		player.setVolume(voiceVolume, voiceVolume);
		backgroundPlayer.setVolume(backgroundVolume, backgroundVolume);
		backgroundPlayer1.setVolume(backgroundVolume, backgroundVolume);
		backgroundSeekBar.setOnSeekBarChangeListener(backgroundVolumeChange);
		foregroundSeekBar.setOnSeekBarChangeListener(foregroundVolumeChange);
		// The reset button is shown only while playing; a start makes it visible and each stop
		// path hides it again.
		resetButton.setVisibility(View.GONE);

		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Acts as a stop: when the foreground is playing it pauses it and the sounding
				// background player, cancels the pending fade and restores the play icon;
				// otherwise it only hides itself.
				if (player.isPlaying()) {
					player.pause();
					stoploop();
					resetButton.setVisibility(View.GONE);
					// The field r stays null in this class, and Handler treats a null token as
					// matching every post, so this removes the scheduled fade or any fade step
					// already queued.
					handler.removeCallbacksAndMessages(r);
					playButton.setImageResource(R.drawable.play1);
				} else {
					resetButton.setVisibility(View.GONE);
					playButton.setImageResource(R.drawable.play1);
				}
			}
		});
		// Foreground choices come from R.array.tracks; ForegroundSelectedListener matches each
		// label by its exact text.
		Spinner s = (Spinner) findViewById(R.id.spinner1);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.tracks,
						R.layout.spinner1textview);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(adapter);
		s.setOnItemSelectedListener(new ForegroundSelectedListener());
        
		Spinner s3 = (Spinner) findViewById(R.id.spinner3);
		ArrayAdapter<CharSequence> adapter3 = ArrayAdapter
				.createFromResource(this, R.array.tracks2,
						R.layout.spinner1textview);	
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s3.setAdapter(adapter3);
		s3.setOnItemSelectedListener(new BackgroundSelectedListener());
        
		// The timer spinner only sets duration; nothing is scheduled until play is pressed.
		Spinner s2 = (Spinner) findViewById(R.id.spinner2);
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter
				.createFromResource(this, R.array.times,
						R.layout.spinner1textview2);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s2.setAdapter(adapter2);
		s2.setOnItemSelectedListener(new TimerSelectedListener());
		// The about panel starts hidden; show and hide swap which of the two buttons is enabled,
		// so only one of them acts at a time.
		final TransparentPanel popup = (TransparentPanel) findViewById(R.id.popup_window);
		popup.setVisibility(View.GONE);
		final Animation animShow = AnimationUtils.loadAnimation(this, R.anim.popup_show);
		final Animation animHide = AnimationUtils.loadAnimation(this, R.anim.popup_hide);
		final Button showButton = (Button) findViewById(R.id.button1);
		final Button hideButton = (Button) findViewById(R.id.hide_popup_button);
		showButton.setOnClickListener(
				new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						popup.setVisibility(View.VISIBLE);
						popup.startAnimation(animShow);
						showButton.setEnabled(false);
						showButton.setVisibility(View.GONE);
						hideButton.setEnabled(true);
					}
				}
		);

		hideButton.setOnClickListener(
				new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						popup.startAnimation(animHide);

						showButton.setEnabled(true);
						hideButton.setEnabled(false);

						popup.setVisibility(View.GONE);
						showButton.setVisibility(View.VISIBLE);
					}

				}
		);
		
		TextView locationName = (TextView) findViewById(R.id.location_name);
		TextView locationDescription = (TextView) findViewById(R.id.location_description);
		locationName.setText("About this Page");
		locationDescription.setText("Create a custom mix of music and nature sounds or combine two nature sounds for a soothing sleep aid.");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("Info","Resume");
	}

	/**
	 * Finds the two buttons, builds the three players from music and music2, and wires play as a
	 * toggle: while the foreground plays it pauses, otherwise it does a full start.
	 */
	private void initControls() {
		playButton = (ImageButton) findViewById(R.id.imageButton1);
		resetButton = (ImageButton) findViewById(R.id.ImageButton01);
		player = MediaPlayer.create(getBaseContext(), music);
		backgroundPlayer = MediaPlayer.create(getBaseContext(), music2);
		backgroundPlayer1 = MediaPlayer.create(getBaseContext(), music2);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (player.isPlaying()) {
					player.pause();
					stoploop();
					handler.removeCallbacksAndMessages(r);
					resetButton.setVisibility(View.GONE);
					playButton.setImageResource(R.drawable.play1);
				} else {
					Log.i("Test", "Info about MySimpleAppActivity.");
					// Foreground volume comes straight from the slider, so progress 70 gives 0.7;
					// the background uses backgroundVolume, which the slider listener keeps equal
					// to its progress / 100.
					player.setVolume(foregroundSeekBar.getProgress() / 100f, foregroundSeekBar.getProgress() / 100f);
					backgroundPlayer.setVolume(backgroundVolume, backgroundVolume);
					backgroundPlayer1.setVolume(backgroundVolume, backgroundVolume);
					// A new Handler is made on each start on the UI thread, so the fade steps run
					// on the main thread between other UI work.
					handler = new Handler();
					// fades both players out, then rebuilds them for the next start
					Runnable r = new Runnable() {
						// i counts fade steps; it lives in this runnable, so each start begins a
						// fresh count at 1.
						int i = 1;
						float level, level2;

						@Override
						public void run() {
							// Starts from the current slider levels, not the live player volumes,
							// and multiplies them by 0.99 on each of 499 steps, 30 ms apart (about
							// 15 s). 0.99^499 is about 0.0066, so a level of 0.5 ends near 0.003.
							// Each step is posted on its own, so the main thread is free between
							// them.
							if (i == 1) {
								level = foregroundSeekBar.getProgress() / 100f;
								level2 = backgroundSeekBar.getProgress() / 100f;
							}
							if (i++ < 500) {
								if (player != null) {
									level = level * .99f;
									level2 = level2 * .99f;
									player.setVolume(level, level);
									backgroundPlayer.setVolume(level2, level2);
									backgroundPlayer1.setVolume(level2, level2);
								}
								handler.postDelayed(this, 30);
								return;
							}
							// Fade done: the players are stopped, released and rebuilt from music
							// and music2 so the next play works, and the controls return to their
							// stopped look.
							playButton.setEnabled(true);
							player.stop();
							stoploop();
							player.release();
							backgroundPlayer.release();
							backgroundPlayer1.release();
							player = MediaPlayer.create(getBaseContext(), music);
							backgroundPlayer = MediaPlayer.create(getBaseContext(), music2);
							backgroundPlayer.setVolume(backgroundVolume, backgroundVolume);
							backgroundPlayer1 = MediaPlayer.create(getBaseContext(), music2);
							backgroundPlayer1.setVolume(backgroundVolume, backgroundVolume);
							resetButton.setVisibility(View.GONE);
							playButton.setImageResource(R.drawable.play1);
							// loop() reads backgroundVolume, so the next start begins at the
							// slider's level.
							backgroundVolume = backgroundSeekBar.getProgress() / 100f;
						}

					};
					// The fade first runs after duration ms; with the five-minute default that is
					// 300000 ms, followed by about 15 s of fading.
					handler.postDelayed(r, duration);
					player.start();
					player.setLooping(true);
					resetButton.setVisibility(View.VISIBLE);
					// loop() releases the idle background pair and starts a new one at
					// backgroundVolume.
					loop();
					playButton.setImageResource(R.drawable.pause);
				}
			}
		});
	}
	@Override	
	public void onBackPressed() {
		// Players are released here only if the foreground is playing; onDestroy frees them in every
		// case. The activity finishes either way.
		if (player.isPlaying()) {
			player.pause();
			stoploop();
			handler.removeCallbacksAndMessages(r);
			playButton.setImageResource(R.drawable.play1);
			player.release();
			backgroundPlayer.release();
			backgroundPlayer1.release();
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
		backgroundPlayer.release();
		backgroundPlayer1.release();
	}

	/**
	 * Pauses whichever background player is sounding; because of the else-if only one is paused,
	 * and when neither plays nothing changes.
	 */
	public void stoploop() {
		if (backgroundPlayer.isPlaying()) {
			backgroundPlayer.pause();
		} else if (backgroundPlayer1.isPlaying()) {
			backgroundPlayer1.pause();
		}
	}

	// two players chained with setNextMediaPlayer, each re-preparing itself on completion
	public void loop() {
		
		// The pair from the last start is freed before the new one replaces it.
		backgroundPlayer.release();
		backgroundPlayer1.release();
		// MediaPlayer.create returns a prepared player, so start can be called straight away.
		backgroundPlayer = MediaPlayer.create(this, music2);
		backgroundPlayer.setVolume(backgroundVolume, backgroundVolume);
		backgroundPlayer.start();
		backgroundPlayer1 = MediaPlayer.create(this, music2);
		// setNextMediaPlayer needs a prepared player, which create gives; backgroundPlayer1 starts
		// as soon as backgroundPlayer ends.
		backgroundPlayer.setNextMediaPlayer(backgroundPlayer1);
		backgroundPlayer1.setVolume(backgroundVolume, backgroundVolume);
		backgroundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// When a player finishes, it is reset, reloaded from the resource's descriptor and
				// re-prepared, then queued after the other one. The two players keep alternating
				// this way for as long as playback runs. The player keeps its own copy of the
				// descriptor, so each pass closes the one it opened.
				backgroundPlayer.reset();
				try {
					AssetFileDescriptor afd = getResources().openRawResourceFd(music2);
					mp.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					mp.prepare();
					afd.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				backgroundPlayer1.setNextMediaPlayer(backgroundPlayer);
			}
		});

		backgroundPlayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				backgroundPlayer1.reset();
				try {
					AssetFileDescriptor afd = getResources().openRawResourceFd(music2);
					mp.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					mp.prepare();
					afd.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				backgroundPlayer.setNextMediaPlayer(backgroundPlayer1);
			}
		});

	}

	/**
	 * Turns progress 0 to 100 into a 0.0 to 1.0 volume; index is a float, so index / 100 keeps the
	 * fraction (37 gives 0.37, not 0), and both background players are set because either may be
	 * the one sounding.
	 */
	private SeekBar.OnSeekBarChangeListener backgroundVolumeChange = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			float index = bar.getProgress();
			backgroundPlayer.setVolume(index / 100, index / 100);
			backgroundPlayer1.setVolume(index / 100, index / 100);
			// Stored so the next loop() or rebuild starts new background players at this level.
			backgroundVolume = index / 100;
		}

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {}
	};

	/**
	 * Sets the foreground volume from the slider the same way; play also reads the slider, so
	 * voiceVolume and the sound stay in step.
	 */
	private SeekBar.OnSeekBarChangeListener foregroundVolumeChange = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			float index = bar.getProgress();
			player.setVolume(index / 100, index / 100);
			voiceVolume = index / 100;
		}

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
		}
	};
	/**
	 * Picks the background sound; playback is paused first because all players are released below.
	 */
	public class BackgroundSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			if (player.isPlaying()==true) {
				player.pause();
				stoploop();
				handler.removeCallbacksAndMessages(r);
				resetButton.setVisibility(View.GONE);
				playButton.setImageResource(R.drawable.play1);
			}
			// Labels are matched by exact text against the R.array.tracks2 entries; a label
			// outside these five leaves music2 and musicName unchanged, and Brook plays the stream
			// resource.
			if (parent.getItemAtPosition(pos).toString().equals("Ocean")) {
				music2 = R.raw.ocean;
				musicName = "Ocean";
			}
			if (parent.getItemAtPosition(pos).toString().equals("Rain")) {
				music2 = R.raw.rain;
				musicName = "Rain";
			}
			if (parent.getItemAtPosition(pos).toString().equals("Brook")) {
				music2 = R.raw.stream;
				musicName = "Brook";
			}
			if (parent.getItemAtPosition(pos).toString().equals("Lake")) {
				music2 = R.raw.lake;
				musicName = "Lake";
			}
			if (parent.getItemAtPosition(pos).toString().equals("Surf")) {
				music2 = R.raw.surf;
				musicName = "Surf";
			}
			// All three players are freed and rebuilt from the current music and music2. Spinner
			// also reports its initial selection, so this runs once when the screen opens.
			player.release();
			backgroundPlayer.release();
			backgroundPlayer1.release();
			player = MediaPlayer.create(getBaseContext(), music);
			backgroundPlayer = MediaPlayer.create(getBaseContext(), music2);
			backgroundPlayer1 = MediaPlayer.create(getBaseContext(), music2);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	/**
	 * Same flow as BackgroundSelectedListener, for music over eight labels; the rebuild also
	 * recreates the background players, which are paused by then.
	 */
	public class ForegroundSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			if (player.isPlaying()==true) {
				player.pause();
				stoploop();
				handler.removeCallbacksAndMessages(r);
				resetButton.setVisibility(View.GONE);
				playButton.setImageResource(R.drawable.play1);
			}
			if (parent.getItemAtPosition(pos).toString().equals("Music 1")) {
				music = R.raw.music1;
				musicName = "Music 1";
			}
			if (parent.getItemAtPosition(pos).toString().equals("Music 2")) {
				music = R.raw.music2;
				musicName = "Music 2";
			}
			if (parent.getItemAtPosition(pos).toString().equals("Music 3")) {
				music = R.raw.music3;
				musicName = "Music 3";
			}
			if (parent.getItemAtPosition(pos).toString().equals("Ocean")) {
				music = R.raw.ocean;
				musicName = "Ocean";
			}
			if (parent.getItemAtPosition(pos).toString().equals("Rain")) {
				music = R.raw.rain;
				musicName = "Rain";
			}
			if (parent.getItemAtPosition(pos).toString().equals("Brook")) {
				music = R.raw.stream;
				musicName = "Brook";
			}
			if (parent.getItemAtPosition(pos).toString().equals("Lake")) {
				music = R.raw.lake;
				musicName = "Lake";
			}
			if (parent.getItemAtPosition(pos).toString().equals("Surf")) {
				music = R.raw.surf;
				musicName = "Surf";
			}
			player.release();
			backgroundPlayer.release();
			backgroundPlayer1.release();
			player = MediaPlayer.create(getBaseContext(), music);
			backgroundPlayer = MediaPlayer.create(getBaseContext(), music2);
			backgroundPlayer1 = MediaPlayer.create(getBaseContext(), music2);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Only sets duration, which is read when play is pressed, so a change during playback affects
	 * the next start, not the fade already scheduled.
	 */
	public class TimerSelectedListener implements AdapterView.OnItemSelectedListener {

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
			if (parent.getItemAtPosition(pos).toString().equals("none")) {
				// 30 ms means the fade begins almost at once, so playback lasts only about the 15
				// s of fading.
				duration = 30;
			}
			if (parent.getItemAtPosition(pos).toString().equals("forever")) {
				// 900000000 ms is 250 hours before the fade starts.
				duration = 900000000;
			}
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
