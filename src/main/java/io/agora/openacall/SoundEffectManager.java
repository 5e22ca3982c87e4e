package io.agora.openacall;

import io.agora.openacall.model.SoundEffectInfo;

/** The voice effect the user has on; none (style 0) until one is chosen. */
public final class SoundEffectManager {
    private static final SoundEffectManager INSTANCE = new SoundEffectManager();

    private SoundEffectInfo effectInfo = new SoundEffectInfo(0, 0);

    private SoundEffectManager() {
    }

    public static SoundEffectManager get() {
        return INSTANCE;
    }

    public SoundEffectInfo getEffectInfo() {
        return effectInfo;
    }
}
