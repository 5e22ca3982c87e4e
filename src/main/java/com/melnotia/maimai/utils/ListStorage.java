package com.melnotia.maimai.utils;

import com.melnotia.maimai.property.BooleanProperty;

/** Settings and lists the app keeps in its preferences. */
public final class ListStorage {
    /** The user's switch for voice effects (on until turned off). */
    private static final BooleanProperty soundEffectEnabled = new BooleanProperty("_soundEffectEnabled", true);

    private ListStorage() {
    }

    public static boolean isSoundEffectEnabled() {
        return soundEffectEnabled.get();
    }
}
