/*
 * Serializable record for one prize entry, used in LotteryInfo's gift list and in the latest,
 * personal and lucky-bag rank lists. It holds prize details, and the uid, nickname, avatar and
 * createTime fields record who won it and when. Identity rests only on rewardId: equals and
 * hashCode ignore every other field. So two entries with the same rewardId but different winners
 * or counts are equal, which affects HashSet, HashMap keys and List.contains or remove.
 */
package com.melnotia.maimai.lottery.bean;

import java.io.Serializable;

public class GiftsItem implements Serializable {
    private int rewardType;

    private long rewardId;

    private String rewardName;

    private String img;

    private int rewardNum;

    private int itemType;

    private int money;

    /**
     * Public with no getter or setter, and left out of toString.
     */
    public String unit;

    private int pos;

    private int rareGift;

    //中奖用户id
    private long uid;

    //中奖用户名
    private String nickname;

    //中奖用户头像
    private String avatar;

    //中奖时间
    private long createTime;

    private long amount;

    private String mcoinImg;

    private int num;

    //是否是固定大奖
    private boolean fixedReward;

    public int getRewardType() {
        return rewardType;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    /**
     * Builds an item holding only an id, which is enough for equals-based lookups such as
     * List.indexOf, since equality reads rewardId alone.
     */
    public GiftsItem(long rewardId) {
        this.rewardId = rewardId;
    }


    /**
     * Leaves every field at its default: 0, false or null.
     */
    public GiftsItem() {
    }

    public long getRewardId() {
        return rewardId;
    }

    public void setRewardId(long rewardId) {
        this.rewardId = rewardId;
    }

    public String getRewardName() {
        return rewardName;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getRewardNum() {
        return rewardNum;
    }

    public void setRewardNum(int rewardNum) {
        this.rewardNum = rewardNum;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getRareGift() {
        return rareGift;
    }

    public void setRareGift(int rareGift) {
        this.rareGift = rareGift;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getMcoinImg() {
        return mcoinImg;
    }

    public void setMcoinImg(String mcoinImg) {
        this.mcoinImg = mcoinImg;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean isFixedReward() {
        return fixedReward;
    }

    public void setFixedReward(boolean fixedReward) {
        this.fixedReward = fixedReward;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares getClass rather than using instanceof, so an instance of a subclass never
        // equals a plain GiftsItem, even with the same rewardId.
        if (o == null || getClass() != o.getClass()) return false;
        GiftsItem giftsItem = (GiftsItem) o;
        return rewardId == giftsItem.rewardId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high and low halves, the same formula as
        // Long.hashCode. For example, rewardId 0x100000002 gives 1 ^ 2 = 3. This stays consistent
        // with equals because both read only rewardId.
        return (int) (rewardId ^ (rewardId >>> 32));
    }

    @Override
    public String toString() {
        // Prints every field except rewardType and unit.
        return "GiftsItem{" +
                "rewardId=" + rewardId +
                ", rewardName='" + rewardName + '\'' +
                ", img='" + img + '\'' +
                ", rewardNum=" + rewardNum +
                ", itemType=" + itemType +
                ", money=" + money +
                ", pos=" + pos +
                ", rareGift=" + rareGift +
                ", uid=" + uid +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", createTime=" + createTime +
                ", amount=" + amount +
                ", mcoinImg='" + mcoinImg + '\'' +
                ", num=" + num +
                ", fixedReward=" + fixedReward +
                '}';
    }
}
