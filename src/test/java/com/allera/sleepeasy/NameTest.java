/*
 * Drives the Name entry screen through its create and edit purposes, using the same database the
 * screen writes to. The enter helper builds the screen from an intent, types a title and presses
 * OK. The tests then check the stored rows, the toast shown on a clash, the intent started or
 * returned, and whether the screen finished. A title clashes when a stored playlist or a preset
 * already uses it; an edit that keeps its own title does not clash.
 */
package com.allera.sleepeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NameTest {
	ShowsDbAdapter db;

	@Before
	public void setUp() {
		// Opens the adapter before each test; open() returns the adapter itself, which is why the
		// call can be chained.
		db = new ShowsDbAdapter(RuntimeEnvironment.getApplication()).open();
	}

	/**
	 * The "title" extra is only put when an old title is given, so a create intent carries none.
	 * setup() runs the screen's whole start sequence before the text is typed.
	 */
	private Name enter(String purpose, String oldTitle, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Name.class).putExtra("purpose", purpose);
		if (oldTitle != null) {
			intent.putExtra("title", oldTitle);
		}
		Name name = Robolectric.buildActivity(Name.class, intent).setup().get();
		((EditText) name.findViewById(R.id.entry)).setText(title);
		name.findViewById(R.id.nameOk).performClick();
		return name;
	}

	private int rows() {
		Cursor c = db.fetchAllShows();
		int n = c.getCount();
		c.close();
		return n;
	}

	private String column(String title, String column) {
		Cursor c = db.fetchShow(title);
		String value = c.getString(c.getColumnIndex(column));
		c.close();
		return value;
	}

	@Test
	public void createStoresAnEmptyPlaylistAndOpensItsDetails() {
		Name name = enter("create", null, "Night");
		assertTrue(db.exists("Night"));
		assertEquals("", column("Night", "music"));
		assertEquals("", column("Night", "pics"));
		Intent details = shadowOf(name).getNextStartedActivity();
		assertEquals(ShowDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("Night", details.getStringExtra("title"));
		assertEquals("create", details.getStringExtra("purpose"));
		assertTrue(name.isFinishing());
	}

	@Test
	public void createRefusesAStoredOrPresetTitle() {
		// Only one row is stored here, yet "Inner Space" is also refused, so preset titles are
		// checked too. The count of 1 afterwards shows that neither refused create added a row.
		db.createShow("Night", "Rain", "");
		for (String taken : new String[] { "Night", "Inner Space" }) {
			Name name = enter("create", null, taken);
			assertEquals("There is already a show by this name", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(name).getNextStartedActivity());
			assertFalse(name.isFinishing());
		}
		assertEquals(1, rows());

		// Cancel must finish the screen even after OK was pressed with an empty entry.
		Name name = enter("create", null, "");
		name.findViewById(R.id.nameCancel).performClick();
		assertTrue(name.isFinishing());
	}

	@Test
	public void editRenamesKeepingTracksAndBackground() {
		db.createShow("Night", "Rain", "Relax into Bed       (3:12)");
		Name name = enter("edit", "Night", "Late Night");
		assertFalse(db.exists("Night"));
		assertEquals("Rain", column("Late Night", "music"));
		assertEquals("Relax into Bed       (3:12)", column("Late Night", "pics"));
		assertEquals(Activity.RESULT_OK, shadowOf(name).getResultCode());
		assertEquals("Late Night", shadowOf(name).getResultIntent().getStringExtra("title"));
	}

	@Test
	public void editAcceptsTheSameTitleButNotAnotherPlaylists() {
		db.createShow("Night", "Rain", "");
		db.createShow("Day", "Surf", "");
		// Renaming a playlist to its own title is not a clash and returns RESULT_OK. Renaming it
		// to another stored title is refused, and both rows keep their music.
		assertEquals(Activity.RESULT_OK, shadowOf(enter("edit", "Night", "Night")).getResultCode());

		Name name = enter("edit", "Night", "Day");
		assertEquals("There is already a show by this name", ShadowToast.getTextOfLatestToast());
		assertFalse(name.isFinishing());
		assertEquals("Rain", column("Night", "music"));
		assertEquals("Surf", column("Day", "music"));
	}

	@Test
	public void aTitleWithAQuoteIsStoredLikeAnyOther() {
		// A single quote inside the title checks that create, lookup, update and delete all match
		// the whole title. exists("O") being false shows the quote does not cut the title short.
		db.createShow("O'Brien's", "Lake", "x");
		assertTrue(db.exists("O'Brien's"));
		assertFalse(db.exists("O"));
		assertEquals("Lake", column("O'Brien's", "music"));
		assertTrue(db.updateShow("O'Brien's", "O'Brien's", "Surf", "y"));
		assertEquals("Surf", column("O'Brien's", "music"));
		assertTrue(db.deleteShow("O'Brien's"));
		assertFalse(db.exists("O'Brien's"));
		assertEquals(0, rows());
	}
}
