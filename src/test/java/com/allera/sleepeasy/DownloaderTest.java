/*
 * Checks the expansion-file downloader from outside. Starting its service must log the salt read
 * and an "unlicensed" warning, then stop itself, and a broadcast to the alarm receiver must start
 * that service. Both tests read outcomes from Robolectric shadows: ShadowLog and the application's
 * queue of started services.
 */
package com.allera.sleepeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

	@Test
	public void theLicenceServerRefusesSoNothingIsDownloaded() {
		SampleDownloaderService service = Robolectric.buildService(SampleDownloaderService.class).create()
				.startCommand(0, 1).get();
		boolean saltRead = false;
		boolean refused = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			saltRead |= item.msg.equals("get SALT");
			refused |= item.type == Log.WARN && item.msg.contains("unlicensed");
		}
		assertTrue(saltRead);
		assertTrue(refused);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void theAlarmReceiverStartsTheService() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(app, SampleAlarmReceiver.class));
		// Sounds.pass(0) lets the queued broadcast reach the receiver before the queue is read.
		Sounds.pass(0);
		assertEquals(SampleDownloaderService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
