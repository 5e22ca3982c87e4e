/*
 * Serializable record of a gift between two room users: sender, receiver, gift image string and
 * quantity.
 */
package com.dallevex.keke.chatui.enity;

import com.melnotia.maimai.net.model.jce.RoomUserInfo;

import java.io.Serializable;

public class ChatGiftInfo implements Serializable {
    public RoomUserInfo sendUser;
    public RoomUserInfo acceptUser;
    public String giftImg;
    public int giftNum;
}
