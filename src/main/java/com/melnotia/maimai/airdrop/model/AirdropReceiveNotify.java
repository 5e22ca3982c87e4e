/*
 * Data object for the push reporting one draw from an airdrop. It has only getters, and no
 * constructor or setter in this class fills its fields, so they are set from outside.
 */
package com.melnotia.maimai.airdrop.model;

import com.melnotia.maimai.net.model.AirdropUserInfo;

/** Push 110003: drawUser drew giftId from senderUser's airdrop in the room. */
public class AirdropReceiveNotify {
    private long roomId;
    private long recordId;
    private AirdropUserInfo senderUser;
    private AirdropUserInfo drawUser;
    private String title;
    private String content;
    /**
     * An int id, like giftId in AirdropGiftItem.
     */
    private int giftId;

    public long getRoomId() {
        return roomId;
    }

    public long getRecordId() {
        return recordId;
    }

    public AirdropUserInfo getSenderUser() {
        return senderUser;
    }

    public AirdropUserInfo getDrawUser() {
        return drawUser;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getGiftId() {
        return giftId;
    }
}
