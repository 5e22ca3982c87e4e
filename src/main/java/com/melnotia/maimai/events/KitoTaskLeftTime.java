package com.melnotia.maimai.events;

import com.melnotia.maimai.net.model.room.KitoOnlineItem;

/** The online-time task's current tier and the text of its time left. */
public class KitoTaskLeftTime {
    public final String text;
    public final KitoOnlineItem kitoOnlineItem;

    public KitoTaskLeftTime(String text, KitoOnlineItem kitoOnlineItem) {
        this.text = text;
        this.kitoOnlineItem = kitoOnlineItem;
    }
}
