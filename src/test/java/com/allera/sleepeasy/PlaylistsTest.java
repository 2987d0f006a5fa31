/*
 * Opens the Playlists screen and checks its two lists. The first holds the three fixed presets,
 * and each row opens its own activity class. The second is the custom list filled from the
 * database, and its heading is shown only when a stored playlist exists. The tap helper clicks a
 * row and returns the intent that click started, so each tap's intent is read before the next tap.
 * The create button starts the Name screen with purpose "create" and closes the list.
 */
package com.allera.sleepeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

	@Before
	public void setUp() {
		// Registers the test media durations before any screen in these tests creates players.
		Sounds.install();
	}

	private Intent tap(Playlists playlists, int list, int row) {
		ListView view = (ListView) playlists.findViewById(list);
		view.performItemClick(null, row, row);
		return shadowOf(playlists).getNextStartedActivity();
	}

	@Test
	public void listsThePresetsAndTheStoredPlaylists() {
		ShowsDbAdapter db = new ShowsDbAdapter(RuntimeEnvironment.getApplication()).open();
		// Both rows are stored before the screen is built, because the custom list is filled when
		// the screen is set up. Whatever title sits at adapter row 1 is the value the "test" extra
		// must carry when that row is tapped.
		db.createShow("Night", "Rain", "");
		db.createShow("Morning", "", "");
		Playlists playlists = Robolectric.buildActivity(Playlists.class).setup().get();

		ListView presets = (ListView) playlists.findViewById(R.id.listView1);
		assertEquals("Relax into Sleep", presets.getAdapter().getItem(0));
		assertEquals("Deep Sleep", presets.getAdapter().getItem(1));
		assertEquals("Letting Go", presets.getAdapter().getItem(2));
		assertEquals(Playlist1.class.getName(), tap(playlists, R.id.listView1, 0).getComponent().getClassName());
		assertEquals(Playlist2.class.getName(), tap(playlists, R.id.listView1, 1).getComponent().getClassName());
		assertEquals(Playlist3.class.getName(), tap(playlists, R.id.listView1, 2).getComponent().getClassName());

		TextView heading = (TextView) playlists.findViewById(R.id.CustomPlaylists);
		assertEquals(View.VISIBLE, heading.getVisibility());
		assertEquals("Custom Playlists", heading.getText().toString());
		ListView customs = (ListView) playlists.findViewById(R.id.CustomShowList);
		assertEquals(2, customs.getAdapter().getCount());
		Intent open = tap(playlists, R.id.CustomShowList, 1);
		assertEquals(CustomPlaylist.class.getName(), open.getComponent().getClassName());
		assertEquals(customs.getAdapter().getItem(1), open.getStringExtra("test"));
	}

	@Test
	public void withNoStoredPlaylistTheHeadingStaysHiddenAndTheButtonCreatesOne() {
		Playlists playlists = Robolectric.buildActivity(Playlists.class).setup().get();
		assertEquals(View.GONE, playlists.findViewById(R.id.CustomPlaylists).getVisibility());
		assertEquals(0, ((ListView) playlists.findViewById(R.id.CustomShowList)).getAdapter().getCount());

		// With nothing stored, the button closes this screen and starts Name with purpose "create"
		// and no "title" extra, so there is no old title to edit.
		playlists.findViewById(R.id.button1).performClick();
		Intent create = shadowOf(playlists).getNextStartedActivity();
		assertEquals(Name.class.getName(), create.getComponent().getClassName());
		assertEquals("create", create.getStringExtra("purpose"));
		assertTrue(playlists.isFinishing());
		assertFalse(create.hasExtra("title"));
	}
}
