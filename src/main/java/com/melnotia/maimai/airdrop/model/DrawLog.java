/*
 * One entry of an airdrop's draw history: who drew, which gift id, and when.
 */
package com.melnotia.maimai.airdrop.model;

import com.melnotia.maimai.net.model.AirdropUserInfo;

public class DrawLog {

    /**
     * Stored in seconds; AirdropDetailsAdapter multiplies it by 1000 before formatting.
     */
    private long drawTime;
    /**
     * Resolved to a Gift through GiftTypeChecker.getGift, which may find none.
     */
    private int giftId;
    private AirdropUserInfo user;

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public AirdropUserInfo getUser() {
        return user;
    }

    public void setUser(AirdropUserInfo user) {
        this.user = user;
    }

    public long getDrawTime() {
        return drawTime;
    }

    public void setDrawTime(long drawTime) {
        this.drawTime = drawTime;
    }
}
