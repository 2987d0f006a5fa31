/*
 * Runs the custom playlist flow across its screens. Name creates a playlist and starts
 * ShowDetails, which opens EditImages for the tracks and SelectMusic for the background;
 * CustomPlaylist then plays the result, and MandalaShow reads the stored row back. Screens are
 * chained by taking the intent a click started and building the next activity from it. ShowDetails
 * is paused and resumed so it reloads the row after another screen has changed it. Other tests
 * cover rename through an activity result, the delete dialog, the six-track limit in EditImages
 * and when a MandalaShow counts as valid.
 */
package com.allera.sleepeasy;

import static com.allera.sleepeasy.CustomPlaylistTest.BELLY;
import static com.allera.sleepeasy.CustomPlaylistTest.DARKNESS;
import static com.allera.sleepeasy.CustomPlaylistTest.PUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Iterator;

@RunWith(RobolectricTestRunner.class)
public class ShowDetailsTest {
	ShowsDbAdapter db;

	@Before
	public void setUp() {
		Sounds.install();
		db = new ShowsDbAdapter(RuntimeEnvironment.getApplication()).open();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the screen that a tap on the button in `from` starts. */
	private static <T extends Activity> T open(Activity from, int button, Class<T> type) {
		from.findViewById(button).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/**
	 * Relies on the dialog listing its items in ImageData's iteration order, so the title's index
	 * in that order is the item clicked. A title missing from ImageData gives index -1.
	 */
	private static void addTrack(EditImages edit, String title) {
		edit.findViewById(R.id.addNewImageButton).performClick();
		ArrayList<String> titles = new ArrayList<String>();
		for (String t : new ImageData()) {
			titles.add(t);
		}
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(titles.indexOf(title));
	}

	/**
	 * Goes through Name rather than inserting a row directly, so the ShowDetails intent carries
	 * the extras that Name itself sets.
	 */
	private ActivityController<ShowDetails> create(String title) {
		Name name = Robolectric.buildActivity(Name.class,
				new Intent().putExtra("purpose", "create")).setup().get();
		((EditText) name.findViewById(R.id.entry)).setText(title);
		name.findViewById(R.id.nameOk).performClick();
		return Robolectric.buildActivity(ShowDetails.class, shadowOf(name).getNextStartedActivity()).setup();
	}

	@Test
	public void aNewPlaylistGetsTracksAndBackgroundThenPlays() {
		ActivityController<ShowDetails> controller = create("Night");
		ShowDetails details = controller.get();
		assertEquals("Night", text(details, R.id.DetailsShowName));

		details.findViewById(R.id.button1).performClick();
		assertNull(shadowOf(details).getNextStartedActivity());
		assertEquals("Choose tracks and a background sound first", ShadowToast.getTextOfLatestToast());

		EditImages edit = open(details, R.id.DetailsImagesButton, EditImages.class);
		addTrack(edit, PUT);
		addTrack(edit, BELLY);
		addTrack(edit, DARKNESS);
		assertEquals(3, edit.getListAdapter().getCount());
		edit.findViewById(R.id.saveButton).performClick();
		assertTrue(edit.isFinishing());
		// Pausing and resuming makes ShowDetails reload the saved tracks, which it shows in the
		// order added, joined by a comma and a space.
		controller.pause().resume();
		assertEquals(PUT + ", " + BELLY + ", " + DARKNESS, text(details, R.id.DetailsShowImages));

		// With three tracks saved but still no background, play is still refused.
		details.findViewById(R.id.button1).performClick();
		assertNull(shadowOf(details).getNextStartedActivity());

		SelectMusic music = open(details, R.id.DetailsMusicButton, SelectMusic.class);
		RadioGroup sounds = (RadioGroup) music.findViewById(R.id.radioGroup1);
		for (int i = 0; i < sounds.getChildCount(); i++) {
			if (((TextView) sounds.getChildAt(i)).getText().toString().equals("Rain")) {
				sounds.getChildAt(i).performClick();
			}
		}
		// Tapping the Rain radio button alone stores the choice; no save is pressed before
		// ShowDetails reloads.
		controller.pause().resume();
		assertEquals("Rain", text(details, R.id.DetailsShowMusic));

		CustomPlaylist play = open(details, R.id.button1, CustomPlaylist.class);
		assertTrue(details.isFinishing());
		assertEquals("Night", text(play, R.id.textView5));
		assertEquals("Background Sound:  Rain", text(play, R.id.textView2));
		assertEquals(PUT, text(play, R.id.TextView1));
		assertEquals(BELLY, text(play, R.id.TextView2));
		assertEquals(DARKNESS, text(play, R.id.TextView3));

		// MandalaShow reads the same row: the Rain choice becomes the path /sleepmp3/rain.ogg, and
		// each track title maps to its drawable in the stored order.
		MandalaShow show = new MandalaShow("Night", RuntimeEnvironment.getApplication());
		assertTrue(show.isValid());
		assertEquals("/sleepmp3/rain.ogg", show.getMusic());
		Iterator<Integer> pics = show.iterator();
		assertEquals(R.drawable.hillsstarsmoon36, (int) pics.next());
		assertEquals(R.drawable.shootingstar36, (int) pics.next());
		assertEquals(R.drawable.moonbehindhills36, (int) pics.next());
		assertFalse(pics.hasNext());
		Iterator<String> names = show.picNameIterator();
		assertEquals(PUT, names.next());
		assertEquals(BELLY, names.next());
		assertEquals(DARKNESS, names.next());
	}

	@Test
	public void renameShowsTheNewTitle() {
		ActivityController<ShowDetails> controller = create("Night");
		ShowDetails details = controller.get();
		details.findViewById(R.id.DetailsNameButton).performClick();
		Intent rename = shadowOf(details).getNextStartedActivity();
		assertEquals("edit", rename.getStringExtra("purpose"));
		Name name = Robolectric.buildActivity(Name.class, rename).setup().get();
		((EditText) name.findViewById(R.id.entry)).setText("Late Night");
		name.findViewById(R.id.nameOk).performClick();

		// receiveResult delivers Name's result to ShowDetails as if Name had returned; the resume
		// then shows the new title that the result carried.
		shadowOf(details).receiveResult(rename, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		controller.pause().resume();
		assertEquals("Late Night", text(details, R.id.DetailsShowName));
		assertTrue(db.exists("Late Night"));
		assertFalse(db.exists("Night"));
	}

	@Test
	public void deleteRemovesThePlaylistAndCloseKeepsIt() {
		ShowDetails details = create("Night").get();
		details.findViewById(R.id.DetailsDeleteButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Close leaves both the row and the screen in place. Only the dialog's delete button
		// removes the row and starts Playlists, whose custom list is then empty.
		assertTrue(((TextView) dialog.findViewById(R.id.DeleteDialogText)).getText().toString().contains("Night"));
		dialog.findViewById(R.id.DeleteDialogCloseButton).performClick();
		assertTrue(db.exists("Night"));
		assertFalse(details.isFinishing());

		details.findViewById(R.id.DetailsDeleteButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.DeleteDialogDeleteButton).performClick();
		assertFalse(db.exists("Night"));
		Intent back = shadowOf(details).getNextStartedActivity();
		assertEquals(Playlists.class.getName(), back.getComponent().getClassName());
		Playlists playlists = Robolectric.buildActivity(Playlists.class, back).setup().get();
		assertEquals(0, ((ListView) playlists.findViewById(R.id.CustomShowList)).getAdapter().getCount());
	}

	@Test
	public void editImagesKeepsSixTracksAtMostAndATapRemovesOne() {
		db.createShow("Night", "Rain", "");
		EditImages edit = Robolectric.buildActivity(EditImages.class,
				new Intent().putExtra("title", "Night")).setup().get();
		// Seven adds alternate PUT and BELLY, starting with PUT, and the list stops at six.
		// Tapping row 0 removes the first PUT, leaving BELLY, PUT, BELLY, PUT, BELLY, which is
		// saved as five titles while the music column stays Rain.
		for (int i = 0; i < 7; i++) {
			addTrack(edit, i % 2 == 0 ? PUT : BELLY);
		}
		assertEquals(6, edit.getListAdapter().getCount());
		edit.getListView().performItemClick(null, 0, 0);
		edit.findViewById(R.id.saveButton).performClick();
		Cursor row = db.fetchShow("Night");
		assertEquals(BELLY + ", " + PUT + ", " + BELLY + ", " + PUT + ", " + BELLY,
				row.getString(row.getColumnIndex("pics")));
		assertEquals("Rain", row.getString(row.getColumnIndex("music")));
	}

	@Test
	public void mandalaShowNeedsTracksAndMusicExceptForPresets() {
		// A stored row is valid only with both tracks and music, and a title with no row is
		// invalid. A preset title such as "Inner Space" is valid without any stored row.
		db.createShow("Empty", "Rain", "");
		db.createShow("Silent", "", PUT);
		assertFalse(new MandalaShow("Empty", RuntimeEnvironment.getApplication()).isValid());
		assertFalse(new MandalaShow("Silent", RuntimeEnvironment.getApplication()).isValid());
		assertFalse(new MandalaShow("Missing", RuntimeEnvironment.getApplication()).isValid());
		assertTrue(new MandalaShow("Inner Space", RuntimeEnvironment.getApplication()).isValid());
	}
}
