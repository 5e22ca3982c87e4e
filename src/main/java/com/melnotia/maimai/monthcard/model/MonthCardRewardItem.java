/*
 * Mutable holder for one element of MonthCardRewardModel.items. It pairs a CardUserReward and a
 * FreeUserReward with an int point, all set in the constructor and replaceable through setters.
 */
package com.melnotia.maimai.monthcard.model;

public class MonthCardRewardItem {
    CardUserReward cardUserReward;
    FreeUserReward freeUserReward;
    int point;

    /**
     * No checks are made, so either reward may be stored as null and readers must handle that.
     */
    public MonthCardRewardItem(CardUserReward cardUserReward, FreeUserReward freeUserReward, int point) {
        this.cardUserReward = cardUserReward;
        this.freeUserReward = freeUserReward;
        this.point = point;
    }

    public CardUserReward getCardUserReward() {
        return cardUserReward;
    }

    public void setCardUserReward(CardUserReward cardUserReward) {
        this.cardUserReward = cardUserReward;
    }

    public FreeUserReward getFreeUserReward() {
        return freeUserReward;
    }

    public void setFreeUserReward(FreeUserReward freeUserReward) {
        this.freeUserReward = freeUserReward;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
