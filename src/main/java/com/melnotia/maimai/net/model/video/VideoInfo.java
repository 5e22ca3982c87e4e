/*
 * Serializable playback state for a room's video: state, played seconds, duration, room id, title,
 * video id and creation time. It has no thumbnail or view count.
 */
package com.melnotia.maimai.net.model.video;

import java.io.Serializable;

/**
 * @fileName: VideoInfo
 *
 * createTime: 创建时间，如果为0，表示都结束了,
 */
public class VideoInfo implements Serializable {
    public int state; //当前状态(0 - 未开始；1-播放中；2-暂停，3-播放结束）
    public int playedSeconds;
    public int duration;
    public long roomId;
    public String title;
    public String videoId;
    /**
     * A fresh instance also holds 0, so an unfilled object looks the same as the ended case the
     * class note describes.
     */
    public int createTime;

    @Override
    public String toString() {
        // title prints without quotes while videoId is quoted.
        return "VideoInfo{" +
                "state=" + state +
                ", playedSeconds=" + playedSeconds +
                ", duration=" + duration +
                ", roomId=" + roomId +
                ", title=" + title +
                ", videoId='" + videoId + '\'' +
                ", createTime=" + createTime +
                '}';
    }
}
