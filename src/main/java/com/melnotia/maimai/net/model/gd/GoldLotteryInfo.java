/*
 * Holds lottery state: ticket price and balance, lucky mode and its seconds, current and maximum
 * score, normal and lucky reward lists, lucky notices, gold balance, lottery price and allowed
 * lottery counts.
 */
package com.melnotia.maimai.net.model.gd;

import java.io.Serializable;
import java.util.List;

/**
 * 礼物抽奖信息
 */
public class GoldLotteryInfo implements Serializable {
    public int ticketPrice;
    public boolean luckyMode;
    public int luckySeconds;
    public int lotteryScore;
    public int maxLotteryScore;
    public int ticketBalance;
    public List<RewardItem> rewards;
    public List<RewardItem> luckyRewards;
    public List<LuckyNotice> luckyNotice;

    public boolean enabledTicket;
    public long goldBalance;
    public int lotteryPrice;

    public int animateSeconds;  //抽完奖后动画的显示时间
    public List<Integer> lotteryTimes;

    /**
     * Prints only the first six scalar fields, rewards and luckyNotice, the last labelled
     * luckyNotices; luckyRewards, enabledTicket, goldBalance, lotteryPrice, animateSeconds and
     * lotteryTimes do not appear in the output.
     */
    @Override
    public String toString() {
        return "GoldLotteryInfo{" +
                "ticketPrice=" + ticketPrice +
                ", luckyMode=" + luckyMode +
                ", luckySeconds=" + luckySeconds +
                ", lotteryScore=" + lotteryScore +
                ", maxLotteryScore=" + maxLotteryScore +
                ", ticketBalance=" + ticketBalance +
                ", rewards=" + rewards +
                ", luckyNotices=" + luckyNotice +
                '}';
    }
}
