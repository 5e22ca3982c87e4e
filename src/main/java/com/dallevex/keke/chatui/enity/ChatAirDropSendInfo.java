package com.dallevex.keke.chatui.enity;

import com.melnotia.maimai.net.model.AirdropUserInfo;

import java.io.Serializable;

/** An airdrop sent to the room: a tap shows its details. */
public class ChatAirDropSendInfo implements Serializable {
    public long recordId;
    public long roomId;
    public String message;
    public AirdropUserInfo userInfo;
}
