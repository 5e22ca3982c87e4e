/*
 * Serializable result of a gold or kito draw request. It holds the prizes drawn as
 * LotteryResultItem entries plus kito amount, lucky coin, lucky bag, gold and luck counters. Every
 * field is public and also has a getter and setter, so it can be read or changed either way.
 */
package com.melnotia.maimai.lottery.bean;

import java.io.Serializable;
import java.util.List;

public class LotteryResultInfo implements Serializable{

    public long kitoAmount;

    public long luckyCoin;

    public long luckyBag;

    public long gold;

    /**
     * Both luck fields are long here but int in LotteryInfo, so copying them into LotteryInfo
     * needs a narrowing cast that drops any bits above 32.
     */
    public long luck;

    public long maxLuck;

    //抽中的礼物
    public List<LotteryResultItem> gifts;

    public long getKitoAmount() {
        return kitoAmount;
    }

    public void setKitoAmount(long kitoAmount) {
        this.kitoAmount = kitoAmount;
    }

    public List<LotteryResultItem> getGifts() {
        return gifts;
    }

    public void setGifts(List<LotteryResultItem> gifts) {
        this.gifts = gifts;
    }

    public long getLuckyCoin() {
        return luckyCoin;
    }

    public void setLuckyCoin(long luckyCoin) {
        this.luckyCoin = luckyCoin;
    }

    public long getLuckyBag() {
        return luckyBag;
    }

    public void setLuckyBag(long luckyBag) {
        this.luckyBag = luckyBag;
    }

    public long getGold() {
        return gold;
    }

    public void setGold(long gold) {
        this.gold = gold;
    }

    public long getLuck() {
        return luck;
    }

    public void setLuck(long luck) {
        this.luck = luck;
    }

    public long getMaxLuck() {
        return maxLuck;
    }

    public void setMaxLuck(long maxLuck) {
        this.maxLuck = maxLuck;
    }
}
