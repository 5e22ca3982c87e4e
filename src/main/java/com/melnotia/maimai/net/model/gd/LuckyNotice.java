/*
 * Holds one notice: a user's nickname and avatar with a Reward.
 */
package com.melnotia.maimai.net.model.gd;

import com.melnotia.maimai.net.model.room.Reward;

import java.io.Serializable;

/**
 *  lucky时广播的GoldLotteryInfo.luckyNotice
 */
public class LuckyNotice implements  Serializable {
    public String nickname;
    public String avatar;
    public Reward reward;
}
