/*
 * Plays one guided sleep meditation, chosen by the "med" intent extra, over a looping background
 * track. onCreate picks the voice resource and text and restores the two saved volumes.
 * initControls then builds three MediaPlayers: one for the voice, and a pair that loop() chains
 * into each other so the background keeps repeating. The play button starts voice and background
 * together. When the voice ends, a Handler waits the timer spinner's duration and then fades the
 * background out. The playeroff flag carries state between these paths: 1 means the next play
 * starts the voice, and 0 means it resumes only the background.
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

/**
 * Playback state sits in fields shared by the click, spinner, seek-bar, completion and Handler
 * callbacks, which all run on the main thread.
 */
public class Med3 extends Activity{
	/**
	 * Intent extras; only the "med" key is read.
	 */
	Bundle      extras;
	TextView bigTitle;
	ImageView view;
	String info;
	
	// Volume levels for voice and background music (0..1)
	float VVolume, voiceVolume = 0.8f, backgroundVolume = 0.5f;
	
	/**
	 * Voice resource; it stays R.raw.put when the med extra matches none of "1" to "9".
	 */
	int mp3 = R.raw.put;

    /**
     * Background resource used by every background player created here; the background spinner
     * replaces it.
     */
    int ogg = R.raw.music1;
    
	int volume = 100;
	/**
	 * Delay in milliseconds between the voice finishing and the start of the background fade; it
	 * is 30000 until the timer spinner reports a choice.
	 */
	int duration = 30000;
	
	/**
	 * 1 when the next press of play should start the voice; 0 when the voice has finished and play
	 * should resume only the background loop.
	 */
	int playeroff=1;

	/**
	 * loop() chains these two so that one plays while the other waits as its next player.
	 */
	MediaPlayer backgroundPlayer;
	MediaPlayer backgroundPlayer1;
	/**
	 * Voice player for mp3; it is recreated after it ends or is reset, so a later start plays from
	 * the beginning.
	 */
	MediaPlayer player;
	String musicName;

	private Runnable r;
	
	String med;
	String title;

	// Create a handler
	private Handler handler;

	// Create a seekBar field
	private SeekBar backgroundSeekBar;
	private SeekBar voiceSeekBar;
	private ImageButton playButton;
	private ImageButton resetButton;

	/**
	 * Requires a "med" extra, because the chain of equals checks below calls a method on it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.med3);
        
        extras = getIntent().getExtras();
        med = extras.getString("med");
        
        // The image view must be found before the chain below, since each matching branch sets its
        // artwork, window title (with the track length), description and voice resource.
        view = (ImageView) findViewById(R.id.imageView1);

        // Pick title, image, description and audio for the selected meditation
        if (med.equals("1")) {
        	this.setTitle("Relax into Bed     (3:12)");
        	view.setImageResource(R.drawable.brightstar2);
        	info = "A brief guided audio to help you relax into your bed and prepare for sleep. This works well as a 'starter' audio for your playlists.";
        	mp3 = R.raw.bed;
        }
        if (med.equals("2")) {
        	this.setTitle("Put Away the Day   (2:40)");
        	view.setImageResource(R.drawable.hillsstarsmoon);
        	info = "Imagine putting your concerns into files or containers, where they will be there for you the next day.";
        	mp3 = R.raw.put;
        }
        if (med.equals("3")) {
        	this.setTitle("Sleep Affirmations   (2:40)");
        	view.setImageResource(R.drawable.auroraborealismoon);
        	info = "Listening to these affirmations can help set the stage for sleep.";
        	mp3 = R.raw.affirm;
        }
        if (med.equals("4")) {
        	this.setTitle("Belly Breathing   (5:36)");
        	view.setImageResource(R.drawable.shootingstar);
        	info = "Guide to the practice of belly breathing, a very easy, enjoyable way to relax.";
        	mp3 = R.raw.belly;
        }
        if (med.equals("5")) {
        	this.setTitle("Relax into Sleep   (13:08)");
        	view.setImageResource(R.drawable.moonandgrass);
        	info = "Guided meditation to help you let go and relax, so that sleep comes effortlessly on its own.";
        	mp3 = R.raw.sleep;
        }
        if (med.equals("6")) {
        	this.setTitle("Breath Awareness   (9:03)");
        	view.setImageResource(R.drawable.greenmoon);
        	info = "Gentle focus on awareness of the breath, and easy, soothing way to fall asleep.";
        	mp3 = R.raw.breath;
        }
        if (med.equals("7")) {
        	this.setTitle("Darkness Meditation   (10:10)");
        	view.setImageResource(R.drawable.moonbehindhills);
        	info = "Drift off to sleep as you pay attention to the darkness that you see with your eyes closed.";
        	mp3 = R.raw.darkness;
        }
        if (med.equals("8")) {
        	this.setTitle("Autogenic Relaxation   (14:13)");
        	view.setImageResource(R.drawable.yellowmoon);
        	info = "Gently focus on different parts of your body, from you feet to your head, while you repeat a relaxing phrase to yourself.";
        	mp3 = R.raw.auto;
        }
        if (med.equals("9")) {
        	this.setTitle("Wee Hours Rescue   (4:01)");
        	view.setImageResource(R.drawable.citynight);
        	info = "Calming and reassuring if you wake up in the middle of the night feeling anxious, agitated or emotionally overwhelmed.";
        	mp3 = R.raw.weehours;
        }
        
        //restore values from SP
        SharedPreferences pref = getApplicationContext().getSharedPreferences("VVolume", MODE_PRIVATE);
        // Voice and background levels live in two separate preference files, each under a key with
        // the same name as its file. The field initialisers are overwritten here, so 0.5 is the
        // first-run level for both.
        voiceVolume = pref.getFloat("VVolume", 0.5f);
        SharedPreferences pref2 = getApplicationContext().getSharedPreferences("MVolume", MODE_PRIVATE);
        backgroundVolume = pref2.getFloat("MVolume", 0.5f);
        
        // Initiate the seekBar field ID
        backgroundSeekBar = (SeekBar) findViewById(R.id.seekBar2);
        voiceSeekBar = (SeekBar) findViewById(R.id.seekBar1);
        
        
        
        // initControls must run after the med chain, so the voice player gets the chosen mp3, and
        // before the setVolume calls below, which use the players it creates.
        initControls();
        
        voiceSeekBar.setMax(100);
        backgroundSeekBar.setMax(100);
        // Progress is the level in hundredths, e.g. a saved 0.5 becomes 50. This runs before the
        // listeners are attached, so restoring the values does not write them back.
        backgroundSeekBar.setProgress((int) (backgroundVolume/.01f));
        voiceSeekBar.setProgress((int) (voiceVolume/.01f));
        
        // The background starts as the first track; the background spinner's listener replaces it
        // when an item is selected.
        ogg = (R.raw.music1);
        
        player.setVolume(voiceVolume, voiceVolume);
        backgroundPlayer.setVolume(backgroundVolume, backgroundVolume);
        
        // for listener
        backgroundSeekBar.setOnSeekBarChangeListener(backgroundVolumeChange);
        voiceSeekBar.setOnSeekBarChangeListener(voiceVolumeChange);

        // Reset button "Off"
        resetButton.setVisibility(View.VISIBLE);
        // The reset button ends up hidden; the play button shows it while playback runs.
        resetButton.setVisibility(View.GONE);
        
        // Stops whatever is playing and rebuilds players so the next play starts from the top. The
        // three branches cover voice playing, background alone playing, and nothing playing.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                    stoploop();            // pause loop

                    // Releasing and recreating the voice player rewinds it, since a paused player
                    // would resume where it stopped.
                    player.release();
                    backgroundPlayer.release();
                    backgroundPlayer1.release();
                    
                    resetButton.setVisibility(View.GONE);

                    player = MediaPlayer.create(getBaseContext(), mp3);
                    backgroundPlayer = MediaPlayer.create(getBaseContext(), ogg);
                    backgroundPlayer1 = MediaPlayer.create(getBaseContext(), ogg);
                    
                    playButton.setImageResource(R.drawable.play1);
                }                   
                   
                else if (backgroundPlayer.isPlaying() || backgroundPlayer1.isPlaying()) {
                    stoploop();

                    // The next play starts the voice again, and pending Handler work is removed.
                    playeroff = 1;
                    handler.removeCallbacksAndMessages(r);

                    backgroundPlayer.release();
                    backgroundPlayer1.release();
                    
                    backgroundPlayer = MediaPlayer.create(getBaseContext(), ogg);
                    backgroundPlayer1 = MediaPlayer.create(getBaseContext(), ogg);
                    
                    resetButton.setVisibility(View.GONE);
                    
                    playButton.setImageResource(R.drawable.play1);
                }
       
                else {
             	   resetButton.setVisibility(View.GONE);
             	   backgroundPlayer = MediaPlayer.create(getBaseContext(), ogg);
             	   backgroundPlayer1 = MediaPlayer.create(getBaseContext(), ogg);
                   playButton.setImageResource(R.drawable.play1);
                }
            }
        }); 
        
        //Spinners
        final Spinner s = (Spinner) findViewById(R.id.spinner1);
        // Background choices come from the tracks array; its labels must match the strings
        // BackgroundSelectedListener compares.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.tracks, R.layout.spinner1textview);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s.setAdapter(adapter);
        s.setOnItemSelectedListener(new BackgroundSelectedListener());
        
        final Spinner s2 = (Spinner) findViewById(R.id.spinner2);
        // Timer choices come from the times array; its labels must match the strings
        // TimerSelectedListener compares.
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.times, R.layout.spinner1textview2);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s2.setAdapter(adapter2);
        s2.setOnItemSelectedListener(new TimerSelectedListener());
        
        // The about panel starts hidden; the show and hide buttons toggle it and enable only the
        // button that can act.
        final TransparentPanel popup = (TransparentPanel)findViewById(R.id.popup_window);
        popup.setVisibility(View.GONE);

        // Load the show and hide animations
        final Animation animShow = AnimationUtils.loadAnimation(this, R.anim.popup_show);
        final Animation animHide = AnimationUtils.loadAnimation(this, R.anim.popup_hide);

        final Button showButton = (Button) findViewById(R.id.button1);
        final Button hideButton = (Button) findViewById(R.id.hide_popup_button);
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.setVisibility(View.VISIBLE);
                popup.startAnimation(animShow);
                // Disabling and hiding the show button keeps it from being pressed while the panel
                // is open.
                showButton.setEnabled(false);
                showButton.setVisibility(View.GONE);
                hideButton.setEnabled(true);
            }
        });

        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.startAnimation(animHide);
                showButton.setEnabled(true);
                hideButton.setEnabled(false);
                popup.setVisibility(View.GONE);
                showButton.setVisibility(View.VISIBLE);
            }
        });
        
        // The heading is fixed; the body is the description chosen by med.
        TextView locationName = (TextView) this.findViewById(R.id.location_name);
        TextView locationDescription = (TextView) this.findViewById(R.id.location_description);
        locationName.setText("About this Meditation");
        locationDescription.setText(info);
        
        
    }
	
	@Override
	protected void onResume() {
	    super.onResume();	    
	    // Only logs; playback is left as it is.
	    Log.i("Info", "Resume");
	}
		
	/**
	 * Finds the two buttons, creates the three players from the current mp3 and ogg, and wires the
	 * play button as a toggle.
	 */
	private void initControls() {
        playButton = (ImageButton)findViewById(R.id.imageButton1);
        resetButton = (ImageButton)findViewById(R.id.ImageButton01);
    	player = MediaPlayer.create(this.getBaseContext(), mp3);
    	backgroundPlayer = MediaPlayer.create(this.getBaseContext(), ogg);
    	backgroundPlayer1 = MediaPlayer.create(this.getBaseContext(), ogg);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Voice playing: pause it and the background. playeroff stays 1, so the next press
               // resumes the voice from where it paused and rebuilds the background through
               // loop().
               if(player.isPlaying())
               {
                  Log.i("Test","playing track");
                  player.pause();
                  
                  stoploop();

                  resetButton.setVisibility(View.GONE);
                  playButton.setImageResource(R.drawable.play1);
               }
                  
               else if (!backgroundPlayer.isPlaying() && !backgroundPlayer1.isPlaying()) {
               
                  // Nothing playing: start playback using the current slider levels.
                  Log.i("Test", "play");
                  
                  player.setVolume(voiceVolume, voiceVolume);
                  backgroundPlayer.setVolume(backgroundVolume, backgroundVolume);
                  backgroundPlayer1.setVolume(backgroundVolume, backgroundVolume);
                  
                  playButton.setImageResource(R.drawable.pause);
                  resetButton.setVisibility(View.VISIBLE);
                  
                  // Voice already finished: restart only the background loop.
                  if (playeroff == 0) {
                      loop();
                  }
                  if (playeroff == 1) {
                     player.start();
                     loop();
                  
                     // check for player end
                     player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                           // When the voice ends, its player is replaced with a fresh one for mp3,
                           // so a later play starts from the beginning.
                           player.release();
                           player = MediaPlayer.create(getBaseContext(), mp3);
                        
                           // A new Handler is made on each completion; onDestroy removes its
                           // pending work.
                           handler = new Handler();
        
                           Runnable r = new Runnable() {
                              // i counts fade steps and volume holds the current level. Both
                              // belong to this runnable, so each completion starts a new fade at
                              // step 1.
                              int i = 1;
                              float volume;
                              @Override
                              public void run() {
                                 // The fade starts from the background slider's current level and
                                 // multiplies it by 0.99 on each of 499 steps, 30 ms apart. That
                                 // takes about 15 s and ends near 0.0066 of the start, e.g. 0.5
                                 // falls to about 0.0033. Each step is posted on its own, so the
                                 // main thread is free between them.
                                 if (i == 1) {
                                    volume = backgroundSeekBar.getProgress() / 100f;
                                 }
                                 int length = 500;
                                 if (i++ < length) {
                                    if (backgroundPlayer != null) {
                                       volume = volume * 0.99f;
                                       backgroundPlayer.setVolume(volume, volume);
                                       backgroundPlayer1.setVolume(volume, volume);
                                    }
                                    handler.postDelayed(this, 30);
                                    return;
                                 }
                                 // After the last step, the background is paused, all three
                                 // players are replaced, and playeroff returns to 1, leaving the
                                 // screen as it is after a reset.
                                 playButton.setEnabled(true);
                                 playButton.setImageResource(R.drawable.play1);
                                 stoploop();
                                 playeroff = 1;                           
                                 resetButton.setVisibility(View.GONE);
                                 backgroundPlayer.release();
                                 backgroundPlayer1.release();
                                 player.release();
                                 backgroundPlayer = MediaPlayer.create(getBaseContext(), ogg);
                                 backgroundPlayer1 = MediaPlayer.create(getBaseContext(), ogg);
                                 player = MediaPlayer.create(getBaseContext(), mp3);
                          
                                 // The replacement pair gets the saved slider level, not the faded
                                 // one.
                                 backgroundPlayer.setVolume(backgroundVolume, backgroundVolume);
                                 backgroundPlayer1.setVolume(backgroundVolume, backgroundVolume);
                              }
                           };
                      
                           // With "5 min", duration is 300000, so the fade begins five minutes
                           // after the voice ends.
                           handler.postDelayed(r, duration); // fade out the background after the chosen time
                        }
                     });

                  }
               }
               else {
                  // Background alone playing after the voice ended: pause it and set playeroff to
                  // 0, so the next press resumes only the background.
                  Log.i("Test", "after end of track");
                  
                  playeroff = 0;
                  stoploop();
                  resetButton.setVisibility(View.GONE);
                  playButton.setImageResource(R.drawable.play1);
               }
            }                
 		});
	}
	

    /**
     * Stops playback before finishing. The voice-playing branch frees all three players, while the
     * background-only branch pauses and removes pending Handler work.
     */
    @Override
    public void onBackPressed()
    {
  	    if (player.isPlaying()) {
  	        player.pause();

  	        player.release();
  	        
  	        stoploop();
  	        
  	        backgroundPlayer.release();
  	        backgroundPlayer1.release();
        }
  	    else if (backgroundPlayer.isPlaying() || backgroundPlayer1.isPlaying()) {
  	    	stoploop();
    	    handler.removeCallbacksAndMessages(r);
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
  * Pauses whichever background player is currently playing.
  */
  	public void stoploop() {           
   		// In loop()'s chain one player plays at a time, so the first one found playing is paused;
   		// if neither plays, nothing happens.
   		if (backgroundPlayer.isPlaying()) {
   			backgroundPlayer.pause();
   		} 
   		else if (backgroundPlayer1.isPlaying()) {
   			backgroundPlayer1.pause();
   		}
  	}
  	
  	// Loops the background track by chaining two players into each other
  	public void loop() {
  		// Frees and replaces whatever background players were there before, so the volume is
  		// applied again here.
  		backgroundPlayer.release();
  		backgroundPlayer1.release();
  		backgroundPlayer = MediaPlayer.create(Med3.this, ogg);
		backgroundPlayer.setVolume(backgroundVolume, backgroundVolume);
		// The first player starts at once and the second is registered as its next player, so
		// playback passes to it when the first completes.
		backgroundPlayer.start();
		backgroundPlayer1 = MediaPlayer.create(Med3.this, ogg);
		backgroundPlayer.setNextMediaPlayer(backgroundPlayer1);
		backgroundPlayer1.setVolume(backgroundVolume, backgroundVolume);
				
		// When the first player completes, the second has taken over. The first is reset, loaded
		// again from ogg and prepared, then set as the second's next player. The second's listener
		// does the same with the roles swapped, so the pair alternates until paused or released.
		backgroundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		    @Override
		    public void onCompletion(MediaPlayer mediaPlayer) {
		        // Each pass opens the resource's descriptor and closes it once the player has its
		        // own copy.
		        backgroundPlayer.reset();
		        // reset() returns the player to its idle state, so it needs a data source and
		        // prepare() again before it can be chained; any exception is only printed.
		        try {
					AssetFileDescriptor afd = getResources().openRawResourceFd(ogg);
					mediaPlayer.setDataSource(afd.getFileDescriptor(),
					        afd.getStartOffset(),
					        afd.getLength());
											mediaPlayer.prepare();
					afd.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		        // Chaining back comes after prepare(), because a next player has to be prepared.
		        backgroundPlayer1.setNextMediaPlayer(backgroundPlayer);
		    }
		});
		
		// The same as the listener above, with the two players swapped.
		backgroundPlayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		    @Override
		    public void onCompletion(MediaPlayer mediaPlayer) {
		        backgroundPlayer1.reset();
		        try {
					AssetFileDescriptor afd = getResources().openRawResourceFd(ogg);
					mediaPlayer.setDataSource(afd.getFileDescriptor(),
					        afd.getStartOffset(),
					        afd.getLength());
											mediaPlayer.prepare();
					afd.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		        backgroundPlayer.setNextMediaPlayer(backgroundPlayer1);
		    }
		});
	
	}
	
    // volume slider on SeekBar
    private SeekBar.OnSeekBarChangeListener backgroundVolumeChange = new SeekBar.OnSeekBarChangeListener() {
    
		@Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 0..100 becomes a level 0..1 because index is a float, e.g. 35 gives 0.35;
            // with int division, 35 / 100 would be 0.
            float index = seekBar.getProgress();
            backgroundPlayer.setVolume(index / 100, index / 100);
            backgroundPlayer1.setVolume(index / 100, index / 100);
            
            // Save value
            backgroundVolume = index / 100;
            
            // commit() writes synchronously on each change; onCreate reads the same file and key
            // back.
            SharedPreferences pref = getApplicationContext().getSharedPreferences("MVolume", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            
            editor.putFloat("MVolume", backgroundVolume);
            
            editor.commit();
    
       }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
	};
		
    // voice slider on SeekBar
    private SeekBar.OnSeekBarChangeListener voiceVolumeChange = new SeekBar.OnSeekBarChangeListener() {
    
		@Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Uses the same scale as the background slider. Only the current voice player gets the
            // level; a replacement voice player gets it from voiceVolume when play is pressed.
            float index = seekBar.getProgress();
            player.setVolume(index / 100, index / 100);
            
            // Save value
            voiceVolume = index / 100;
            SharedPreferences pref = getApplicationContext().getSharedPreferences("VVolume", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putFloat("VVolume", voiceVolume);
            editor.commit();
       }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
	};

	/**
	 * Switches the background track. Running playback is stopped first, then ogg is set from the
	 * selected label and both background players are rebuilt.
	 */
	public class BackgroundSelectedListener implements AdapterView.OnItemSelectedListener {
	
	    @Override
	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	    	
	    	// Voice playing: pause it and the background; playeroff stays 1, so the next play
	    	// resumes the voice over the new track.
	    	if (player.isPlaying()) {
  	            player.pause();
  	            
  	            stoploop();
  	            
  	            backgroundPlayer.release();
  	            
                resetButton.setVisibility(View.GONE);
                playButton.setImageResource(R.drawable.play1);
	    	}
	    	// With only the background left after the voice, it stops as the play button stops it.
	    	else if (backgroundPlayer.isPlaying() || backgroundPlayer1.isPlaying()) {
	    	    playeroff = 0;
	    	    resetButton.setVisibility(View.GONE);
	    	    playButton.setImageResource(R.drawable.play1);
	    	}
	    	
	        // Labels are matched by exact text; "Brook" maps to R.raw.stream.
	        if (parent.getItemAtPosition(pos).toString().equals("Music 1")) {
	           ogg = R.raw.music1;
	           musicName = "Music 1";
	        }
    		if (parent.getItemAtPosition(pos).toString().equals("Music 2")) {
	           ogg = R.raw.music2;
	           musicName = "Music 2";
	        }
    		if (parent.getItemAtPosition(pos).toString().equals("Music 3")) {
	           ogg = R.raw.music3;
	           musicName = "Music 3";   
	        }
    		if (parent.getItemAtPosition(pos).toString().equals("Ocean")) {
	           ogg = R.raw.ocean;
	           musicName = "Ocean";
	        }
    		if (parent.getItemAtPosition(pos).toString().equals("Rain")) {
	           ogg = R.raw.rain;
	           musicName = "Rain";
	        }
	        if (parent.getItemAtPosition(pos).toString().equals("Brook")) {
	           ogg = R.raw.stream;
	           musicName = "Brook";       
	        }
	        if (parent.getItemAtPosition(pos).toString().equals("Surf")) {
	           ogg = R.raw.surf;
	           musicName = "Surf";
	        }
	        if (parent.getItemAtPosition(pos).toString().equals("Lake")) {
	           ogg = R.raw.lake;
	           musicName = "Lake";
	        }
            // Both players are always freed and recreated, even when the label matched nothing.
            backgroundPlayer.release();
            backgroundPlayer1.release();
            backgroundPlayer = MediaPlayer.create(getBaseContext(), ogg);
            backgroundPlayer1 = MediaPlayer.create(getBaseContext(), ogg);

	    }
	
	    @Override
   	    public void onNothingSelected(AdapterView<?> parent) {
    	            // Do nothing.
     	}
	}
	
	/**
	 * Maps the timer label to the delay before the fade, and an unmatched label keeps the previous
	 * duration. The delay is read when the voice completes, so a new choice affects only fades
	 * scheduled after it.
	 */
	public class TimerSelectedListener implements AdapterView.OnItemSelectedListener {
		
   	    @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	        if (parent.getItemAtPosition(pos).toString().equals("5 min")) {
	        	duration = (300) * 1000;    // 1000 milliseconds in a second
	        }
	        if (parent.getItemAtPosition(pos).toString().equals("10 min")) {
	        	duration = (600) * 1000;
	        }
	        if (parent.getItemAtPosition(pos).toString().equals("20 min")) {
	        	duration = (1200) * 1000;
	        }
	        if (parent.getItemAtPosition(pos).toString().equals("30 min")) {
	        	duration = (1800) * 1000;
	        }
	        if (parent.getItemAtPosition(pos).toString().equals("45 min")) {
	        	duration = (2700) * 1000;
	        }
	        if (parent.getItemAtPosition(pos).toString().equals("1 hour")) {
	        	duration = (3600) * 1000;
	        }
	        if (parent.getItemAtPosition(pos).toString().equals("none")) {
	        	// 30 ms, so the fade starts almost as soon as the voice ends.
	        	duration = 30;
	        }
	        if (parent.getItemAtPosition(pos).toString().equals("forever")) {
	        	// 250000 * 3600 = 900,000,000 ms, about 250 hours, which still fits in an int.
	        	duration = (250000) * 3600;
	        }
	    }
	
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing
		}
	
	}
}
