/*
 * Holds shared constants: storage key strings, volume limits, on/off and notify/silent codes, and
 * the image directory under the cache path from AppGlobals. The three switch-key methods append
 * the uid that is current at call time, so their keys change when the account changes.
 */
package com.melnotia.maimai;

public class AppConstants {
    public static final String imgPath = "/img/";

    public static String getImagePath() {
        // Joins the cache path with "/img/", giving "<cacheDir>/.kito/img/"; the trailing slash
        // lets callers append a file name directly.
        return AppGlobals.kitoCachePath + AppConstants.imgPath;
    }

    public static final int STATUS_OFF = 0;

    public static final int MAX_ITEMS = 20;

    public static final int STATUS_ON = 1;

    public static final String floatSwitchKey = "FLOAT_SWITCH";

    public static final String receivePushKey = "receive_push";
    public static final String currentVolumeKey = "current_volume";
    public static final String lastVolumeKey = "last_volume";
    public static final String micVolumeKey = "MicVolume";
    public static final String showVoiceListGuideKey = "ShowVoiceListGuide";

    /**
     * The default volume equals the maximum, while the mix default below is half of it.
     */
    public static final int MAX_VOLUME = 100;

    public static final int DEFAULT_VOLUME = 100;

    public static final int DEFAULT_MIX_VOLUME = 50;
    public static final String showGuideNotifyKey = "showGuideNotify";

    public static final int TYPE_NOTIFY = 1;
    public static final int TYPE_SILENT = 0;

    public static final String soundNoticeKey = "soundNotice";
    public static final String titleKey = "title";
    public static final String foreGroundKey = "Fore_Ground";

    /**
     * These keys are built on each call from the uid logged in at that moment, so each account
     * keeps its own switches.
     */
    public static String voiceSwitchKey() {
        // For uid 12345 this returns "voice12345"; the key is built again on every call, never
        // cached.
        return "voice" + UserSessionHelper.getUid2();
    }

    public static String vibrateSwitchKey() {
        return "vibrate" + UserSessionHelper.getUid2();
    }

    public static String openRoomSwitchKey() {
        return "open_room" + UserSessionHelper.getUid2();
    }
}
