/*
 * Drives SelectMusic and CustomPlaylist under Robolectric. setUp calls Sounds.install and opens a
 * ShowsDbAdapter on the test application. Each test then stores a playlist row, builds the screen
 * with setup, clicks buttons, picks spinner positions, runs lifecycle steps and lets time pass
 * with Sounds.pass. It then checks which MediaPlayer plays which raw resource, which players were
 * released, the texts shown and the next activity started. The track constants copy ImageData's
 * titles, padding included.
 */
package com.allera.sleepeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Environment;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CustomPlaylistTest {
	static final String PUT = "Put Away the Day     (2:40)";
	static final String BELLY = "Belly Breathing      (5:36)";
	static final String DARKNESS = "Darkness Meditation (10:10)";
	static final String BED = "Relax into Bed       (3:12)";
	ShowsDbAdapter db;

	@Before
	public void setUp() {
		Sounds.install();
		db = new ShowsDbAdapter(RuntimeEnvironment.getApplication()).open();
	}

	private CustomPlaylist open(String title) {
		return start(title).get();
	}

	private ActivityController<CustomPlaylist> start(String title) {
		// Builds the screen with the title in both extras, as ShowDetails' play button sends it,
		// and runs it up to resumed.
		Intent intent = new Intent().putExtra("test", title).putExtra("music", title);
		return Robolectric.buildActivity(CustomPlaylist.class, intent).setup();
	}

	private static void tap(SelectMusic select, String sound) {
		RadioGroup sounds = (RadioGroup) select.findViewById(R.id.radioGroup1);
		// Clicks each radio button whose label equals sound; with no such label nothing happens
		// and the asserts that follow fail.
		for (int i = 0; i < sounds.getChildCount(); i++) {
			if (((TextView) sounds.getChildAt(i)).getText().toString().equals(sound)) {
				sounds.getChildAt(i).performClick();
			}
		}
	}

	private static String text(CustomPlaylist p, int id) {
		return ((TextView) p.findViewById(id)).getText().toString();
	}

	@Test
	public void selectMusicStoresAndPlaysTheChosenSound() {
		db.createShow("Night", "Rain", PUT);
		SelectMusic select = Robolectric.buildActivity(SelectMusic.class,
				new Intent().putExtra("title", "Night")).setup().get();
		assertEquals(8, ((RadioGroup) select.findViewById(R.id.radioGroup1)).getChildCount());
		tap(select, "Brook");
		Cursor row = db.fetchShow("Night");
		assertEquals("Brook", row.getString(row.getColumnIndex("music")));
		assertEquals(PUT, row.getString(row.getColumnIndex("pics")));
		assertTrue(select.musicPlayer.isPlaying());
		// A background sound chosen here is played from a file under sleepmp3 on external storage,
		// not from a raw resource.
		assertEquals(DataSource.toDataSource(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/sleepmp3/stream.ogg"), shadowOf(select.musicPlayer).getDataSource());

		select.findViewById(R.id.button1).performClick();
		assertTrue(select.isFinishing());
	}

	@Test
	public void selectMusicFreesEachTrackItReplaces() {
		db.createShow("Night", "Rain", PUT);
		ActivityController<SelectMusic> screen = Robolectric.buildActivity(SelectMusic.class,
				new Intent().putExtra("title", "Night")).setup();
		SelectMusic select = screen.get();
		tap(select, "Brook");
		MediaPlayer brook = select.musicPlayer;
		tap(select, "Lake");
		// Choosing Lake must release the Brook player it replaces.
		assertTrue(Sounds.released(brook));
		// like a device's, this player refuses calls once it is released
		shadowOf(select.musicPlayer).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
		Sounds.pass(3600000);
		// An hour later the screen goes to the background and back; a fresh tap must still start a
		// playing sound.
		screen.pause().stop().restart().start().resume();
		tap(select, "Rain");
		assertTrue(select.musicPlayer.isPlaying());
	}

	@Test
	public void showsThePlaylistAndItsTimeForTheTimerChosen() {
		db.createShow("Night", "Rain", PUT + ", " + BELLY + ", " + DARKNESS);
		CustomPlaylist p = open("Night");
		assertEquals("Night", text(p, R.id.textView5));
		assertEquals("Background Sound:  Rain", text(p, R.id.textView2));
		assertEquals(PUT, text(p, R.id.TextView1));
		assertEquals(BELLY, text(p, R.id.TextView2));
		assertEquals(DARKNESS, text(p, R.id.TextView3));
		assertEquals("", text(p, R.id.TextView4));
		// Worked number: 2:40 + 5:36 + 10:10 = 18:26 of tracks, and the default timer adds five
		// minutes, giving 23:26.
		assertEquals("Plays for:  23:26", text(p, R.id.textView100));

		((Spinner) p.findViewById(R.id.spinner1)).setSelection(6);
		// Sounds.pass(0) lets the spinner's selection take effect before the text is read;
		// position 6 shows the tracks alone, adding no wait.
		Sounds.pass(0);
		assertEquals("Plays for:  18:26", text(p, R.id.textView100));
	}

	@Test
	public void playsTheTracksInTurnAndResetStartsAgainFromTheFirst() {
		db.createShow("Night", "Rain", PUT + ", " + BELLY + ", " + DARKNESS);
		CustomPlaylist p = open("Night");
		p.findViewById(R.id.imageButton1).performClick();
		assertTrue(p.player.isPlaying());
		assertEquals(R.raw.put, Sounds.source(p.player));
		assertTrue(p.backgroundPlayer.isPlaying());
		assertEquals(R.raw.rain, Sounds.source(p.backgroundPlayer));

		// Pausing halfway into the first track stops both players, and the next tap resumes at the
		// same position; after the other half playerb plays, so VOICE stands as each track's
		// length.
		Sounds.pass(Sounds.VOICE / 2);
		p.findViewById(R.id.imageButton1).performClick();
		assertFalse(p.player.isPlaying());
		assertFalse(p.backgroundPlayer.isPlaying());
		int pausedAt = p.player.getCurrentPosition();
		p.findViewById(R.id.imageButton1).performClick();
		assertTrue(p.player.isPlaying());
		assertEquals(pausedAt, p.player.getCurrentPosition());

		Sounds.pass(Sounds.VOICE / 2);
		assertTrue(p.playerb.isPlaying());
		assertEquals(R.raw.belly, Sounds.source(p.playerb));
		Sounds.pass(Sounds.VOICE);
		assertTrue(p.playerc.isPlaying());
		assertEquals(R.raw.darkness, Sounds.source(p.playerc));
		// ImageButton01 resets: the running track stops and the next play starts over from the
		// first track.
		p.findViewById(R.id.ImageButton01).performClick();
		assertFalse(p.playerc.isPlaying());
		p.findViewById(R.id.imageButton1).performClick();
		assertTrue(p.player.isPlaying());
		assertEquals(R.raw.put, Sounds.source(p.player));

		// Three track lengths on, the last track has ended and the background plays on through the
		// timer's wait.
		Sounds.pass(3 * Sounds.VOICE);
		assertFalse(p.playerc.isPlaying());
		assertEquals(1, p.handleron);
		MediaPlayer music = p.backgroundPlayer;
		assertTrue(music.isPlaying());
		// 300000 ms is the five minutes of the default timer; the 30 ms beyond it let the fade
		// start.
		Sounds.pass(300000 + 30);
		// one fade step a post: the main thread is free again and the background still plays
		assertTrue(music.isPlaying());
		// Fifteen more seconds and the fade has stopped the background.
		Sounds.pass(15000);
		assertFalse(music.isPlaying());
	}

	@Test
	public void resetOrBackDuringTheWaitAfterTheLastTrack() {
		db.createShow("Night", "Rain", PUT);
		CustomPlaylist p = open("Night");
		p.findViewById(R.id.imageButton1).performClick();
		Sounds.pass(Sounds.VOICE);
		p.findViewById(R.id.ImageButton01).performClick();
		p.findViewById(R.id.imageButton1).performClick();
		assertTrue(p.player.isPlaying());
		assertEquals(R.raw.put, Sounds.source(p.player));

		Sounds.pass(Sounds.VOICE);
		// Back is pressed during the wait after the last track; 20 s past the five minutes the
		// same background player is still in the field, so nothing replaced it.
		p.onBackPressed();
		MediaPlayer music = p.backgroundPlayer;
		Sounds.pass(300000 + 20000);
		assertSame(music, p.backgroundPlayer);
	}

	@Test
	public void theBackgroundPairIsReachedAndFreed() {
		db.createShow("Night", "Rain", PUT);
		ActivityController<CustomPlaylist> screen = start("Night");
		CustomPlaylist p = screen.get();
		((Spinner) p.findViewById(R.id.spinner1)).setSelection(7);
		Sounds.pass(0);
		// Position 7 gives the background a pair of players; starting play must release the two
		// prepared on selection.
		MediaPlayer first = p.backgroundPlayer, second = p.backgroundPlayer1;
		p.findViewById(R.id.imageButton1).performClick();
		assertTrue(Sounds.released(first) && Sounds.released(second));

		// the screen goes off and on again during the session; pause still stops the background
		MediaPlayer music = p.backgroundPlayer;
		screen.pause().resume();
		p.findViewById(R.id.imageButton1).performClick();
		assertFalse(music.isPlaying());

		p.findViewById(R.id.imageButton1).performClick();
		Sounds.pass(3600000);
		// the device hands the background on to the second player of the pair
		p.backgroundPlayer1.start();
		// button1, the edit button in the last test, must also stop the second player of the pair.
		p.findViewById(R.id.button1).performClick();
		assertFalse(p.backgroundPlayer1.isPlaying());
		// Destroying the screen must release all four players.
		screen.pause().stop().destroy();
		assertTrue(Sounds.released(p.player) && Sounds.released(p.playerb));
		assertTrue(Sounds.released(p.backgroundPlayer) && Sounds.released(p.backgroundPlayer1));
	}

	@Test
	public void pauseDuringTheFourthTrackResumesIt() {
		db.createShow("Night", "Rain", PUT + ", " + BELLY + ", " + DARKNESS + ", " + BED);
		CustomPlaylist p = open("Night");
		p.findViewById(R.id.imageButton1).performClick();
		// One second into the fourth track, three track lengths after play.
		Sounds.pass(3 * Sounds.VOICE + 1000);
		assertTrue(p.playerd.isPlaying());
		assertEquals(R.raw.bed, Sounds.source(p.playerd));

		p.findViewById(R.id.imageButton1).performClick();
		// Pause and play again must resume playerd, not restart the track before it.
		p.findViewById(R.id.imageButton1).performClick();
		assertTrue(p.playerd.isPlaying());
		assertFalse(p.playerc.isPlaying());
	}

	@Test
	public void editOpensTheDetailsAndSaveThePlaylists() {
		db.createShow("Night", "Rain", PUT + ", " + BELLY + ", " + DARKNESS);
		CustomPlaylist p = open("Night");
		p.findViewById(R.id.button1).performClick();
		Intent edit = shadowOf(p).getNextStartedActivity();
		assertEquals(ShowDetails.class.getName(), edit.getComponent().getClassName());
		assertEquals("Night", edit.getStringExtra("title"));
		assertEquals("edit", edit.getStringExtra("purpose"));
		// count carries the number of tracks, as text.
		assertEquals("3", edit.getStringExtra("count"));

		p = open("Night");
		// button2 goes to Playlists and finishes this screen.
		p.findViewById(R.id.button2).performClick();
		assertEquals(Playlists.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		assertTrue(p.isFinishing());
	}
}
