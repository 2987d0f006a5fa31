/*
 * Runs a guided sleep screen: the play button starts the voice step given by track over looping
 * music, completion listeners chain each voice player into the next through track2 and track3, and
 * the last completion calls Fadeout, which waits duration, fades and stops the music and resets
 * the screen. Play, pause, reset, back and destroy all work on the same player fields, on track,
 * playeroff and the single handler, and they call isPlaying on those fields, so any step that
 * swaps a MediaPlayer releases the old one and creates its replacement at once. Both volumes are
 * loaded from their own preference files and written back on every seek bar move.
 */
package com.allera.sleepeasy;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

/**
 * Plays three voice tracks in order (player, playerb, playerc) over looping background music
 * (musicPlayer), then fades the music out after a delay. track holds the voice step 1–3, or 4
 * once all voice tracks have finished. playeroff is 1 once a voice track has started since the last
 * pause, reset or fade.
 */
public class Playlist3 extends Activity {

	MediaPlayer player;

	// media object
	MediaPlayer musicPlayer;
	MediaPlayer playerb;
	MediaPlayer playerc;

	private SeekBar musicSeekBar;
	private ImageButton playButton;
	private ImageButton resetButton;
	private Handler handler;
	private Runnable fadeRunnable;

	private SeekBar voiceSeekBar;
	int playeroff = 0;
	/**
	 * Set to 1 when Fadeout posts its delayed run and back to 0 when that run ends; reset cancels
	 * handler callbacks only when it is 1, since handler stays null until the first Fadeout.
	 */
	int handleron = 0;
	/**
	 * These starting values are replaced in onCreate by the saved levels, which default to 0.5.
	 */
	float voiceVolume = 0.8f;
	float musicVolume = 0.5f;
	int mp3 = R.raw.put;
	int mp3b = R.raw.affirm;
	int mp3c = R.raw.darkness;
	int music = R.raw.music3;
	String musicName;
	int volume = 100;

	/**
	 * Delay in milliseconds before the fade starts: 1800000 ms is 30 minutes, counted from the
	 * Fadeout call, not from the first press of play.
	 */
	int duration = 1800000;

	String title;
	int track = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("Test", "oncreate");

		setContentView(R.layout.playlist3);

		SharedPreferences volumePrefs = getApplicationContext()
				.getSharedPreferences("VVolume", MODE_PRIVATE);
		voiceVolume = volumePrefs.getFloat("VVolume", 0.5f);
		SharedPreferences musicPrefs = getApplicationContext()
				.getSharedPreferences("MVolume", MODE_PRIVATE);
		musicVolume = musicPrefs.getFloat("MVolume", 0.5f);

		musicSeekBar = (SeekBar) findViewById(R.id.seekBar2);
		voiceSeekBar = (SeekBar) findViewById(R.id.seekBar1);
		// initializing
		initControls();
		// initControls has just created the players that the volume calls below need, so it must
		// run before them.
		voiceSeekBar.setMax(100);
		musicSeekBar.setMax(100);
		// Progress is the volume times 100, e.g. a saved 0.5 gives about 50; this is set before
		// the listeners are attached below, so loading does not write the values straight back.
		musicSeekBar.setProgress((int) (musicVolume / 0.01f));
		voiceSeekBar.setProgress((int) (voiceVolume / 0.01f));
		player.setVolume(voiceVolume, voiceVolume);
		playerb.setVolume(voiceVolume, voiceVolume);
		playerc.setVolume(voiceVolume, voiceVolume);
		musicPlayer.setVolume(musicVolume, musicVolume);

		musicSeekBar.setOnSeekBarChangeListener(musicVolumeChange);
		voiceSeekBar.setOnSeekBarChangeListener(voiceVolumeChange);
		resetButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Without this check a reset pressed before any Fadeout would call a method on a
				// null handler.
				if (handleron == 1) {
					handler.removeCallbacksAndMessages(null);
					Log.i("Info", "remove callbacks");
				}
				// Whatever was playing, the next press of play starts again at the first voice
				// step.
				track = 1;
				playeroff = 0;
				// A playing voice player is paused, released and recreated, which puts it back at
				// its start; the music is recreated too, so it also restarts from the top.
				if (player.isPlaying()) {
					player.pause();
					musicPlayer.pause();
					player.release();
					musicPlayer.release();
					resetButton.setVisibility(View.GONE);
					player = MediaPlayer.create(getBaseContext(), mp3);
					musicPlayer = MediaPlayer.create(getBaseContext(), music);
					playButton.setImageResource(R.drawable.play1);
				}
				if (playerb.isPlaying()) {
					playerb.pause();
					musicPlayer.pause();
					playerb.release();
					musicPlayer.release();
					resetButton.setVisibility(View.GONE);
					playerb = MediaPlayer.create(getBaseContext(), mp3b);
					musicPlayer = MediaPlayer.create(getBaseContext(), music);
					playButton.setImageResource(R.drawable.play1);
				}
				if (playerc.isPlaying()) {
					playerc.pause();
					musicPlayer.pause();
					playerc.release();
					musicPlayer.release();
					resetButton.setVisibility(View.GONE);
					playerc = MediaPlayer.create(getBaseContext(), mp3c);
					musicPlayer = MediaPlayer.create(getBaseContext(), music);
					playButton.setImageResource(R.drawable.play1);
				} else if (musicPlayer.isPlaying()) {
					// As after any reset, the next play starts the first voice track again.
					track = 1;
					handler.removeCallbacksAndMessages(null);
					Log.i("Info", "remove callbacks");
					musicPlayer.pause();
					musicPlayer.release();
					musicPlayer = MediaPlayer.create(getBaseContext(), music);
					resetButton.setVisibility(View.GONE);
					// The first voice player is recreated as well, so track 1 plays from its
					// beginning on the next press.
					player.release();
					player = MediaPlayer.create(getBaseContext(), mp3);
					playButton.setImageResource(R.drawable.play1);
				} else {

					// Nothing was playing, as after a pause, so only the buttons are put back to
					// their idle look.
					resetButton.setVisibility(View.GONE);
					playButton.setImageResource(R.drawable.play1);
				}
			}

		});

	}

	/**
	 * Finds the two buttons, creates the three voice players and the music player from raw
	 * resources and wires the play/pause button; nothing here starts playback.
	 */
	private void initControls() {
		Log.i("Test", "Init");
		musicPlayer = new MediaPlayer();
		playButton = (ImageButton) findViewById(R.id.imageButton1);

		resetButton = (ImageButton) findViewById(R.id.ImageButton01);
		resetButton.setVisibility(View.GONE);

		player = MediaPlayer.create(getBaseContext(), mp3);

		playerb = MediaPlayer.create(getBaseContext(), mp3b);
		playerc = MediaPlayer.create(getBaseContext(), mp3c);
		musicPlayer = MediaPlayer.create(getBaseContext(), music);

		playButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Pausing swaps in a fresh musicPlayer, so the music restarts from its beginning on
				// resume while a voice player resumes where it paused.
				if (musicPlayer.isPlaying()) {

					musicPlayer.pause();
					Log.i("Info", "musicPlayer pause");
					// Fadeout is only ever called once track is 4, so only then can a fade be
					// pending and need cancelling.
					if (track == 4) {
						handler.removeCallbacksAndMessages(null);
						Log.i("Info", "remove callbacks");
					}
					// Clearing playeroff makes the next press call start on the paused voice
					// player again.
					playeroff = 0;

					musicPlayer.release();
					musicPlayer = MediaPlayer.create(getBaseContext(), music);
					resetButton.setVisibility(View.GONE);
					playButton.setImageResource(R.drawable.play1);
					if (player.isPlaying()) {
						player.pause();

					}
					if (playerb.isPlaying()) {
						playerb.pause();
					}
					if (playerc.isPlaying()) {
						playerc.pause();
					}
				}

				else {
					playButton.setImageResource(R.drawable.pause);

					Log.i("Test", "Info about MySimpleAppActivity.");
					// Volumes are applied again on each play, so seek bar moves made while paused
					// take effect now.
					player.setVolume(voiceVolume, voiceVolume);
					playerb.setVolume(voiceVolume, voiceVolume);
					playerc.setVolume(voiceVolume, voiceVolume);
					musicPlayer.setVolume(musicVolume, musicVolume);
					resetButton.setVisibility(View.VISIBLE);
					if (playeroff == 0) {
						if (track == 1) {
							// On a paused player start resumes where it stopped; after a reset or
							// fade this is a fresh instance and starts at zero.
							player.start();
							playeroff = 1;
							Log.i("Info", "player start");
							player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								public void onCompletion(MediaPlayer arg0) {
									// track2 runs before track is set to 2; it starts a fresh
									// playerb whose own listener carries on to track3.
									track2();
									track = 2;

								}
							});
						} else if (track == 2) {
							// Reached when resuming a paused second track; the listener set here
							// replaces the one from track2 and leads on to track3 the same way.
							playerb.start();
							playerb.setVolume(voiceVolume, voiceVolume);
							playeroff = 1;
							Log.i("Info", "playerb restart");
							playerb.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								public void onCompletion(MediaPlayer arg0) {
									track3();
									track = 3;

								}
							});
						}

						else if (track == 3) {
							playerc.start();
							playerc.setVolume(voiceVolume, voiceVolume);
							playeroff = 1;
							Log.i("Info", "playerc restart");
							playerc.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								public void onCompletion(MediaPlayer arg0) {
									track = 4;
									Fadeout();

								}
							});
						}
					}

					musicPlayer.start();

					// playeroff is still 0 here only when track was 4, meaning every voice track
					// has finished, so the fade timer starts at once.
					if (playeroff == 0) {
						Fadeout();
					}
					musicPlayer.setLooping(true);
					playButton.setImageResource(R.drawable.pause);

				}

			}
		});

	}

	/**
	 * Plays the second voice track from its beginning by swapping in a fresh playerb at the
	 * current voice level, then chains to track3 when it completes.
	 */
	private void track2() {
		Log.i("Info", "playerb start");
		playerb.release();
		playerb = MediaPlayer.create(getBaseContext(), mp3b);
		playerb.setVolume(voiceVolume, voiceVolume);
		playerb.start();
		resetButton.setVisibility(View.VISIBLE);

		playerb.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer arg0) {
				track = 3;
				track3();

			}
		});

	}

	/**
	 * Plays the third voice track from its beginning in the same way; its completion sets track to
	 * 4 and starts the fade timer.
	 */
	private void track3() {
		Log.i("Info", "playerc start");
		playerc.release();
		playerc = MediaPlayer.create(getBaseContext(), mp3c);
		playerc.setVolume(voiceVolume, voiceVolume);
		playerc.start();
		resetButton.setVisibility(View.VISIBLE);

		playerc.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer arg0) {
				track = 4;
				Fadeout();

			}
		});

	}

	/**
	 * Pauses whatever is playing and closes the screen; onDestroy then drops all handler callbacks
	 * and releases the four players.
	 */
	@Override
	public void onBackPressed() {
		if (player.isPlaying()) {
			player.pause();
			musicPlayer.pause();
		}
		if (playerb.isPlaying()) {
			playerb.pause();
			musicPlayer.pause();
		}
		if (playerc.isPlaying()) {
			playerc.pause();
			musicPlayer.pause();
		} else if (musicPlayer.isPlaying()) {
			musicPlayer.pause();
			handler.removeCallbacks(fadeRunnable);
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
		// After these calls the players must not be touched again; the screen is finishing.
		player.release();
		playerb.release();
		playerc.release();
		musicPlayer.release();
	}

	/**
	 * Schedules the fade on a new Handler after duration. The run lowers the volume by 1% per step
	 * for 499 steps of 30 ms, about 15 s, each step posted on its own so that the main thread is
	 * free between them. Since 0.99^499 is about 0.0066, music at 0.5 ends near 0.003 before it
	 * stops. Afterwards the screen is reset to track 1 with fresh musicPlayer and player.
	 */
	public void Fadeout() {
		// Each call makes a new Handler, and the field keeps the latest one for the cancel calls
		// elsewhere.
		handler = new Handler();
		Log.i("Info", "fadeout");
		fadeRunnable = new Runnable() {
			// k and volume belong to this one runnable, and posting the same object again keeps
			// them across the 30 ms steps; a new Fadeout starts again at k = 1.
			int k = 1;
			float volume;

			public void run() {

				if (k == 1) {
					// The starting level comes from the music seek bar, e.g. progress 50 gives
					// 0.5.
					volume = musicSeekBar.getProgress() / 100f;
				}

				// fade out the music step by step
				if (k < 500) {
					k++;
					if (musicPlayer != null) {
						volume *= 0.99f; // multi value with 0.99 and
											// set as new volume level
						musicPlayer.setVolume(volume, volume);
					}
					handler.postDelayed(this, 30); // next step in 30 ms
					return;
				}
				// Reached once k is 500: the music stops, the flags go back to idle and the next
				// play begins at track 1.
				playButton.setEnabled(true);
				musicPlayer.stop();
				track = 1;
				handleron = 0;

				playButton.setImageResource(R.drawable.play1);
				playeroff = 0;
				resetButton.setVisibility(View.GONE);

				// The music and first voice players are replaced, so both start from the top on
				// the next play.
				musicPlayer.release();
				player.release();
				musicPlayer = MediaPlayer.create(getBaseContext(), music);
				musicPlayer.setVolume(musicVolume, musicVolume);
				musicVolume = musicSeekBar.getProgress() / 100f;
				player = MediaPlayer.create(getBaseContext(), mp3);
			}
		};
		// Only the first step waits duration; each later step is posted by the run itself.
		handler.postDelayed(fadeRunnable, duration); // delay in
														// milliseconds
		handleron = 1;
	}

	/**
	 * Applies the new music level at once and saves it on every change, e.g. progress 35 gives
	 * 0.35; during a fade the next step overrides it, since the fade keeps its own level.
	 */
	private SeekBar.OnSeekBarChangeListener musicVolumeChange = new SeekBar.OnSeekBarChangeListener() {

		public void onProgressChanged(SeekBar seekBar, int progress, boolean changeUser) {
			// This local shadows the field, which is updated two lines below so Fadeout and play
			// use the new level.
			float musicVolume = seekBar.getProgress() / 100f;
			musicPlayer.setVolume(musicVolume, musicVolume);
			Playlist3.this.musicVolume = seekBar.getProgress() / 100f;
			SharedPreferences musicPrefs = getApplicationContext().getSharedPreferences(
					"MVolume", MODE_PRIVATE);
			SharedPreferences.Editor musicEditor = musicPrefs.edit();
			musicEditor.putFloat("MVolume", musicVolume);
			// commit writes synchronously, once per progress step while the bar is dragged.
			musicEditor.commit();

		}

		public void onStartTrackingTouch(SeekBar arg0) {
		}

		public void onStopTrackingTouch(SeekBar arg0) {
		}
	};

	/**
	 * Saves the voice level and applies it only to voice players that are playing; a paused one
	 * gets the value from the field on the next play.
	 */
	private SeekBar.OnSeekBarChangeListener voiceVolumeChange = new SeekBar.OnSeekBarChangeListener() {

		public void onProgressChanged(SeekBar seekBar, int progress, boolean changeUser) {
			float voiceVolume = seekBar.getProgress() / 100f;
			Playlist3.this.voiceVolume = seekBar.getProgress() / 100f;
			SharedPreferences voicePrefs = getApplicationContext().getSharedPreferences(
					"VVolume", MODE_PRIVATE);
			SharedPreferences.Editor voiceEditor = voicePrefs.edit();
			voiceEditor.putFloat("VVolume", voiceVolume);
			voiceEditor.commit();
			if (player.isPlaying()) {

				player.setVolume(voiceVolume, voiceVolume);

			} else {
				if (playerb.isPlaying()) {
					playerb.setVolume(voiceVolume, voiceVolume);
				}

			}
			if (playerc.isPlaying()) {
				playerc.setVolume(voiceVolume, voiceVolume);
			}

		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
}
