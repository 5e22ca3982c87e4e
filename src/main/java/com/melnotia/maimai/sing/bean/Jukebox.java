package com.melnotia.maimai.sing.bean;

import com.melnotia.maimai.utils.JsonUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 点唱机信息
 */
public class Jukebox implements Serializable {

    /**
     * Room this jukebox state belongs to; SingStateNotify carries the same roomId and
     * lastUpdateTime pair for single-track updates.
     */
    public long              roomId;
    /**
     * 轨道信息
     */
    public List<SongTrack>   tracks;
    /**
     * 当前歌手、歌曲信息
     */
    public SingerTrack       singerTrack;
    /**
     * 上次更新时间
     */
    public long              lastUpdateTime;
    /**
     * 间隔时间(秒)
     */
    public int               intervalSeconds;


    /**
     * Prints the fields through JsonUtils.toJson instead of the default identity string.
     */
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
