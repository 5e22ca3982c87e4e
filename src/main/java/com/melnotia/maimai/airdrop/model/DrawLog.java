package com.melnotia.maimai.airdrop.model;

public class DrawLog {

    /**
     * Seconds. AirdropDetailsAdapter multiplies this by 1000 before formatting.
     */
    private long drawTime;
    /**
     * Looked up in GiftManager, which may have no match.
     */
    private int giftId;
    private AirdropDetailsUser user;

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public AirdropDetailsUser getUser() {
        return user;
    }

    public void setUser(AirdropDetailsUser user) {
        this.user = user;
    }

    public long getDrawTime() {
        return drawTime;
    }

    public void setDrawTime(long drawTime) {
        this.drawTime = drawTime;
    }
}
