/*
 * Reads and writes single values in named SharedPreferences files, opened in private mode from the
 * app context on each call. get first checks that the key exists. It then picks the typed getter
 * by the runtime type of the default and falls back to the default when the stored type does not
 * match. put picks the typed setter by the value's type, removes the key on null and stores any
 * other object as its toString. read and write forward to get and put unchanged.
 */
package com.melnotia.maimai.common.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnotia.maimai.common.AppGlobals.AppContext;

import java.util.Set;

/**
 * Values kept in named SharedPreferences files. The type of the default (or of the value put)
 * decides how a value is stored: Boolean, Integer, Long, Float, String or a Set of Strings.
 */
public final class PreferenceStore {

    private PreferenceStore() {
    }

    private static SharedPreferences prefs(String file) {
        // Each call asks the context for the file again; the platform returns the same instance
        // for the same name within a process, so nothing is cached here.
        return AppContext.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /** The stored value, or the default when there is none or it has another type. */
    @SuppressWarnings("unchecked")
    public static Object get(String file, String key, Object defaultValue) {
        SharedPreferences sp = prefs(file);
        // A missing key returns defaultValue exactly as given, including null, before any typed
        // getter runs.
        if (!sp.contains(key)) {
            return defaultValue;
        }
        try {
            if (defaultValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Integer) {
                return sp.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Long) {
                return sp.getLong(key, (Long) defaultValue);
            } else if (defaultValue instanceof Float) {
                return sp.getFloat(key, (Float) defaultValue);
            } else if (defaultValue instanceof Set) {
                return sp.getStringSet(key, (Set<String>) defaultValue);
            }
            // Any other default, including null or a String, reads the value as text. A stored
            // value of another type makes the getter throw, and the catch returns the default: a
            // key put as 5 and read with default "x" gives "x".
            return sp.getString(key, (String) defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    @SuppressWarnings("unchecked")
    public static void put(String file, String key, Object value) {
        SharedPreferences.Editor editor = prefs(file).edit();
        // A null value deletes the key, so a later get returns whatever default it is given.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            // Any other type, a Double 1.5 for example, is stored as the text "1.5" and reads back
            // only through a String default.
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // right after sees the new value.
        editor.apply();
    }

    public static Object read(String file, String key, Object defaultValue) {
        return get(file, key, defaultValue);
    }

    public static void write(String file, String key, Object value) {
        put(file, key, value);
    }
}
