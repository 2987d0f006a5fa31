/*
 * Tests IndexActivity under Robolectric. The manifest's launcher intent must open it with twelve
 * rows, each tapped row must start its screen, and the downloader service must start only while
 * sleepmp3 is missing on external storage.
 */
package com.allera.sleepeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
	Application app;

	@Before
	public void setUp() {
		Sounds.install();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * getNextStartedActivity takes the intent off the shadow's queue, so each tap sees only the
	 * start it caused.
	 */
	private Intent tap(IndexActivity index, int row) {
		ListView list = index.getListView();
		// The row index doubles as the id, and no row view is passed.
		list.performItemClick(null, row, row);
		return shadowOf(index).getNextStartedActivity();
	}

	@Test
	public void launcherFromTheManifestOpensEachScreen() {
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, main).setup().get();
		assertEquals(12, index.getListAdapter().getCount());

		assertEquals(Mix.class.getName(), tap(index, 10).getComponent().getClassName());
		Intent med = tap(index, 3);
		assertEquals(Med3.class.getName(), med.getComponent().getClassName());
		// Row 3 sends its index as the "med" text.
		assertEquals("3", med.getStringExtra("med"));
		assertEquals(Playlists.class.getName(), tap(index, 0).getComponent().getClassName());
		assertEquals(More_Apps.class.getName(), tap(index, 11).getComponent().getClassName());
	}

	@Test
	public void startsTheDownloaderOnlyWhileTheSoundsAreMissing() {
		Robolectric.buildActivity(IndexActivity.class).setup();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(SampleDownloaderService.class.getName(), service.getComponent().getClassName());

		// Once the directory exists, a second IndexActivity starts no service; the first service
		// was already taken off the queue above.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "sleepmp3").mkdirs());
		Robolectric.buildActivity(IndexActivity.class).setup();
		assertNull(shadowOf(app).getNextStartedService());
	}
}
