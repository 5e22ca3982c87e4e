package com.melnotia.maimai.monthcard.model;

/** One thing a month-card reward gives: its picture, name and count. */
public class Rewards {
    String img;
    String rewardName;
    int num;

    public String getImg() {
        return img;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getNum() {
        return num;
    }
}
