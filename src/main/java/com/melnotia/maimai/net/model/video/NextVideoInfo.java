/*
 * Serializable snapshot of a video: its state, played seconds and duration, owning room, video id,
 * creation time, thumbnail, title and view count. toString prints every field.
 */
package com.melnotia.maimai.net.model.video;

import java.io.Serializable;

/**
 * @fileName: com.melnotia.maimai.net.model.video.NextVideoInfo
 *
 * 自动播放，下一个视频请求为走了一次接口
 */
public class NextVideoInfo implements Serializable {
    public int state; //当前状态(0 - 未开始；1-播放中；2-暂停，3-播放结束）
    public int playedSeconds;
    public int duration;
    public long roomId;
    public String videoId;
    /**
     * Declared as int, unlike the long viewCount, so any value stored here has to fit in 32 bits.
     */
    public int createTime;
    public String thumbnail;
    public String title;
    public long viewCount;

    @Override
    public String toString() {
        // Only videoId, thumbnail and title are quoted. Numeric fields print bare, and null
        // strings print as 'null'.
        return "NextVideoInfo{" +
                "state=" + state +
                ", playedSeconds=" + playedSeconds +
                ", duration=" + duration +
                ", roomId=" + roomId +
                ", videoId='" + videoId + '\'' +
                ", createTime=" + createTime +
                ", thumbnail='" + thumbnail + '\'' +
                ", title='" + title + '\'' +
                ", viewCount=" + viewCount +
                '}';
    }
}
