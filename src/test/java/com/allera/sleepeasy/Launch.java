package com.allera.sleepeasy;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app in its stand-in host: `mvn -B test -Dtest=Launch`. Robolectric plays the device;
 * this gives the media engine a length for every sound, finds the launcher activity in the
 * manifest, starts it and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Context app = RuntimeEnvironment.getApplication();
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity start = Robolectric.buildActivity(
				Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup().get();
		System.out.println(start.getTitle());
		ListAdapter rows = ((ListActivity) start).getListAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			System.out.println("  " + rows.getItem(i));
		}
	}
}
