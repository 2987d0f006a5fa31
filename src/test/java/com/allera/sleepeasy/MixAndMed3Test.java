/*
 * Drives Mix and Med3 under Robolectric. Each test picks spinner positions, moves sliders, taps
 * imageButton1 and lets time pass with Sounds.pass. It then checks which raw resource each
 * MediaPlayer holds, whether it plays, its volume, what the play button shows and what was stored.
 * choose follows each selection with Sounds.pass(0), so the selection has taken effect before the
 * next step. shown gives the resource id a view's drawable was made from, which tells the play
 * icon from the pause icon.
 */
package com.allera.sleepeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MixAndMed3Test {

	@Before
	public void setUp() {
		Sounds.install();
	}

	private static void choose(android.app.Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		Sounds.pass(0);
	}

	private static int shown(android.app.Activity a, int button) {
		return shadowOf(((ImageView) a.findViewById(button)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void mixPlaysTheChosenSoundsAndFadesWithTheTimer() {
		Mix mix = Robolectric.buildActivity(Mix.class).setup().get();
		choose(mix, R.id.spinner3, 1);
		choose(mix, R.id.spinner1, 1);
		mix.findViewById(R.id.imageButton1).performClick();
		assertTrue(mix.player.isPlaying());
		assertEquals(R.raw.music2, Sounds.source(mix.player));
		assertTrue(mix.backgroundPlayer.isPlaying());
		assertEquals(R.raw.rain, Sounds.source(mix.backgroundPlayer));
		// While playing, the button shows the pause drawable.
		assertEquals(R.drawable.pause, shown(mix, R.id.imageButton1));

		mix.findViewById(R.id.imageButton1).performClick();
		assertFalse(mix.player.isPlaying());
		assertFalse(mix.backgroundPlayer.isPlaying());
		// Timer position 6 adds no wait: 30 ms after play, the fade has already lowered the
		// foreground below its slider's 0.9.
		choose(mix, R.id.spinner2, 6);
		((SeekBar) mix.findViewById(R.id.seekBar1)).setProgress(90);
		((SeekBar) mix.findViewById(R.id.seekBar2)).setProgress(10);
		// Sliders at 90 and 10 give volumes of .9 and .1.
		mix.findViewById(R.id.imageButton1).performClick();
		MediaPlayer foreground = mix.player;
		MediaPlayer background = mix.backgroundPlayer;
		assertTrue(foreground.isPlaying());
		Sounds.pass(30);
		// one fade step a post: the main thread is free again and the sounds still play
		assertTrue(foreground.isPlaying());
		assertTrue(shadowOf(foreground).getLeftVolume() < .9f);
		Sounds.pass(15000);
		assertFalse(foreground.isPlaying());
		assertFalse(background.isPlaying());
		// each player fades from its own slider's level
		double last = Math.pow(.99, 499);
		assertEquals(.9 * last, shadowOf(foreground).getLeftVolume(), 1e-4);
		assertEquals(.1 * last, shadowOf(background).getLeftVolume(), 1e-4);
		assertFalse(mix.player.isPlaying());
		// When the fade ends, the button is back to play1.
		assertEquals(R.drawable.play1, shown(mix, R.id.imageButton1));
	}

	@Test
	public void mixPauseReachesTheSecondBackgroundPlayerAndANewChoiceDropsTheOldTimer() {
		Mix mix = Robolectric.buildActivity(Mix.class).setup().get();
		// Timer position 7 uses a pair of background players; after an hour the first has stopped.
		choose(mix, R.id.spinner2, 7);
		mix.findViewById(R.id.imageButton1).performClick();
		Sounds.pass(3600000);
		assertFalse(mix.backgroundPlayer.isPlaying());
		// the device hands the background on to the second player of the pair
		mix.backgroundPlayer1.start();
		mix.findViewById(R.id.imageButton1).performClick();
		assertFalse(mix.backgroundPlayer1.isPlaying());

		choose(mix, R.id.spinner2, 0);
		mix.findViewById(R.id.imageButton1).performClick();
		// Worked number: the first start's timer ends at 300 s plus a 15 s fade, and the second
		// start's at 120 s + 300 s = 420 s. Since 120 s + 200 s = 320 s lies between, only the old
		// timer could have stopped the sound.
		Sounds.pass(120000);
		choose(mix, R.id.spinner1, 2);
		mix.findViewById(R.id.imageButton1).performClick();
		// past the first start's five minutes and a fade, short of the second start's
		Sounds.pass(200000);
		assertTrue(mix.player.isPlaying());
		assertEquals(R.raw.music3, Sounds.source(mix.player));
	}

	@Test
	public void mixAboutPanelShowsAndHides() {
		Mix mix = Robolectric.buildActivity(Mix.class).setup().get();
		View panel = mix.findViewById(R.id.popup_window);
		// The About panel is a TransparentPanel and starts hidden.
		assertTrue(panel instanceof TransparentPanel);
		assertEquals(View.GONE, panel.getVisibility());
		mix.findViewById(R.id.button1).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("About this Page", ((TextView) mix.findViewById(R.id.location_name)).getText().toString());
		mix.findViewById(R.id.hide_popup_button).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		// button1 must be visible after the panel hides.
		assertEquals(View.VISIBLE, mix.findViewById(R.id.button1).getVisibility());
	}

	@Test
	public void med3PlaysTheChosenMeditationAndFadesAfterTheTimer() {
		Med3 med = Robolectric.buildActivity(Med3.class, new Intent().putExtra("med", "4")).setup().get();
		// med "4" selects Belly Breathing: its title, picture, description and voice track.
		assertEquals("Belly Breathing   (5:36)", med.getTitle().toString());
		assertEquals(R.drawable.shootingstar, shown(med, R.id.imageView1));
		assertTrue(((TextView) med.findViewById(R.id.location_description)).getText().toString()
				.startsWith("Guide to the practice of belly breathing"));
		assertEquals(R.raw.belly, Sounds.source(med.player));

		// Two choices in a row: the background follows the last one, position 3, ocean, and keeps
		// it once play starts.
		choose(med, R.id.spinner1, 4);
		choose(med, R.id.spinner1, 3);
		assertEquals(R.raw.ocean, Sounds.source(med.backgroundPlayer));
		// Timer position 1 waits ten minutes after the voice: the next main-looper task is due
		// 600000 ms after it ends.
		choose(med, R.id.spinner2, 1);
		med.findViewById(R.id.imageButton1).performClick();
		assertTrue(med.player.isPlaying());
		assertTrue(med.backgroundPlayer.isPlaying());
		assertEquals(R.raw.ocean, Sounds.source(med.backgroundPlayer));

		Sounds.pass(Sounds.VOICE);
		assertFalse(med.player.isPlaying());
		assertTrue(med.backgroundPlayer.isPlaying());
		assertEquals(SystemClock.uptimeMillis() + 600000,
				shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
		MediaPlayer background = med.backgroundPlayer;
		// 600030 ms is the ten minutes plus 30 ms for the fade to begin.
		Sounds.pass(600030);
		// one fade step a post: the main thread is free again and the background still plays
		assertTrue(background.isPlaying());
		Sounds.pass(15000);
		assertFalse(background.isPlaying());
		assertEquals(R.drawable.play1, shown(med, R.id.imageButton1));
	}

	@Test
	public void med3BackgroundChoiceAfterTheVoiceStopsTheOldBackground() {
		Med3 med = Robolectric.buildActivity(Med3.class, new Intent().putExtra("med", "2")).setup().get();
		med.findViewById(R.id.imageButton1).performClick();
		Sounds.pass(Sounds.VOICE);
		MediaPlayer old = med.backgroundPlayer;
		assertTrue(old.isPlaying());
		// Choosing a background once the voice has ended stops the old one and puts the button
		// back to play; the next tap starts only the new background, rain, and the voice does not
		// replay.
		choose(med, R.id.spinner1, 4);
		assertFalse(old.isPlaying());
		assertEquals(R.drawable.play1, shown(med, R.id.imageButton1));
		med.findViewById(R.id.imageButton1).performClick();
		assertTrue(med.backgroundPlayer.isPlaying());
		assertEquals(R.raw.rain, Sounds.source(med.backgroundPlayer));
		assertFalse(med.player.isPlaying());
	}

	@Test
	public void med3SlidersAreStoredAndShownOnTheNextMeditation() {
		// Sliders at 20 and 90 are stored as .2 and .9 in the "VVolume" and "MVolume" preference
		// files, one key each.
		Med3 med = Robolectric.buildActivity(Med3.class, new Intent().putExtra("med", "1")).setup().get();
		((SeekBar) med.findViewById(R.id.seekBar1)).setProgress(20);
		((SeekBar) med.findViewById(R.id.seekBar2)).setProgress(90);
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(0.2f, app.getSharedPreferences("VVolume", 0).getFloat("VVolume", 0), 0.001f);
		assertEquals(0.9f, app.getSharedPreferences("MVolume", 0).getFloat("MVolume", 0), 0.001f);

		// A new Med3 for meditation 9 reads them back into its sliders.
		med = Robolectric.buildActivity(Med3.class, new Intent().putExtra("med", "9")).setup().get();
		assertEquals(20, ((SeekBar) med.findViewById(R.id.seekBar1)).getProgress());
		assertEquals(90, ((SeekBar) med.findViewById(R.id.seekBar2)).getProgress());
		assertEquals(R.raw.weehours, Sounds.source(med.player));
	}
}
