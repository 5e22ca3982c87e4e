package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/** A gift drawn as a gesture: drawTrack is the JSON of a GiftDrawTrack. */
public class GiftDrawNotify implements Serializable {
    public long giftId;
    public String drawTrack;
    public RoomUserInfo tSender;
}
