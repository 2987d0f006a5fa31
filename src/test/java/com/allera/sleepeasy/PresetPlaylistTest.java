package com.allera.sleepeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

		Sounds.pass(Sounds.VOICE);
		assertTrue(p.playerb.isPlaying());
		assertEquals(R.raw.affirm, Sounds.source(p.playerb));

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
		Sounds.pass(Sounds.VOICE);
		assertEquals(4, p.track);
		assertEquals(1, p.handleron);
		assertTrue(p.backgroundPlayer.isPlaying());
	}

	@Test
	public void resetBringsTheNextPlayBackToTheFirstVoice() {
		Playlist2 p = Robolectric.buildActivity(Playlist2.class).setup().get();
		p.findViewById(R.id.imageButton1).performClick();
		Sounds.pass(Sounds.VOICE + 1000);
		assertTrue(p.playerb.isPlaying());

		p.findViewById(R.id.ImageButton01).performClick();
		assertFalse(p.playerb.isPlaying());
		assertFalse(p.backgroundPlayer.isPlaying());
		p.findViewById(R.id.imageButton1).performClick();
		assertTrue(p.player.isPlaying());
		assertEquals(R.raw.bed, Sounds.source(p.player));
		assertFalse(p.playerb.isPlaying());
	}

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
		assertTrue(three.player2.isPlaying());
		assertEquals(R.raw.music3, Sounds.source(three.player2));
		Sounds.pass(Sounds.VOICE);
		assertEquals(R.raw.affirm, Sounds.source(three.playerb));
		Sounds.pass(Sounds.VOICE);
		assertEquals(R.raw.darkness, Sounds.source(three.playerc));
		Sounds.pass(Sounds.VOICE);
		assertEquals(4, three.track);
		assertEquals(1, three.handleron);
	}

	@Test
	public void slidersAreStoredAndShownOnTheNextPlaylist() {
		Playlist1 one = Robolectric.buildActivity(Playlist1.class).setup().get();
		((SeekBar) one.findViewById(R.id.seekBar1)).setProgress(30);
		((SeekBar) one.findViewById(R.id.seekBar2)).setProgress(70);
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(0.3f, app.getSharedPreferences("VVolume", 0).getFloat("VVolume", 0), 0.001f);
		assertEquals(0.7f, app.getSharedPreferences("MVolume", 0).getFloat("MVolume", 0), 0.001f);

		Playlist3 three = Robolectric.buildActivity(Playlist3.class).setup().get();
		assertEquals(30, ((SeekBar) three.findViewById(R.id.seekBar1)).getProgress());
		assertEquals(70, ((SeekBar) three.findViewById(R.id.seekBar2)).getProgress());
	}
}
