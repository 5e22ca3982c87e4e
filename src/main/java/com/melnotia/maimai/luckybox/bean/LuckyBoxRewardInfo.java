/*
 * One reward slot of a lucky box, a serializable holder with a getter and setter for each field.
 */
package com.melnotia.maimai.luckybox.bean;

import java.io.Serializable;

/**
 * 福袋领取列表项对象
 */
public class LuckyBoxRewardInfo implements Serializable {

    private long occurId;
    private long roomId;
    private long uid;
    /**
     * Same short type as the pos parameter of LuckyBoxRepository.fetchRewardResult.
     */
    private short pos;
    /**
     * LuckyBoxAdapter treats a value above zero as claimed, and a value equal to the current
     * user's uid as claimed by that user.
     */
    private long drawUid;
    /**
     * LuckyBoxAdapter shows this only for slots claimed by another user, shortened with limit 5.
     */
    private String nick; // 领取者昵称
    private String occurNick;

    public long getOccurId() { return occurId; }
    public void setOccurId(long occurId) { this.occurId = occurId; }
    public long getRoomId() { return roomId; }
    public void setRoomId(long roomId) { this.roomId = roomId; }
    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public short getPos() { return pos; }
    public void setPos(short pos) { this.pos = pos; }
    public long getDrawUid() { return drawUid; }
    public void setDrawUid(long drawUid) { this.drawUid = drawUid; }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getOccurNick() {
        return occurNick;
    }

    public void setOccurNick(String occurNick) {
        this.occurNick = occurNick;
    }
}
