package com.allera.sleepeasy;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The device's media engine for the tests: every voice track lasts a minute, every other sound an hour. */
final class Sounds {
	static final int VOICE = 60000;
	static final int[] VOICES = { R.raw.affirm, R.raw.auto, R.raw.bed, R.raw.belly, R.raw.breath,
			R.raw.darkness, R.raw.put, R.raw.sleep, R.raw.weehours };

	static void install() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(3600000, 0));
		for (int voice : VOICES) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.allera.sleepeasy/" + voice),
					new MediaInfo(VOICE, 0));
		}
	}

	/** Lets the main thread run for that long, as the device would. */
	static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static int source(MediaPlayer player) {
		return shadowOf(player).getSourceResId();
	}

	static boolean released(MediaPlayer player) {
		return shadowOf(player).getState() == ShadowMediaPlayer.State.END;
	}
}
