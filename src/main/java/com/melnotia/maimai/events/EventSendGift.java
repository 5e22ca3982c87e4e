package com.melnotia.maimai.events;

import com.melnotia.maimai.net.model.pk.PlayerInfo;

/** Send the PK's gift to a player of a camp. */
public class EventSendGift {
    public final PlayerInfo player;
    public final long giftId;

    public EventSendGift(PlayerInfo player, long giftId) {
        this.player = player;
        this.giftId = giftId;
    }
}
