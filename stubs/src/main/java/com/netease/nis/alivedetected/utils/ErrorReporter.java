// Stand-in for the NetEase Yidun liveness SDK's error reporter: the vendor's report service can't be
// had, so reports go to the Android log.
package com.netease.nis.alivedetected.utils;

import android.util.Log;

public final class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    private ErrorReporter() {
    }

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(String type, String token, String code, String message, String extra) {
        Log.w("ErrorReporter", "type=" + type + " token=" + token + " code=" + code + " " + message + " " + extra);
    }
}
