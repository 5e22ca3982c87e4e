/*
 * Values stored in QuranSection.playStatus: default, playing or paused.
 */
package com.melnotia.maimai.quran.bean;

public interface QuranPlayStatus {
    int STATUS_DEFAULT = 0;
    int STATUS_PLAY = 1;
    int STATUS_PAUSE = 2;
}
