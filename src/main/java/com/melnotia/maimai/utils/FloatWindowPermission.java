package com.melnotia.maimai.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** The permission to draw over other apps, which the call's window outside the app needs. */
public final class FloatWindowPermission {
    private static final FloatWindowPermission INSTANCE = new FloatWindowPermission();

    public static FloatWindowPermission getInstance() {
        return INSTANCE;
    }

    public boolean isGranted(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /** Opens the system's setting of this app's overlay permission. */
    public void request(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())));
        }
    }
}
