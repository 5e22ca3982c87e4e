/*
 * Reads the screen's size in pixels from the display metrics of the given context, or of the
 * Application's context when it is null. The no-argument overloads just pass null. screenWidth and
 * isRtl only forward to getScreenWidth and RtlUtils.
 */
package com.melnotia.maimai.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.melnotia.maimai.common.AppGlobals.AppContext;
import com.melnotia.maimai.utils.RtlUtils;

/** Screen size in pixels and orientation; a null context means the Application's. */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    private static DisplayMetrics metrics(Context context) {
        // A null context falls back to the Application's context, so callers outside an activity
        // still get a size.
        return (context != null ? context : AppContext.getContext()).getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenWidth() {
        return getScreenWidth(null);
    }

    /**
     * Same result as getScreenWidth(context).
     */
    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getScreenHeight() {
        return getScreenHeight(null);
    }

    public static boolean isPortrait() {
        // Anything but landscape counts as portrait, including an undefined orientation. The
        // Application's configuration is always the one read.
        return AppContext.getContext().getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isRtl() {
        return RtlUtils.isRtl();
    }
}
