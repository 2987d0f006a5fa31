/*
 * Plays the three preset playlist screens against the test media engine, where each voice lasts
 * VOICE milliseconds. Sounds.pass advances the main looper through the voices, the background
 * music after them, and the fade that follows. A click on imageButton1 toggles play and pause, and
 * ImageButton01 resets; the tests read the screens' player fields, track and handleron directly.
 * Helpers hold the shared scenarios: a full run up to the fade, a reset after the voices, and a
 * paused and resumed last voice. Other tests check that replaced or left-over players end in the
 * END state and that slider values are saved and shown by the next screen.
 */
package com.allera.sleepeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.widget.SeekBar;

import java.util.function.IntSupplier;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PresetPlaylistTest {

	@Before
	public void setUp() {
		Sounds.install();
	}

	@Test
	public void playlist2PlaysItsVoicesInTurnOverTheBackground() {
		Playlist2 p = Robolectric.buildActivity(Playlist2.class).setup().get();
		p.findViewById(R.id.imageButton1).performClick();
		assertTrue(p.player.isPlaying());
		assertEquals(R.raw.bed, Sounds.source(p.player));
		assertTrue(p.backgroundPlayer.isPlaying());
		assertEquals(R.raw.music1, Sounds.source(p.backgroundPlayer));

		// Passing exactly one voice length lets the first voice complete and hand over to playerb,
		// while the background keeps playing across the change.
		Sounds.pass(Sounds.VOICE);
		assertTrue(p.playerb.isPlaying());
		assertEquals(R.raw.affirm, Sounds.source(p.playerb));

		// Half a voice in, the second click pauses both players. The position must be above zero
		// and stay unchanged after the third click, which resumes the voice rather than restarting
		// it.
		Sounds.pass(Sounds.VOICE / 2);
		p.findViewById(R.id.imageButton1).performClick();
		assertFalse(p.playerb.isPlaying());
		assertFalse(p.backgroundPlayer.isPlaying());
		int pausedAt = p.playerb.getCurrentPosition();
		assertTrue(pausedAt > 0);
		p.findViewById(R.id.imageButton1).performClick();
		assertTrue(p.playerb.isPlaying());
		assertEquals(pausedAt, p.playerb.getCurrentPosition());

		Sounds.pass(Sounds.VOICE / 2);
		assertTrue(p.playerc.isPlaying());
		assertEquals(R.raw.auto, Sounds.source(p.playerc));
		// Once all three voices are done, track has moved past the last voice to 4 and handleron
		// is 1, while the music keeps playing.
		Sounds.pass(Sounds.VOICE);
		assertEquals(4, p.track);
		assertEquals(1, p.handleron);
		assertTrue(p.backgroundPlayer.isPlaying());
	}

	@Test
	public void resetBringsTheNextPlayBackToTheFirstVoice() {
		Playlist2 p = Robolectric.buildActivity(Playlist2.class).setup().get();
		p.findViewById(R.id.imageButton1).performClick();
		// Waiting one voice length plus a second puts playback inside the second voice, so the
		// reset has playerb to stop.
		Sounds.pass(Sounds.VOICE + 1000);
		assertTrue(p.playerb.isPlaying());

		p.findViewById(R.id.ImageButton01).performClick();
		assertFalse(p.playerb.isPlaying());
		assertFalse(p.backgroundPlayer.isPlaying());
		// After the reset, play starts again from player with the bed voice, not from where
		// playerb stopped.
		p.findViewById(R.id.imageButton1).performClick();
		assertTrue(p.player.isPlaying());
		assertEquals(R.raw.bed, Sounds.source(p.player));
		assertFalse(p.playerb.isPlaying());
	}

	/**
	 * Playlist1 reaches track 4 after two voice lengths, so it has two voices. Playlist3 plays its
	 * music through musicPlayer rather than backgroundPlayer and needs three voice lengths.
	 */
	@Test
	public void playlist1And3PlayTheirOwnSoundsToTheFade() {
		Playlist1 one = Robolectric.buildActivity(Playlist1.class).setup().get();
		one.findViewById(R.id.imageButton1).performClick();
		assertEquals(R.raw.belly, Sounds.source(one.player));
		assertEquals(R.raw.rain, Sounds.source(one.backgroundPlayer));
		Sounds.pass(Sounds.VOICE);
		assertEquals(R.raw.sleep, Sounds.source(one.playerb));
		Sounds.pass(Sounds.VOICE);
		assertEquals(4, one.track);
		assertEquals(1, one.handleron);

		Playlist3 three = Robolectric.buildActivity(Playlist3.class).setup().get();
		three.findViewById(R.id.imageButton1).performClick();
		assertEquals(R.raw.put, Sounds.source(three.player));
		assertTrue(three.musicPlayer.isPlaying());
		assertEquals(R.raw.music3, Sounds.source(three.musicPlayer));
		Sounds.pass(Sounds.VOICE);
		assertEquals(R.raw.affirm, Sounds.source(three.playerb));
		Sounds.pass(Sounds.VOICE);
		assertEquals(R.raw.darkness, Sounds.source(three.playerc));
		Sounds.pass(Sounds.VOICE);
		assertEquals(4, three.track);
		assertEquals(1, three.handleron);
	}

	private static void press(Activity a, int button) {
		a.findViewById(button).performClick();
	}

	/** Plays all the voices and the 30 minutes after them, then checks that the fade steps. */
	private static MediaPlayer fadesStepByStep(Activity a, int voices, Supplier<MediaPlayer> music) {
		press(a, R.id.imageButton1);
		// The wait covers every voice, 1800000 ms (30 minutes) of music, and 30 ms more to reach
		// the first fade step. For two voices this is 2 × 60000 + 1800000 + 30 = 1920030 ms.
		Sounds.pass(voices * Sounds.VOICE + 1800000 + 30);
		MediaPlayer fading = music.get();
		// one fade step a post: the main thread is free again and the music still plays
		assertTrue(fading.isPlaying());
		// Another 15000 ms lets the remaining fade steps run until the music stops.
		Sounds.pass(15000);
		assertFalse(fading.isPlaying());
		return fading;
	}

	@Test
	public void eachPresetFadesStepByStepAndKeepsTheMusicSlider() {
		Playlist1 one = Robolectric.buildActivity(Playlist1.class).setup().get();
		((SeekBar) one.findViewById(R.id.seekBar2)).setProgress(70);
		assertTrue(Sounds.released(fadesStepByStep(one, 2, () -> one.backgroundPlayer)));
		assertEquals(0.7f, one.backgroundVolume, 0.001f);
		press(one, R.id.imageButton1);
		assertEquals(0.7f, shadowOf(one.backgroundPlayer).getLeftVolume(), 0.001f);

		Playlist2 two = Robolectric.buildActivity(Playlist2.class).setup().get();
		// Playlist2 and Playlist3 have three voices each, so their fade begins 3 × 60000 + 1800000
		// + 30 = 1980030 ms after play.
		fadesStepByStep(two, 3, () -> two.backgroundPlayer);
		Playlist3 three = Robolectric.buildActivity(Playlist3.class).setup().get();
		fadesStepByStep(three, 3, () -> three.musicPlayer);
	}

	/** Resets while only the music plays after the voices; the next play starts the first voice. */
	private static void resetAfterTheVoices(Activity a, int voices, Supplier<MediaPlayer> first, int sound) {
		press(a, R.id.imageButton1);
		// After exactly the total voice time only the music plays. Reset followed by play must
		// then start the first voice, which each caller names by its player supplier and sound
		// resource.
		Sounds.pass(voices * Sounds.VOICE);
		press(a, R.id.ImageButton01);
		press(a, R.id.imageButton1);
		assertTrue(first.get().isPlaying());
		assertEquals(sound, Sounds.source(first.get()));
	}

	@Test
	public void resetDuringTheMusicAfterTheVoicesStartsTheFirstVoiceAgain() {
		Playlist1 one = Robolectric.buildActivity(Playlist1.class).setup().get();
		resetAfterTheVoices(one, 2, () -> one.player, R.raw.belly);
		Playlist3 three = Robolectric.buildActivity(Playlist3.class).setup().get();
		resetAfterTheVoices(three, 3, () -> three.player, R.raw.put);
	}

	/** Pauses and resumes the third voice and lets it end; pause then drops the fade for good. */
	private static void resumeTheLastVoice(Activity a, IntSupplier track, Supplier<MediaPlayer> last) {
		press(a, R.id.imageButton1);
		// 2.5 voice lengths puts playback halfway through the third voice. It is paused, resumed
		// and allowed to end, which sets track to 4. Two more clicks after that must leave playerc
		// stopped.
		Sounds.pass(2 * Sounds.VOICE + Sounds.VOICE / 2);
		press(a, R.id.imageButton1);
		press(a, R.id.imageButton1);
		Sounds.pass(Sounds.VOICE / 2);
		assertEquals(4, track.getAsInt());
		press(a, R.id.imageButton1);
		press(a, R.id.imageButton1);
		assertFalse(last.get().isPlaying());
	}

	@Test
	public void aResumedLastVoiceLetsPauseDropTheFade() {
		Playlist2 two = Robolectric.buildActivity(Playlist2.class).setup().get();
		resumeTheLastVoice(two, () -> two.track, () -> two.playerc);
		Playlist3 three = Robolectric.buildActivity(Playlist3.class).setup().get();
		resumeTheLastVoice(three, () -> three.track, () -> three.playerc);
	}

	@Test
	public void backDuringTheMusicAfterTheVoicesDropsTheFade() {
		Playlist1 one = Robolectric.buildActivity(Playlist1.class).setup().get();
		press(one, R.id.imageButton1);
		Sounds.pass(2 * Sounds.VOICE);
		// Back is pressed while only music remains. After 30 minutes and 20 s more, assertSame
		// shows the field still holds the same player, so nothing after back replaced it.
		one.onBackPressed();
		MediaPlayer music = one.backgroundPlayer;
		Sounds.pass(1800000 + 20000);
		assertSame(music, one.backgroundPlayer);
	}

	@Test
	public void playersAreFreedWhenReplacedAndWhenTheScreenGoes() {
		ActivityController<Playlist1> controller = Robolectric.buildActivity(Playlist1.class).setup();
		Playlist1 one = controller.get();
		// Each play click replaces both background players; the players read before a click must
		// be in the END state after it.
		MediaPlayer first = one.backgroundPlayer, second = one.backgroundPlayer1;
		press(one, R.id.imageButton1);
		assertTrue(Sounds.released(first) && Sounds.released(second));
		first = one.backgroundPlayer;
		second = one.backgroundPlayer1;
		press(one, R.id.imageButton1);
		assertTrue(Sounds.released(first) && Sounds.released(second));
		MediaPlayer voice = one.player;
		one.onBackPressed();
		// Pausing, stopping and destroying the screen after back must release the voice players
		// and both background players.
		controller.pause().stop().destroy();
		assertTrue(Sounds.released(voice) && Sounds.released(one.playerb));
		assertTrue(Sounds.released(one.backgroundPlayer) && Sounds.released(one.backgroundPlayer1));

		Playlist2 two = Robolectric.buildActivity(Playlist2.class).setup().get();
		first = two.backgroundPlayer;
		press(two, R.id.imageButton1);
		assertTrue(Sounds.released(first));
		first = two.backgroundPlayer;
		second = two.backgroundPlayer1;
		press(two, R.id.imageButton1);
		assertTrue(Sounds.released(first) && Sounds.released(second));

		ActivityController<Playlist3> controller3 = Robolectric.buildActivity(Playlist3.class).setup();
		Playlist3 three = controller3.get();
		press(three, R.id.imageButton1);
		three.onBackPressed();
		controller3.pause().stop().destroy();
		assertTrue(Sounds.released(three.player) && Sounds.released(three.musicPlayer));
		assertTrue(Sounds.released(three.playerb) && Sounds.released(three.playerc));
	}

	@Test
	public void slidersAreStoredAndShownOnTheNextPlaylist() {
		Playlist1 one = Robolectric.buildActivity(Playlist1.class).setup().get();
		((SeekBar) one.findViewById(R.id.seekBar1)).setProgress(30);
		((SeekBar) one.findViewById(R.id.seekBar2)).setProgress(70);
		// Progress is stored as a fraction of 100, in preference files whose names match their
		// keys. A later Playlist3 shows the same progress, so the values are shared across the
		// presets.
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(0.3f, app.getSharedPreferences("VVolume", 0).getFloat("VVolume", 0), 0.001f);
		assertEquals(0.7f, app.getSharedPreferences("MVolume", 0).getFloat("MVolume", 0), 0.001f);

		Playlist3 three = Robolectric.buildActivity(Playlist3.class).setup().get();
		assertEquals(30, ((SeekBar) three.findViewById(R.id.seekBar1)).getProgress());
		assertEquals(70, ((SeekBar) three.findViewById(R.id.seekBar2)).getProgress());
	}
}
