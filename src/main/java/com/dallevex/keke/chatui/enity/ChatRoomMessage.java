package com.dallevex.keke.chatui.enity;

import com.melnotia.maimai.net.model.jce.RoomUserInfo;

import java.io.Serializable;

/** A user's chat text in the room: who wrote it and what. */
public class ChatRoomMessage implements Serializable {
    public RoomUserInfo userInfo;
    public CharSequence content;
}
