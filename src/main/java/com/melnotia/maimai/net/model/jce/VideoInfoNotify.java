/*
 * Notification wrapping one VideoInfo; toString concatenates it, printing "null" when info is
 * absent.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.video.VideoInfo;

import java.io.Serializable;

public class VideoInfoNotify implements Serializable {

    public VideoInfo info;

    @Override
    public String toString() {
        return "VideoInfoNotify{" +
                "info=" + info +
                '}';
    }
}
