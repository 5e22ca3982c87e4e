/*
 * Serializable record of one requested song: the requesting user, the song, and a state code from
 * the STATE_ constants above (0 queuing through 6 deleted).
 */
package com.melnotia.maimai.sing.bean;

import com.melnotia.maimai.net.model.jce.SimpleUserInfo;

import java.io.Serializable;

/**
 * 歌手当前歌曲信息
 *
 */
public class SingerTrack implements Serializable {
    /**
     * 排队
     */
    public final static int STATE_QUEUING     = 0;
    /**
     * 准备中
     */
    public final static int STATE_PREPARING   = 1;
    /**
     * 播放中
     */
    public final static int STATE_PLAYING     = 2;
    /**
     * 暂停
     */
    public final static int STATE_SUSPEND     = 3;
    /**
     * 完成
     */
    public final static int STATE_FINISHED    = 4;

    /**
     * 切歌
     */
    public final static int STATE_CUT = 5;

    /**
     * 删除
     */
    public final static int STATE_DELETE = 6;

    public long      trackId;
    public SimpleUserInfo user;
    /**
     * 状态
     */
    public int       state;
    public int       createTime;
    public SingSong  song;
    public int       remaining;

    /**
     * Builds a SongTrack from trackId, user, state and song only; createTime and remaining are not
     * carried over, and user and song are the same object references, not copies.
     */
    public SongTrack toSongTrack() {
        SongTrack songTrack = new SongTrack();
        songTrack.trackId = trackId;
        songTrack.user = user;
        songTrack.state = state;
        songTrack.song = song;
        return songTrack;
    }
}
