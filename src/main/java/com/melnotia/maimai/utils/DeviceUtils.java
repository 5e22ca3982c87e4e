package com.melnotia.maimai.utils;

/** What the device can do. */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** Voice effects: both voice engines apply them (IEngine.switchSoundEffectStyle) on any device. */
    public static boolean isSoundEffectSupported() {
        return true;
    }
}
