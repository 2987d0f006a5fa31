package com.allera.sleepeasy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the expansion-file downloader's alarms and starts its service again.
 */
public class SampleAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, SampleDownloaderService.class));
	}
}
