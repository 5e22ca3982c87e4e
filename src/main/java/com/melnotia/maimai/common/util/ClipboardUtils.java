/*
 * Copies text to the system clipboard as a plain-text clip with no label, using the app-wide
 * context so no activity is needed; when the clipboard service is missing, the copy does nothing.
 */
package com.melnotia.maimai.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.melnotia.maimai.common.AppGlobals.AppContext;

/** Puts text on the system clipboard. */
public final class ClipboardUtils {
    private ClipboardUtils() {
    }

    public static void copy(CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) AppContext.get().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }
}
