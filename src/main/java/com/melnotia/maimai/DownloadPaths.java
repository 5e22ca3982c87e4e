/*
 * Builds download and mix-music directory paths under the internal cache and keeps each in a
 * static string, e.g. "<cacheDir>/keke/download/mixmusic". These methods only build path strings;
 * they do not create the directories.
 */
package com.melnotia.maimai;

import com.melnotia.maimai.common.AppGlobals.AppContext;
import com.melnotia.maimai.utils.DigitStringUtils;

public class DownloadPaths {
    public static final String DOWNLOAD_DIR_SUFFIX = "/keke/download";
    public static final String TEMP_SUFFIX = ".tmp";
    public static final String MIX_MUSIC_DIR_SUFFIX = "/mixmusic";


    private static String downloadDirCache;

    private static String mixMusicDirCache;

    public static String getDownloadDir() {
        // The path is rebuilt only while the cache is empty, so later calls reuse the first
        // result.
        if (DigitStringUtils.isEmpty(downloadDirCache)) {
            downloadDirCache = AppContext.getContext().getCacheDir().getAbsolutePath() + DOWNLOAD_DIR_SUFFIX;
        }
        return downloadDirCache;
    }

    public static String getMixMusicDir() {
        if (DigitStringUtils.isEmpty(mixMusicDirCache)) {
            // Nested inside the download directory, so it shares that directory's cache location.
            mixMusicDirCache = getDownloadDir() + MIX_MUSIC_DIR_SUFFIX;
        }
        return mixMusicDirCache;
    }
}
