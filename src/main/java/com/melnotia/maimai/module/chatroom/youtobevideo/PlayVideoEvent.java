package com.melnotia.maimai.module.chatroom.youtobevideo;

import com.melnotia.maimai.net.model.video.YoutubeVideo;

import java.util.List;

/** A video was picked to play in the TV room; list is the list it was picked from. */
public class PlayVideoEvent {
    public final YoutubeVideo video;
    public final List<YoutubeVideo> list;

    public PlayVideoEvent(YoutubeVideo video, List<YoutubeVideo> list) {
        this.video = video;
        this.list = list;
    }
}
