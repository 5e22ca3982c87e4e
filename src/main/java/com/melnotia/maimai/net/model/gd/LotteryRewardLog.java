/*
 * Holds one reward log row: an int create time and the Reward.
 */
package com.melnotia.maimai.net.model.gd;

import com.melnotia.maimai.net.model.room.Reward;

import java.io.Serializable;

public class LotteryRewardLog implements Serializable {
    public int createTime;
    public Reward reward;
}
