package com.melnotia.maimai.airdrop.model;

/** One gift of an airdrop type and how many of it the drop holds. */
public class AirdropGiftItem {
    private int giftId;
    private int num;

    public int getGiftId() {
        return giftId;
    }

    public int getNum() {
        return num;
    }
}
