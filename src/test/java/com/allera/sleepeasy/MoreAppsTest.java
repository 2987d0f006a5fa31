/*
 * Builds the More_Apps list screen under Robolectric and checks that it shows two rows in a fixed
 * order. It also checks that tapping each row starts a view intent for a store page, which the
 * test reads back from the shadow's queue of started activities.
 */
package com.allera.sleepeasy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

	@Test
	public void listsTheAppsInOrderAndOpensEachStorePage() {
		More_Apps more = Robolectric.buildActivity(More_Apps.class).setup().get();
		ListView list = more.getListView();
		assertEquals(2, list.getAdapter().getCount());
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.moreAppsRowTitle);
		assertEquals("Rate this app", row.getText().toString());
		assertEquals("More apps", list.getAdapter().getItem(1));

		// Each click queues one started intent. Reading the queue right after each click pairs row
		// 0 with the rating page and row 1 with the search page.
		list.performItemClick(null, 0, 0);
		Intent rate = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.allera.sleepeasy", rate.getDataString());
		list.performItemClick(null, 1, 1);
		assertEquals("https://play.google.com/store/search?q=com.allera",
				shadowOf(more).getNextStartedActivity().getDataString());
	}
}
