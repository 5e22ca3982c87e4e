// Stand-in for the YY SCLog SDK's entry (com.yy.spidercrab), which no registry here serves: its log
// calls write to the Android log; CompletionArg is its public result callback.
package com.yy.spidercrab;

import android.util.Log;

import com.yy.spidercrab.model.SCError;

public final class SCLog {
    private static final String TAG = "sclog";

    private SCLog() {
    }

    public interface CompletionArg<T> {
        void onSuccess(T result);

        void onFailed(SCError error);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
