/*
 * Serializable payload returned by both the gold and kito info calls. It holds the gold, coin,
 * lucky-bag and kito counters, the draw price, luck and maxLuck, help text, the prize list as
 * GiftsItem entries, and an activity entry. Only this class's plain getters and setters are shown
 * working on it.
 */
package com.melnotia.maimai.lottery.bean;

import java.io.Serializable;
import java.util.List;

public class LotteryInfo implements Serializable {

    /**
     * Held as int, while the counters below it are long.
     */
    private int maxLuck;

    private long gold;
    private long coin;

    private long price;
    private long luckyBag;
    private String helpText;
    private List<GiftsItem> gifts;

    private int luck;

    private long kitoNum;

    private long kitoAmount;

    //活动信息
    private LotteryItem activity;

    public long getKitoAmount() {
        return kitoAmount;
    }

    public void setKitoAmount(long kitoAmount) {
        this.kitoAmount = kitoAmount;
    }

    public long getKitoNum() {
        return kitoNum;
    }

    public void setKitoNum(long kitoNum) {
        this.kitoNum = kitoNum;
    }

    public int getMaxLuck() {
        return maxLuck;
    }

    public long getGold() {
        return gold;
    }

    public void setGold(long gold) {
        this.gold = gold;
    }

    public void setMaxLuck(int maxLuck) {
        this.maxLuck = maxLuck;
    }

    public long getCoin() {
        return coin;
    }

    public void setCoin(long coin) {
        this.coin = coin;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public long getLuckyBag() {
        return luckyBag;
    }

    public void setLuckyBag(long luckyBag) {
        this.luckyBag = luckyBag;
    }

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    /**
     * Returns the held list itself, so a caller that sorts or edits it changes this object's list
     * too.
     */
    public List<GiftsItem> getGifts() {
        return gifts;
    }

    public void setGifts(List<GiftsItem> gifts) {
        this.gifts = gifts;
    }

    public int getLuck() {
        return luck;
    }

    public void setLuck(int luck) {
        this.luck = luck;
    }

    public LotteryItem getActivity() {
        return activity;
    }

    public void setActivity(LotteryItem activity) {
        this.activity = activity;
    }
}
