/*
 * Plain holder of a song's lyrics text together with its songId.
 */
package com.melnotia.maimai.sing.bean;

public class SongLyrics {
    /**
     * 歌词
     */
    public String lyrics;
    public long   songId;
}
