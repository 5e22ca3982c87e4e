package com.dallevex.keke.chatui.enity;

import com.melnotia.maimai.net.model.AirdropUserInfo;

import java.io.Serializable;

/** A user drew an airdrop: a tap opens the airdrop's record. */
public class ChatAirDropReceiveInfo implements Serializable {
    public long recordId;
    public long roomId;
    public AirdropUserInfo senderUser;
    public AirdropUserInfo drawUser;
    public String content;
    public String title;
    public long giftId;
}
