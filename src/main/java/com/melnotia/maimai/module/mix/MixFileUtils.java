package com.melnotia.maimai.module.mix;

import android.text.TextUtils;

import com.melnotia.maimai.DownloadPaths;
import com.melnotia.maimai.net.model.Music;

/**
 * Where a track of the room's music is on this device: a song from the phone (source 3) is its
 * own path, a downloaded one is in the mix music folder under its md5 (or its song id).
 */
public final class MixFileUtils {
    public static final int SOURCE_LOCAL = 3;

    private MixFileUtils() {
    }

    public static String getFilePath(Music music) {
        if (music.getSongSource() == SOURCE_LOCAL) {
            return music.getSongPath();
        }
        String name = TextUtils.isEmpty(music.getMd5()) ? String.valueOf(music.getSongId()) : music.getMd5();
        return DownloadPaths.getMixMusicDir() + "/" + name + ".mp3";
    }
}
