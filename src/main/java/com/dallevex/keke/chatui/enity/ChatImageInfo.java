package com.dallevex.keke.chatui.enity;

import com.melnotia.maimai.net.model.jce.RoomUserInfo;

import java.io.Serializable;

/** An image sent in the room's chat. */
public class ChatImageInfo implements Serializable {
    public String imageUrl;
    public RoomUserInfo userInfo;
}
