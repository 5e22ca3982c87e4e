package com.melnotia.maimai.utils;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

/** Right-to-left layout (Arabic ...) for the app's language. */
public final class RtlUtils {

    private RtlUtils() {
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(LocaleUtils.getLocale()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isLeftToRight() {
        return !isRtl();
    }

    /** Mirrors item offsets laid out left to right when the layout runs right to left. */
    public static void adjustRect(Rect outRect) {
        if (isRtl()) {
            int left = outRect.left;
            outRect.left = outRect.right;
            outRect.right = left;
        }
    }

    public static void adjustForRtl(Rect outRect) {
        adjustRect(outRect);
    }
}
