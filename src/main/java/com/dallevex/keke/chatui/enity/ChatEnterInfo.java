/*
 * Serializable carrier pairing a room user with a separate integer gender.
 */
package com.dallevex.keke.chatui.enity;

import com.melnotia.maimai.net.model.jce.RoomUserInfo;

import java.io.Serializable;

public class ChatEnterInfo implements Serializable {
    public RoomUserInfo userInfo;
    public int gender;
}
