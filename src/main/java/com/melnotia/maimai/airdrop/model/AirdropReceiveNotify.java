package com.melnotia.maimai.airdrop.model;

import com.melnotia.maimai.net.model.AirdropUserInfo;

/** A user drew (part of) an airdrop. */
public class AirdropReceiveNotify {
    private long recordId;
    private long roomId;
    private AirdropUserInfo senderUser;
    private AirdropUserInfo drawUser;
    private String content;
    private String title;
    private long giftId;

    public long getRecordId() {
        return recordId;
    }

    public long getRoomId() {
        return roomId;
    }

    public AirdropUserInfo getSenderUser() {
        return senderUser;
    }

    public AirdropUserInfo getDrawUser() {
        return drawUser;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public long getGiftId() {
        return giftId;
    }
}
