/*
 * Holds the mixed-playback mode, one of the three MODE_ constants, behind static accessors that go
 * through PreferenceRegistry. When the registered subclass is returned, getMode and setMode reach
 * persistent storage rather than this field.
 */
package com.melnotia.maimai.preference.bean;

import com.melnotia.maimai.preference.PreferenceRegistry;

public class MixPlayMode {
    public static final int MODE_LIST = 1;//列表循环
    public static final int MODE_RANDOM = 2; //随机播放
    public static final int MODE_SINGLE = 3; //单曲播放
    /**
     * 混音播放模式
     */
    private int mixPlayMode = MODE_LIST;

    public static int getMode() {
        MixPlayMode config = PreferenceRegistry.getPreference(MixPlayMode.class);
        return config.getMixPlayMode();
    }

    public static void setMode(int mode) {
        MixPlayMode config = PreferenceRegistry.getPreference(MixPlayMode.class);
        config.setMixPlayMode(mode);
    }


    /**
     * Package-private so the same-package subclass can override it with storage-backed access.
     */
    int getMixPlayMode() {
        return mixPlayMode;
    }

    void setMixPlayMode(int mixPlayMode) {
        this.mixPlayMode = mixPlayMode;
    }

}
