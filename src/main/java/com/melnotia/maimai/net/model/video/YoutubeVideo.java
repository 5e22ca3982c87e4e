/*
 * Serializable video record whose identity is its videoId alone. Sets and maps treat two entries
 * with the same id as duplicates, even when their other fields differ.
 */
package com.melnotia.maimai.net.model.video;

import java.io.Serializable;
import java.util.Objects;

/**
 * @fileName: YoutubeVideo
 * source:
 *
 *  1.不需要source：首页，搜索
 *
 *  2.需要source：语音房门外，直播间内
 */
public class YoutubeVideo implements Serializable {
    public String videoId;
    public String thumbnail;
    public String title;
    public String channelTitle;
    public long viewCount;
    public int publishedAt;
    public int duration;
    public String regionCode;
    public int source;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares getClass, not instanceof, so an instance of a subclass never equals a plain
        // YoutubeVideo.
        if (o == null || getClass() != o.getClass()) return false;
        YoutubeVideo that = (YoutubeVideo) o;
        return Objects.equals(videoId, that.videoId);
    }

    @Override
    public int hashCode() {
        // Hashes only videoId to stay consistent with equals. Every instance with a null id gets
        // the same hash.
        return Objects.hash(videoId);
    }
}
