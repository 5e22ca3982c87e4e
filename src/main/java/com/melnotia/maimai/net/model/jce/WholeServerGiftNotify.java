/*
 * Gift broadcast with the sender, a list of receivers, gift id and count, an amount and room info.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class WholeServerGiftNotify implements Serializable {
    public int iGiftNum;
    public RoomUserInfo tSender;
    public List<RoomUserInfo> tAccepter;
    public int iGiftId;
    public GiftRoomInfo room;
    public int iAmount;
}
