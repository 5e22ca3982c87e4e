/*
 * Summary of one airdrop inside the detail reply: its name, amount and type, timing and finish
 * values, and how many gifts it holds and how many were drawn. It is a plain holder filled through
 * setters.
 */
package com.melnotia.maimai.airdrop.model;

public class GiftAirdrop {

    private String name;
    /**
     * amount is a long, unlike the other counts, so it can exceed Integer.MAX_VALUE.
     */
    private long amount;
    private int type;
    private int useSecond;
    private int finish;
    private int giftNum;
    /**
     * Kept next to giftNum; nothing in this class checks that it stays at or below giftNum.
     */
    private int drawGiftNum;

    public int getGiftNum() {
        return giftNum;
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }

    public int getDrawGiftNum() {
        return drawGiftNum;
    }

    public void setDrawGiftNum(int drawGiftNum) {
        this.drawGiftNum = drawGiftNum;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public int getUseSecond() {
        return useSecond;
    }

    public void setUseSecond(int useSecond) {
        this.useSecond = useSecond;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
