package com.melnotia.maimai;

/** Keys of the notification settings in the app's preferences (SpUtils). */
public final class PrefKeys {
    public static final String KEY_VOICE = "notify_voice";
    public static final String KEY_VIBRATE = "notify_vibrate";
    public static final String KEY_OPEN_ROOM = "notify_open_room";

    private PrefKeys() {
    }
}
