package com.melnotia.maimai.events;

/** An image that a web page asked for was picked and uploaded: its address. */
public class UploadImgEvent {
    public final String url;

    public UploadImgEvent(String url) {
        this.url = url;
    }
}
