package com.melnotia.maimai.airdrop.model;

/** A gift in an airdrop's prize list. */
public class AirdropGiftItem {
    private long giftId;
    private int num;

    public long getGiftId() {
        return giftId;
    }

    public int getNum() {
        return num;
    }
}
