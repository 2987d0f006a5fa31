/*
 * Supplies the expansion-file downloader base service with its licensing public key, a salt byte
 * array, and the class name of the alarm receiver it should schedule.
 */
package com.allera.sleepeasy;

import android.util.Log;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class SampleDownloaderService extends DownloaderService {
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    private static final byte[] SALT = new byte[] { 
    1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20
    };
    
	@Override
	public String getPublicKey() {
		return BASE64_PUBLIC_KEY;
	}
 
	@Override
	public byte[] getSALT() {
		 Log.i("Test", "get SALT");
		return SALT;
	}
 
	@Override
	public String getAlarmReceiverClassName() {
		// The name comes from the class literal, so renaming or moving the receiver class keeps
		// this string in step.
		return com.allera.sleepeasy.SampleAlarmReceiver.class.getName();
	}
}
