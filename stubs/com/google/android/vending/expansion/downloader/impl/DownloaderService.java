/*
 * Stand-in for DownloaderService of the Play expansion-file downloader library, which no package
 * registry here serves. It keeps only what SampleDownloaderService overrides and the first step
 * of a download: asking the licence server whether this app may download its expansion files.
 * The licence server is not rebuilt here: its stand-in always refuses, so nothing is downloaded.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class DownloaderService extends Service {

    private static final String LOG_TAG = "DownloaderService";

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isLicensed(getPackageName(), getPublicKey(), getSALT())) {
            Log.w(LOG_TAG, "Download refused: " + getPackageName() + " is unlicensed");
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The licence server's stand-in: it refuses every app, whatever key and salt it is given. */
    private static boolean isLicensed(String packageName, String publicKey, byte[] salt) {
        return false;
    }
}
