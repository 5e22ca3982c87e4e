package com.melnotia.log;

import android.util.Log;

/** The app's logger. */
public final class Logger {

    private static final String TAG = "MaiMai";

    private Logger() {
    }

    public static void logError(Throwable e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }
}
