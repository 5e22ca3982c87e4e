package com.melnotia.maimai.utils;

import android.graphics.Rect;

/** Item offsets written for left-to-right screens, mirrored on right-to-left ones. */
public final class RectHelper {
    private RectHelper() {
    }

    public static void normalize(Rect rect) {
        if (RtlUtils.isRtl()) {
            int left = rect.left;
            rect.left = rect.right;
            rect.right = left;
        }
    }
}
