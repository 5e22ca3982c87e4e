package com.melnotia.maimai.airdrop.model;

import com.melnotia.maimai.net.model.AirdropUserInfo;

/** An airdrop was sent to a room. */
public class AirdropSendNotify {
    private long recordId;
    private long roomId;
    private String message;
    private AirdropUserInfo userInfo;

    public long getRecordId() {
        return recordId;
    }

    public long getRoomId() {
        return roomId;
    }

    public String getMessage() {
        return message;
    }

    public AirdropUserInfo getUserInfo() {
        return userInfo;
    }
}
