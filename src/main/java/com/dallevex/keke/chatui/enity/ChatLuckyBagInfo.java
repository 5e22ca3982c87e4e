/*
 * Serializable record pairing sending and accepting room users with two Gift objects, one of them
 * held as the lucky gift.
 */
package com.dallevex.keke.chatui.enity;

import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;

import java.io.Serializable;

public class ChatLuckyBagInfo implements Serializable {
    public RoomUserInfo sendUser;
    public RoomUserInfo acceptUser;
    public Gift gift;
    public Gift luckyGift;
}
