/*
 * Runs a sleep session screen in which a play button starts a voice track over looping background
 * music. Each voice track's completion listener starts the next one, and after the third a delayed
 * handler task fades the music out and resets the session. The fields track, playeroff and
 * handleron carry the session state between the button listeners, the completion callbacks and the
 * fade task. Pausing frees and rebuilds the music pair but only pauses the voice player, so the
 * next press resumes it. Two sliders set the voice and music levels from 0 to 1, store them in
 * shared preferences and apply them to the players.
 */
package com.allera.sleepeasy;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

/**
 * Plays three voice tracks in order (mp3, mp3b, mp3c) over looping background music, then fades
 * the music out. track holds the next voice track to start (1 to 3), and 4 once all three have
 * finished.
 */
public class Playlist2 extends Activity {
	/**
	 * backgroundPlayer and backgroundPlayer1 hold the same music resource, and loop() makes them
	 * alternate.
	 */
	MediaPlayer backgroundPlayer;
	MediaPlayer backgroundPlayer1;
	MediaPlayer player;
	MediaPlayer playerb;
	MediaPlayer playerc;
	private Handler handler;
	private Runnable r;
	private ImageButton playButton;
	private ImageButton resetButton;
	private SeekBar backgroundSeekBar;
	private SeekBar voiceSeekBar;
	String title;
	String oggName;
	/**
	 * playeroff is 1 once a play press has started a voice track, and is cleared by pause, reset
	 * and the end of the fade.
	 */
	int playeroff = 0;
	/**
	 * handleron is 1 from the moment Fadeout posts its task until the fade finishes.
	 */
	int handleron = 0;
	MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * Both levels range from 0 to 1 (slider progress divided by 100), and onCreate overwrites
	 * these starting values with the stored ones.
	 */
	float voiceVolume = 0.8f;
	float backgroundVolume = 0.5f;
	int mp3 = R.raw.bed;
	int mp3b = R.raw.affirm;
	int mp3c = R.raw.auto;
	int ogg = R.raw.music1;
	int volume = 100;
	/**
	 * This is the delay in milliseconds before the fade starts: 1,800,000 ms is 30 minutes.
	 */
	int duration = 1800000;
	int track = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.i("Test", "oncreate");
		setContentView(R.layout.playlist2);
		// If no level is stored, both default to 0.5, which puts each slider at progress 50.
		voiceVolume = this.getApplicationContext().getSharedPreferences("VVolume", MODE_PRIVATE).getFloat("VVolume", 0.5f);
		backgroundVolume = this.getApplicationContext().getSharedPreferences("MVolume", MODE_PRIVATE).getFloat("MVolume", 0.5f);
		backgroundSeekBar = (SeekBar) findViewById(R.id.seekBar2);
		voiceSeekBar = (SeekBar) findViewById(R.id.seekBar1);
		// initControls has to run before the setVolume calls below, because it creates the
		// players.
		initControls();
		voiceSeekBar.setMax(100);
		backgroundSeekBar.setMax(100);
		backgroundSeekBar.setProgress((int) (backgroundVolume / 0.01f));
		voiceSeekBar.setProgress((int) (voiceVolume / 0.01f));
		player.setVolume(voiceVolume, voiceVolume);
		backgroundPlayer.setVolume(backgroundVolume, backgroundVolume);
		backgroundPlayer1.setVolume(backgroundVolume, backgroundVolume);
		// The listeners are attached only after setProgress, so loading the sliders does not fire
		// them and write the preferences back.
		backgroundSeekBar.setOnSeekBarChangeListener(backgroundVolumeChange);
		voiceSeekBar.setOnSeekBarChangeListener(voiceVolumeChange);
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancelling here drops a pending or running fade, so it cannot later tear down a
				// new session.
				if (handleron == 1) {
					handler.removeCallbacksAndMessages(null);
					Log.i("Info", "remove callbacks");
				}
				track = 1;
				playeroff = 0;
				// Each playing voice player is freed and recreated, so the next play starts that
				// track from its beginning; the music pair is rebuilt with it.
				if (player.isPlaying()) {
					player.pause();
					stoploop();
					player.release();
					backgroundPlayer.release();
					backgroundPlayer1.release();
					resetButton.setVisibility(View.GONE);
					player = MediaPlayer.create(getBaseContext(), mp3);
					backgroundPlayer = MediaPlayer.create(getBaseContext(), ogg);
					backgroundPlayer1 = MediaPlayer.create(getBaseContext(), ogg);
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
					backgroundPlayer = MediaPlayer.create(getBaseContext(), ogg);
					backgroundPlayer1 = MediaPlayer.create(getBaseContext(), ogg);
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
					backgroundPlayer = MediaPlayer.create(getBaseContext(), ogg);
					backgroundPlayer1 = MediaPlayer.create(getBaseContext(), ogg);
					playButton.setImageResource(R.drawable.play1);
				} else if (backgroundPlayer.isPlaying() || backgroundPlayer1.isPlaying()) {
					// As after any reset, the next play starts the first voice track again.
					track = 1;
					handler.removeCallbacksAndMessages(null);
					Log.i("Info", "remove callbacks");
					stoploop();
					backgroundPlayer.release();
					backgroundPlayer = MediaPlayer.create(getBaseContext(), ogg);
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
	}

	/**
	 * All five players are created up front, so the listeners and volume code can call them before
	 * any play press.
	 */
	private void initControls() {
		Log.i("Test", "Init");
		playButton = (ImageButton) findViewById(R.id.imageButton1);
		resetButton = (ImageButton) findViewById(R.id.ImageButton01);
		resetButton.setVisibility(View.GONE);
		player = MediaPlayer.create(getBaseContext(), mp3);
		playerb = MediaPlayer.create(getBaseContext(), mp3b);
		playerc = MediaPlayer.create(getBaseContext(), mp3c);
		backgroundPlayer = MediaPlayer.create(getBaseContext(), ogg);
		backgroundPlayer1 = MediaPlayer.create(getBaseContext(), ogg);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The play button toggles on the music: if either background player is playing,
				// the press pauses the session.
				if (backgroundPlayer.isPlaying() || backgroundPlayer1.isPlaying()) {
					stoploop();
					Log.i("Info", "backgroundPlayer pause");
					// With track 4 the pending fade is cancelled, because the next play press
					// posts a fresh one.
					if (track == 4) {
						handler.removeCallbacksAndMessages(null);
						Log.i("Info", "remove callbacks");
					}
					// Clearing playeroff lets the next press start or resume the voice track that
					// track names.
					playeroff = 0;
					backgroundPlayer.release();
					backgroundPlayer1.release();
					backgroundPlayer = MediaPlayer.create(getBaseContext(), ogg);
					backgroundPlayer1 = MediaPlayer.create(getBaseContext(), ogg);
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
				} else {
					playButton.setImageResource(R.drawable.pause);
					Log.i("Test", "Info about MySimpleAppActivity.");
					player.setVolume(voiceVolume, voiceVolume); backgroundPlayer.setVolume(backgroundVolume, backgroundVolume); backgroundPlayer1.setVolume(backgroundVolume, backgroundVolume);
					resetButton.setVisibility(View.VISIBLE);
					// For tracks 1 to 3 the matching voice player starts, and its completion
					// listener is replaced so it hands off to the next track.
					if (playeroff == 0) {
						if (track == 1) {
							player.start();
							playeroff = 1;
							Log.i("Info", "player start");
							player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer arg0) {
									track2();
									track = 2;
								}
							});
						} else if (track == 2) {
							// playerb was built fresh by track2, so after a pause start() resumes
							// it where it stopped.
							playerb.start();
							playerb.setVolume(voiceVolume, voiceVolume);
							playeroff = 1;
							Log.i("Info", "playerb restart");
							playerb.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer arg0) {
									track3();
									track = 3;
								}
							});
						} else if (track == 3) {
							playerc.start();
							playerc.setVolume(voiceVolume, voiceVolume);
							playeroff = 1;
							Log.i("Info", "playerc restart");
							playerc.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer arg0) {
									track = 4;
									Fadeout();
								}
							});
						}
					}
					// The music restarts on every play press, even with track 4 and no voice.
					loop();
					// playeroff is still 0 only if no voice track started here (track 4), so the
					// fade is posted again.
					if (playeroff == 0) {
						Fadeout();
					}
					playButton.setImageResource(R.drawable.pause);
				}
			}
		});
	}

	/**
	 * Starts the second track from its beginning by rebuilding playerb instead of reusing it, then
	 * chains the third track on completion.
	 */
	private void track2() {
		Log.i("Info", "playerb start");
		playerb.release();
		playerb = MediaPlayer.create(getBaseContext(), mp3b);
		playerb.setVolume(voiceVolume, voiceVolume);
		playerb.start();
		resetButton.setVisibility(View.VISIBLE);
		playerb.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				track = 3;
				track3();
			}
		});
	}

	/**
	 * Rebuilds playerc and starts it from the beginning; when it completes, track becomes 4 and
	 * the 30 minute wait for the fade begins.
	 */
	private void track3() {
		Log.i("Info", "playerb start");
		playerc.release();
		playerc = MediaPlayer.create(getBaseContext(), mp3c);
		playerc.setVolume(voiceVolume, voiceVolume);
		playerc.start();
		resetButton.setVisibility(View.VISIBLE);
		playerc.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				track = 4;
				Fadeout();
			}
		});
	}

	/**
	 * Pauses whichever voice player and music are playing before finishing; onDestroy then frees
	 * them.
	 */
	@Override
	public void onBackPressed() {
		if (player.isPlaying()) {
			player.pause();
			stoploop();
		}
		if (playerb.isPlaying()) {
			playerb.pause();
			stoploop();
		}
		if (playerc.isPlaying()) {
			playerc.pause();
			stoploop();
		} else if (backgroundPlayer.isPlaying() || backgroundPlayer1.isPlaying()) {
			stoploop();
			handler.removeCallbacks(r);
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
		backgroundPlayer.release();
		backgroundPlayer1.release();
	}

	/**
	 * Posts a task that waits duration ms, fades the music, and then resets the session. Each call
	 * makes a new Handler and Runnable, so the step counter i restarts at 1.
	 */
	public void Fadeout() {
		handler = new Handler();
		r = new Runnable() {
			int i = 1;
			float increment;
			public void run() {
				float index = backgroundSeekBar.getProgress();
				// The fade starts from the music slider level and runs 499 steps, each scaling by
				// 0.99 and posted 30 ms after the last, so the main thread is free between them.
				// That is about 15 s, ending near 0.0066 of the start, so progress 50 ends at
				// about 0.0033.
				if (i == 1) {
					increment = index / 100;
				}
				// Lower the background music volume step by step before stopping it
				if (i++ < 500) {
					if (backgroundPlayer != null) {
						increment = 0.99f * increment;
						backgroundPlayer.setVolume(increment, increment);
						backgroundPlayer1.setVolume(increment, increment);
					}
					handler.postDelayed(this, 30);
					return;
				}
				// After the last step the state is reset as a reset press would, and the music
				// pair and first voice player are rebuilt at the slider level.
				playButton.setEnabled(true);
				stoploop();
				track = 1;
				handleron = 0;
				playButton.setImageResource(R.drawable.play1);
				playeroff = 0;
				resetButton.setVisibility(View.GONE);
				backgroundPlayer.release();
				backgroundPlayer1.release();
				player.release();
				backgroundPlayer = MediaPlayer.create(getBaseContext(), ogg);
				// backgroundVolume keeps the music slider's level, so later plays start there.
				backgroundPlayer.setVolume(backgroundVolume, backgroundVolume); backgroundVolume = index / 100;
				backgroundPlayer1 = MediaPlayer.create(getBaseContext(), ogg);
				backgroundPlayer1.setVolume(backgroundVolume, backgroundVolume); backgroundVolume = index / 100;
				player = MediaPlayer.create(getBaseContext(), mp3);
			}
		};
		handler.postDelayed(r, duration);
		handleron = 1;
	}

	/**
	 * The music slider progress from 0 to 100 becomes a level, so 35 gives 0.35 on both players.
	 * It is saved under "MVolume" with commit, which writes synchronously on every change.
	 */
	private SeekBar.OnSeekBarChangeListener backgroundVolumeChange = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar arg0) {}
		@Override
		public void onStartTrackingTouch(SeekBar arg0) {}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			float index = seekBar.getProgress();
			backgroundPlayer.setVolume(index / 100, index / 100);
			backgroundPlayer1.setVolume(index / 100, index / 100);
			backgroundVolume = index / 100;
			SharedPreferences pref = getApplicationContext().getSharedPreferences("MVolume", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putFloat("MVolume", backgroundVolume);
			editor.commit();
		}
	};
	private SeekBar.OnSeekBarChangeListener voiceVolumeChange = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		// The voice level is saved under "VVolume" the same way and applied to the first voice
		// player that is playing.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			float index = seekBar.getProgress();
			voiceVolume = index / 100;
			SharedPreferences pref = getApplicationContext().getSharedPreferences("VVolume", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putFloat("VVolume", voiceVolume);
			editor.commit();
			// Voice players that are not playing pick up voiceVolume when the play button, track2
			// or track3 start them.
			if (player.isPlaying()) {
				player.setVolume(index / 100, index / 100);
			} else if (playerb.isPlaying()) {
				playerb.setVolume(index / 100, index / 100);
			} else if (playerc.isPlaying()) {
				playerc.setVolume(index / 100, index / 100);
			}
		}
	};
	/**
	 * Pauses rather than releases. Since the pair alternate, at most one is playing, so the
	 * else-if pauses at most one.
	 */
	public void stoploop() {
		if (backgroundPlayer.isPlaying()) {
			backgroundPlayer.pause();
		} else if (backgroundPlayer1.isPlaying()) {
			backgroundPlayer1.pause();
		}
	}
	// Two players chained with setNextMediaPlayer so the background music loops without a gap
	public void loop() {
		// The pair from the last play press is freed before the new one replaces it.
		backgroundPlayer.release();
		backgroundPlayer1.release();
		// backgroundPlayer starts at once, and setNextMediaPlayer makes backgroundPlayer1 begin as
		// soon as it ends.
		backgroundPlayer = MediaPlayer.create(this, ogg);
		backgroundPlayer.setVolume(backgroundVolume, backgroundVolume);
		backgroundPlayer.start();
		backgroundPlayer1 = MediaPlayer.create(this, ogg);
		backgroundPlayer.setNextMediaPlayer(backgroundPlayer1);
		backgroundPlayer1.setVolume(backgroundVolume, backgroundVolume);
		backgroundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(final MediaPlayer mediaPlayer) {
				// The finished player is reset, reloaded from the same resource range and
				// prepared. It is then queued as next after the other player, so the two alternate
				// indefinitely. A failed reload is only printed. The player keeps its own copy of
				// the descriptor, so each pass closes the one it opened.
				backgroundPlayer.reset();
				try {
					AssetFileDescriptor afd = getResources().openRawResourceFd(ogg);
					mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					mediaPlayer.prepare();
					afd.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				backgroundPlayer1.setNextMediaPlayer(backgroundPlayer);
			}
		});
		// This listener mirrors the one above with the two players' roles swapped.
		backgroundPlayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(final MediaPlayer mediaPlayer) {
				backgroundPlayer1.reset();
				try {
					AssetFileDescriptor afd = getResources().openRawResourceFd(ogg);
					mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					mediaPlayer.prepare();
					afd.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				backgroundPlayer.setNextMediaPlayer(backgroundPlayer1);
			}
		});
	}
}
