/*
 * Reads and writes booleans and ints in the given context's default SharedPreferences. Each getter
 * falls back to its default when the key is missing.
 */
package com.melnotia.maimai.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/** Values in the app's default SharedPreferences. */
public final class SpUtils {

    private SpUtils() {
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read straight after sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        // A key stored under another type makes SharedPreferences throw ClassCastException, not
        // return the default.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }
}
