// Stand-in for the Thunder live SDK's logger (com.pelmezo.livesdk.log): writes to the Android log.
package com.pelmezo.livesdk.log;

import android.util.Log;

public final class ThunderLog {
    private ThunderLog() {
    }

    public static boolean isInfoValid() {
        return true;
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    public static void warn(String tag, String format, Object... args) {
        Log.w(tag, String.format(format, args));
    }

    public static void release(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }
}
