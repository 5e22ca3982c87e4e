package com.melnotia.maimai.sing.bean;

import com.melnotia.maimai.net.model.jce.SimpleUserInfo;

import java.io.Serializable;

/**
 * 唱歌轨迹（点的歌）信息
 * 
 */
public class SongTrack implements Serializable {

    /**
     * 歌轨迹Id
     */
    public long        trackId;
    /**
     * 点歌用户信息
     */
    public SimpleUserInfo user;
    /**
     * 状态
     */
    public int         state;

    /**
     * 歌曲信息
     */
    public SingSong song;

}
