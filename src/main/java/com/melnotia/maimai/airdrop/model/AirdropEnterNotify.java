package com.melnotia.maimai.airdrop.model;

/**
 * Push 110001: the room's current airdrop for this user (status 1 waiting or claimable, 2 over),
 * its seconds until it can be claimed and whether the user has drawn it.
 */
public class AirdropEnterNotify {
    private long roomId;
    private long recordId;
    private int status;
    private boolean hasDraw;
    private int leaveSecond;

    public long getRoomId() {
        return roomId;
    }

    public long getRecordId() {
        return recordId;
    }

    public int getStatus() {
        return status;
    }

    public boolean isHasDraw() {
        return hasDraw;
    }

    public int getLeaveSecond() {
        return leaveSecond;
    }
}
