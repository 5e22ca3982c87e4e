package com.melnotia.appupdate.event;

/** Where the update's download stands: 1 not started (or failed), 2 under way, 3 handed on. */
public class DownloadStateEvent {
    public final int state;

    public DownloadStateEvent(int state) {
        this.state = state;
    }
}
