package com.melnotia.maimai.airdrop.model;

import com.melnotia.maimai.net.model.AirdropUserInfo;

/** Push 120037: an airdrop was sent into the room, by userInfo, with its chat message. */
public class AirdropSendNotify {
    private long roomId;
    private long recordId;
    private String message;
    private AirdropUserInfo userInfo;

    public long getRoomId() {
        return roomId;
    }

    public long getRecordId() {
        return recordId;
    }

    public String getMessage() {
        return message;
    }

    public AirdropUserInfo getUserInfo() {
        return userInfo;
    }
}
