/*
 * Plays a guided sleep session: a first voice track, then a second, over a background sound that
 * loops without gaps, and after a set delay fades the background out and returns everything to the
 * start. The play button either starts or pauses, and uses track and playeroff to pick which voice
 * player to start. Completion listeners move track from 1 to 2 to 4, and when the second voice
 * ends they call Fadeout, which posts the delayed fade Runnable on handler. Reset, the back key
 * and the fade's last step release players and create new ones from the raw resources, so a
 * released player field must be reassigned before it is used again. Two seek bars set the voice
 * and background volumes and save them in SharedPreferences, and onCreate reads them back.
 */
package com.allera.sleepeasy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

public class Playlist1 extends Activity {
	
	MediaPlayer player, backgroundPlayer, backgroundPlayer1, playerb, playerc;
	/**
	 * playeroff is 1 once a voice track has been started in the current play session and 0 after
	 * any pause, reset or fade. handleron is 1 from the moment Fadeout posts its Runnable until
	 * the fade's last step.
	 */
	int playeroff= 0, handleron = 0;
	private ImageButton playButton, resetButton;
	/**
	 * Defaults apply until onCreate loads the saved values. Both lie in the 0.0 to 1.0 range that
	 * MediaPlayer.setVolume takes.
	 */
	float voiceVolume = 0.8f, backgroundVolume = 0.5f;
	String title, oggName;
	private SeekBar backgroundSeekBar, voiceSeekBar;
	private Handler handler;
	/**
	 * mp3 feeds player (first voice), mp3b feeds playerb (second voice), and ogg feeds both
	 * background players.
	 */
	int mp3=R.raw.belly;
	int mp3b=R.raw.sleep;
	int ogg = R.raw.rain;
	/**
	 * track is 1 for the first voice track, 2 for the second, and 4 after the second ends.
	 * duration is in ms: 1800000 is 30 minutes.
	 */
	int volume = 100, duration = 1800000, track = 1;
	/**
	 * Kept in a field so onBackPressed can remove this exact fade task from handler.
	 */
	private Runnable r;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("Test", "oncreate");
		setContentView(R.layout.playlist1);
		// Each volume has its own preferences file, with a key of the same name. The value 0.5 is
		// used when nothing has been saved yet.
		SharedPreferences voicePrefs = getApplicationContext().getSharedPreferences("VVolume", Context.MODE_PRIVATE);
		voiceVolume = voicePrefs.getFloat("VVolume",0.5f);
		SharedPreferences musicPrefs = getApplicationContext().getSharedPreferences("MVolume", Context.MODE_PRIVATE);
		backgroundVolume = musicPrefs.getFloat("MVolume", 0.5f);
		backgroundSeekBar = (SeekBar) findViewById(R.id.seekBar2);
		voiceSeekBar = (SeekBar) findViewById(R.id.seekBar1);

		// Must run before the setVolume calls below, because it creates the MediaPlayer objects
		// they use.
		initControls();
		voiceSeekBar.setMax(100);
		backgroundSeekBar.setMax(100);
		// The slider position is the volume times 100, so a saved 0.5 puts the thumb at about 50.
		backgroundSeekBar.setProgress((int)(backgroundVolume/.01f));
		voiceSeekBar.setProgress((int) (voiceVolume/0.01f));
		player.setVolume(voiceVolume,voiceVolume);
		backgroundPlayer.setVolume(backgroundVolume,backgroundVolume);
		backgroundPlayer1.setVolume(backgroundVolume, backgroundVolume);
		backgroundSeekBar.setOnSeekBarChangeListener(backgroundVolumeChange);
		voiceSeekBar.setOnSeekBarChangeListener(voiceVolumeChange);

		resetButton.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View view) 
			{


				// handler is only non-null once Fadeout has run, which is also when handleron
				// becomes 1.
				if(handleron==1){
					handler.removeCallbacksAndMessages(null);
					Log.i("Info", "remove callbacks");
				}
				// These values make the next play press start from the first voice track.
				track = 1;
				playeroff = 0;

				// The first voice is playing: playback stops, and the voice and background players
				// are swapped for fresh ones so the next play starts from the beginning.
				if (player.isPlaying()) 
				{
					player.pause();
					stoploop();
					player.release();
					backgroundPlayer.release();
					backgroundPlayer1.release();
					resetButton.setVisibility(View.GONE);
					player=MediaPlayer.create(getBaseContext(),mp3);
					backgroundPlayer=MediaPlayer.create(getBaseContext(),ogg);
					backgroundPlayer1=MediaPlayer.create(getBaseContext(),ogg);
					playButton.setImageResource(R.drawable.play1 );

				}
				// This check follows a plain if, not else if, so it still runs after the branch
				// above.
				if (playerb.isPlaying())                
				{
					playerb.pause();
					stoploop();
					playerb.release();
					backgroundPlayer.release();
					backgroundPlayer1.release();
					resetButton.setVisibility(View.GONE);
					playerb=MediaPlayer.create(getBaseContext(),mp3b);
					backgroundPlayer=MediaPlayer.create(getBaseContext(),ogg);
					backgroundPlayer1=MediaPlayer.create(getBaseContext(),ogg);
					playButton.setImageResource(R.drawable.play1 );
				}

				else if (backgroundPlayer.isPlaying() || backgroundPlayer1.isPlaying())
				{
					// As after any reset, the next play press starts the first voice track again.
					track = 1;
					handler.removeCallbacksAndMessages(null);
					Log.i("Info", "remove callbacks");
					stoploop();
					backgroundPlayer.release();
					backgroundPlayer=MediaPlayer.create(getBaseContext(),ogg);
					resetButton.setVisibility(View.GONE);
					player.release();
					player=MediaPlayer.create(getBaseContext(),mp3);
					playButton.setImageResource(R.drawable.play1 );
				} 

				else 
				{
					resetButton.setVisibility(View.GONE);
					playButton.setImageResource(R.drawable.play1 );
				}

			}
		}); 		  
	}


	private void initControls() {
		Log.i("Test", "Init");
		playButton = (ImageButton) findViewById(R.id.imageButton1);
		resetButton = (ImageButton) findViewById(R.id.ImageButton01);
		resetButton.setVisibility(View.GONE);

		player=MediaPlayer.create(getBaseContext(),mp3);
		playerb=MediaPlayer.create(getBaseContext(),mp3b);
		backgroundPlayer=MediaPlayer.create(getBaseContext(),ogg);
		backgroundPlayer1= MediaPlayer.create(getBaseContext(), ogg);

		playButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				// If either background player is running, the session counts as playing, so this
				// press pauses it.
				if(backgroundPlayer.isPlaying() || backgroundPlayer1.isPlaying()){
					stoploop();
					Log.i("Info", "backgroundPlayer pause" );

					// A fade is only posted once track is 4, so at tracks 1 and 2 there is nothing
					// to cancel.
					if(track==4){
						handler.removeCallbacksAndMessages(null);
						Log.i("Info", "remove callbacks");	
					}
					playeroff=0;
					// The background pair is replaced, so on the next play it starts from its
					// beginning. The voice players are only paused and later carry on from where
					// they stopped.
					backgroundPlayer.release();
					backgroundPlayer1.release();
					backgroundPlayer=MediaPlayer.create(getBaseContext(),ogg);
					backgroundPlayer1=MediaPlayer.create(getBaseContext(),ogg);
					resetButton.setVisibility(View.GONE);
					playButton.setImageResource(R.drawable.play1 );

					if (player.isPlaying()) 
						player.pause();

					if (playerb.isPlaying())                
						playerb.pause();
				}
				else{
					playButton.setImageResource(R.drawable.pause );
					Log.i("Test", "Info about MySimpleAppActivity.");
					player.setVolume(voiceVolume, voiceVolume);
					backgroundPlayer.setVolume(backgroundVolume, backgroundVolume);
					backgroundPlayer1.setVolume(backgroundVolume, backgroundVolume);
					resetButton.setVisibility(View.VISIBLE);

					// playeroff is always 0 here, because pausing resets it. So the current
					// track's voice is started, and a paused MediaPlayer resumes from its
					// position.
					if (playeroff == 0) {
						if(track == 1){
							player.start();
							playeroff = 1;
							Log.i("Info", "player start");
							// When the first voice ends, the second starts at once. track then
							// becomes 2, so a pause followed by play resumes playerb.
							player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								public void onCompletion(MediaPlayer arg0) {
									track2();
									track = 2;
								}           
							});
						}
						else if(track == 2){
							playerb.start();
							playerb.setVolume(voiceVolume, voiceVolume);
							playeroff = 1;
							Log.i("Info", "playerb restart");
							playerb.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								public void onCompletion(MediaPlayer arg0) {
									track = 4;
									Fadeout();
								}           
							});
						}
					}
					// loop rebuilds the background pair on every play press.
					loop();

					// The fade is scheduled here only when no voice was started, which means track
					// 4. Otherwise the completion listener on playerb schedules it.
					if (playeroff==0) {
						Fadeout();
					} 
					playButton.setImageResource(R.drawable.pause );
				}
			}
		});		
	}

	/**
	 * playerb is rebuilt rather than resumed, so the second voice always starts at zero. Its
	 * listener then sets track to 4 and starts the fade countdown.
	 */
	private void track2() {         
		Log.i("Info", "playerb start" );
		playerb.release();
		playerb=MediaPlayer.create(getBaseContext(),mp3b);
		playerb.setVolume(voiceVolume,voiceVolume);
		playerb.start();
		resetButton.setVisibility(View.VISIBLE);
		playerb.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer arg0) {
				track = 4;
				Fadeout();
			}           
		});		      
	}

	/**
	 * Only pauses what is playing before finishing. The players are freed in onDestroy.
	 */
	public void onBackPressed() {
		if (player.isPlaying()) {
			player.pause();
			stoploop();
		}
		if (playerb.isPlaying()) {
			playerb.pause();
			stoploop();
		}
		else if (backgroundPlayer.isPlaying() || backgroundPlayer1.isPlaying()) {
			stoploop();
			// Drops only the pending fade task r.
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
		backgroundPlayer.release();
		backgroundPlayer1.release();
	}

	private SeekBar.OnSeekBarChangeListener backgroundVolumeChange = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar arg0) {
		}

		public void onStartTrackingTouch(SeekBar arg0) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Progress from 0 to 100 maps to a volume of 0.0 to 1.0, so 75 sets both background
			// players to 0.75. commit writes the value to disk synchronously on every change.
			float index =  seekBar.getProgress();
			backgroundPlayer.setVolume(index/100f, index/100f);
			backgroundPlayer1.setVolume(index/100f, index/100f);
			backgroundVolume = index/100f;
			SharedPreferences musicPrefs = getApplicationContext().getSharedPreferences("MVolume", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = musicPrefs.edit();
			editor.putFloat("MVolume", backgroundVolume);
			editor.commit(); 
		}
	};

	private SeekBar.OnSeekBarChangeListener voiceVolumeChange = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// The new level is always saved, but only the first playing player among player,
			// playerb and playerc receives it now. The others get voiceVolume when they are
			// started.
			float index = seekBar.getProgress();
			voiceVolume = index/100f;
			SharedPreferences voicePrefs = getApplicationContext().getSharedPreferences("VVolume", Context.MODE_PRIVATE); 
			SharedPreferences.Editor editor = voicePrefs.edit();
			editor.putFloat("VVolume", voiceVolume);
			editor.commit(); 
			if( player.isPlaying())
				player.setVolume(index/100f, index/100f);
			else if( playerb.isPlaying())
				playerb.setVolume(index/100f, index/100f);
			else if( playerc != null && playerc.isPlaying())
				playerc.setVolume(index/100f, index/100f);
		}
	};

	public void Fadeout(){
		// Each call makes a new Handler, so later removals reach only the latest fade.
		handler = new Handler();
		// After the session duration, fade out the background and reset the players
		r = new Runnable() {
			// The Runnable object is reposted as-is, so i, which counts steps toward the limit t,
			// and level, the current fade volume, carry over from step to step.
			int i = 1, t = 500;
			float level;
			public void run(){
				// The fade runs 499 steps, multiplying by 0.99, each posted 30 ms after the last:
				// about 15 s, ending near 0.0066 of the start level. The main thread is free
				// between steps.
				final float multiplier = 0.99f;
				if (i == 1) {
					// The first step reads the start level from the slider. Progress 60 gives 0.6,
					// which becomes 0.594 after one step.
					level = backgroundSeekBar.getProgress()/100f;
				}
				if(i<t){
					i++;
					if(backgroundPlayer != null){
						level = level * multiplier;
						backgroundPlayer.setVolume(level, level);
						backgroundPlayer1.setVolume(level, level);
					}
					handler.postDelayed(this, 30);
					return;
				}
				// i has reached 500. The session returns to its start state: track 1, no fade
				// pending, and fresh background and first-voice players.
				playButton.setEnabled(true);
				stoploop();
				track = 1;
				handleron = 0;
				playButton.setImageResource(R.drawable.play1 );
				playeroff=0;
				resetButton.setVisibility(View.GONE);
				backgroundPlayer.release();
				backgroundPlayer1.release();
				player.release();
				backgroundPlayer=MediaPlayer.create(getBaseContext(),ogg);
				backgroundPlayer.setVolume(backgroundVolume,backgroundVolume);						
				// The fade changed only the players' volumes and left backgroundVolume untouched,
				// so the new pair plays at the slider level.
				backgroundVolume=backgroundSeekBar.getProgress()/100f;     
				backgroundPlayer1=MediaPlayer.create(getBaseContext(),ogg);
				backgroundPlayer1.setVolume(backgroundVolume,backgroundVolume);
				backgroundVolume=backgroundSeekBar.getProgress()/100f;							
				player=MediaPlayer.create(getBaseContext(),mp3);
			}};
			// The first fade step runs duration ms after this call, 30 minutes by default. The
			// whole countdown therefore lasts about 30 minutes and 15 seconds.
			handler.postDelayed(r, duration);
			handleron=1;
	}

	/**
	 * Pauses at most one player: the first of the pair found playing.
	 */
	public void stoploop(){    
		if(backgroundPlayer.isPlaying())
			backgroundPlayer.pause();
		else if(backgroundPlayer1.isPlaying()) 
			backgroundPlayer1.pause();
	}

	/**
	 * The first player starts at once, and the second is queued with setNextMediaPlayer so it
	 * begins as soon as the first ends.
	 */
	public void loop(){

		// The pair from the last play press is freed before the new one replaces it.
		backgroundPlayer.release();
		backgroundPlayer1.release();

		backgroundPlayer = MediaPlayer.create(this, ogg );
		backgroundPlayer.setVolume(backgroundVolume,backgroundVolume);
		backgroundPlayer.start();
		backgroundPlayer1 = MediaPlayer.create(this, ogg );
		backgroundPlayer.setNextMediaPlayer(backgroundPlayer1);
		backgroundPlayer1.setVolume(backgroundVolume,backgroundVolume);

		// The two players alternate as each other's next player for a gapless loop.
		backgroundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// A completed player has to be reset to idle before setDataSource can be called on
				// it again.
				backgroundPlayer.reset();

				// Reload the finished player so it can follow the other one. The player keeps its
				// own copy of the descriptor, so each pass closes the one it opened.
				try{
					AssetFileDescriptor afd = getResources().openRawResourceFd(ogg);
					mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					mediaPlayer.prepare();
					afd.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Once prepared again, the finished player is queued behind the one now playing,
				// so playback goes back and forth between the two.
				backgroundPlayer1.setNextMediaPlayer(backgroundPlayer);
			}
		});

		// Mirrors the listener above with the two players' roles swapped.
		backgroundPlayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				backgroundPlayer1.reset();

				try{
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
