package com.melnotia.maimai.monthcard.model;

import java.util.List;

/** The month card's reward of a point milestone (the card's paid one; the free one is FreeUserReward): its rewards and whether it was claimed. */
public class CardUserReward {
    long rewardId;
    boolean received;
    List<Rewards> rewards;

    public long getRewardId() {
        return rewardId;
    }

    public boolean isReceived() {
        return received;
    }

    public void setReceived(boolean received) {
        this.received = received;
    }

    public List<Rewards> getRewards() {
        return rewards;
    }
}
