package io.agora.openacall.model;

/** A voice effect: its engine style (see YYEngine.switchSoundEffectStyle; 0 none) and its icon. */
public class SoundEffectInfo {
    private final int soundEffect;
    private final int soundDrawable;

    public SoundEffectInfo(int soundEffect, int soundDrawable) {
        this.soundEffect = soundEffect;
        this.soundDrawable = soundDrawable;
    }

    public int getSoundEffect() {
        return soundEffect;
    }

    public int getSoundDrawable() {
        return soundDrawable;
    }
}
