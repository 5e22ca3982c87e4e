/*
 * Serializable event carrying a song, a download state code from the STATE_ constants (1 through
 * 6) and a progress value.
 */
package com.melnotia.maimai.sing.event;

import com.melnotia.maimai.sing.bean.SingSong;

import java.io.Serializable;

public class SongDownloadEvent implements Serializable {
    /**
     * 警告
     */
    public final static int STATE_warn     = 1;
    /**
     * 完成
     */
    public final static int STATE_completed = 2;

    /**
     * 等待中
     */
    public final static int STATE_pending = 3;
    /**
     * 失败
     */
    public final static int STATE_error     = 4;
    /**
     * 下载中
     */
    public final static int STATE_progress = 5;

    /**
     * 暂停
     */
    public final static int STATE_paused = 6;


    public SingSong singSong;
    public int           progress;
    /**
     * 状态
     */
    public int           state;

    /**
     * progress is not set by this constructor, so it stays 0 until a caller assigns it afterwards.
     */
    public SongDownloadEvent(SingSong singSong, int state) {
        this.singSong = singSong;
        this.state = state;
    }
}
