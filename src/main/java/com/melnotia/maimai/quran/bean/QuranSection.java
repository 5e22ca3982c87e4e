/*
 * Adds the server's playback state to a Section: article name, total duration, remaining countdown
 * and play status.
 */
package com.melnotia.maimai.quran.bean;

import java.io.Serializable;

public class QuranSection extends Section implements Serializable {
    public String articleName;
    public int duration; // 总长
    public int countdown; // 剩余播放时间
    public int playStatus; // 0默认 1播放 2暂停
}
