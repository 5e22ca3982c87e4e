package com.melnotia.maimai.module.mix;

import com.melnotia.log.Logger;
import com.melnotia.maimai.net.model.Music;

/** Keeps the room's playing track in step with the music list as it changes. */
public final class MixCommander {
    private static final String TAG = "MixCommander";
    private static final MixCommander INSTANCE = new MixCommander();

    private MixCommander() {
    }

    public static MixCommander getInstance() {
        return INSTANCE;
    }

    /** No track left: nothing plays. */
    public static void onMusicListEmpty() {
        MixAudioHelper.getInstance().resetMix();
    }

    public static void onMusicStart(Music music) {
        Logger.tag(TAG).info("playing %s", music.getSongName());
    }

    /** The playing track was deleted: it stops. */
    public void onMusicDeleted(Music music) {
        if (music.equals(MixAudioHelper.getInstance().getCurrentMusic())) {
            MixAudioHelper.getInstance().resetMix();
        }
    }
}
