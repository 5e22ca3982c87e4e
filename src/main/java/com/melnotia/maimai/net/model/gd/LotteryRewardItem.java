/*
 * Holds one reward slot: availability, item id, its Reward, lottery times, quantity, and progress
 * counted against maxProgress.
 */
package com.melnotia.maimai.net.model.gd;

import com.melnotia.maimai.net.model.room.Reward;

import java.io.Serializable;

public class LotteryRewardItem implements Serializable {
    public boolean available;
    public long itemId;
    public Reward reward;
    public int lotteryTimes;
    public int maxProgress;
    public int progress;
    public int quantity;
}
