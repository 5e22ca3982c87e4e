/*
 * Stores one participant: ids, nickname, avatar URL, an alive flag, a seat number and two gift
 * ids. Seat numbers are 1-based in storage but 0-based when read through getSeat.
 */
package com.melnotia.maimai.tarot.notify;

import java.io.Serializable;

/**
 * 牌局参与者信息
 *
 **/
public final class TarotUserInfo implements Serializable {
    /**
     * These public fields default to 0 and the empty string, so reading them before any set gives
     * those values rather than null.
     */
    public long uid = 0;
    public long mmId = 0;
    public String nickname = "";
    public String avatar = "";
    /**
     * Starts true. TarotLayoutView.playRevealRound sets it false on the revealed player, after
     * which reveal rounds skip that seat and bindUser draws it broken.
     */
    private boolean alive = true;
    private int seat;
    private long displayGiftId;
    private long obtainGiftId;

    public boolean isAlive() {
        return alive;
    }

    public void setAlive(boolean alive) {
        this.alive = alive;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getMmId() {
        return mmId;
    }

    public void setMmId(long mmId) {
        this.mmId = mmId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Converts the stored 1-based seat to a 0-based index: a stored 1 returns 0. An unset seat of
     * 0 returns -1, which TarotLayoutView.bindSeats treats as out of range and skips.
     */
    public int getSeat() {
        return seat - 1;
    }

    /**
     * Private, so code outside this class cannot change seat through this setter.
     */
    private void setSeat(int seat) {
        this.seat = seat;
    }

    public long getDisplayGiftId() {
        return displayGiftId;
    }

    public void setDisplayGiftId(long displayGiftId) {
        this.displayGiftId = displayGiftId;
    }

    public long getObtainGiftId() {
        return obtainGiftId;
    }

    public void setObtainGiftId(long obtainGiftId) {
        this.obtainGiftId = obtainGiftId;
    }
}
