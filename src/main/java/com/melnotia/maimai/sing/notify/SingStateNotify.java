/*
 * Serializable notification carrying a room id, its last update time and one SingerTrack.
 */
package com.melnotia.maimai.sing.notify;

import com.melnotia.maimai.sing.bean.SingerTrack;

import java.io.Serializable;

/**
 * 唱歌状态信息通知
 * 
 */
public class SingStateNotify implements Serializable {

    public long         roomId;
    public long         lastUpdateTime;
    /**
     * 点歌轨迹
     */
    public SingerTrack  track;
}
