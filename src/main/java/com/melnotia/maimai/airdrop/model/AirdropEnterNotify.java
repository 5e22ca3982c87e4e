package com.melnotia.maimai.airdrop.model;

/** The state of a room's airdrop, pushed when a user enters the room. */
public class AirdropEnterNotify {
    private long recordId;
    private long roomId;
    private int status;
    private int leaveSecond;
    private boolean hasDraw;

    public long getRecordId() {
        return recordId;
    }

    public long getRoomId() {
        return roomId;
    }

    public int getStatus() {
        return status;
    }

    public int getLeaveSecond() {
        return leaveSecond;
    }

    public boolean isHasDraw() {
        return hasDraw;
    }
}
