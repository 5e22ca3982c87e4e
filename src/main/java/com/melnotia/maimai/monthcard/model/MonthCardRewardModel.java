/*
 * Reward-screen payload returned by MonthCardRepository.fetchRewardInfo. MonthCardActivity hands
 * the whole object to MonthCardRewardFragment.showRewards and reads the banner, points, countdown
 * and openCard flag itself. It passes productList, countDown and rewardImg to
 * MonthCardOpenCardDialog. Fields are package-private, are held exactly as passed and can be
 * replaced through setters.
 */
package com.melnotia.maimai.monthcard.model;

import java.util.List;

public class MonthCardRewardModel {
    String banner;
    /**
     * The activity treats this value as seconds. It copies it into remainingSeconds and takes one
     * off per 1000 ms tick, so this field itself never changes.
     */
    int countDown;
    List<MonthCardRewardItem> items;
    /**
     * When true, the activity hides the open-card prompt and ignores taps on the info area, so the
     * open-card dialog cannot be shown.
     */
    boolean openCard;
    List<ProductItem> productList;
    String rewardImg;
    int totalPoint;

    public MonthCardRewardModel(String banner, int countDown, List<MonthCardRewardItem> items, boolean openCard, List<ProductItem> productList, String rewardImg, int totalPoint) {
        this.banner = banner;
        this.countDown = countDown;
        this.items = items;
        this.openCard = openCard;
        this.productList = productList;
        this.rewardImg = rewardImg;
        this.totalPoint = totalPoint;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public int getCountDown() {
        return countDown;
    }

    public void setCountDown(int countDown) {
        this.countDown = countDown;
    }

    public List<MonthCardRewardItem> getItems() {
        return items;
    }

    public void setItems(List<MonthCardRewardItem> items) {
        this.items = items;
    }

    public boolean isOpenCard() {
        return openCard;
    }

    public void setOpenCard(boolean openCard) {
        this.openCard = openCard;
    }

    public List<ProductItem> getProductList() {
        return productList;
    }

    public void setProductList(List<ProductItem> productList) {
        this.productList = productList;
    }

    public String getRewardImg() {
        return rewardImg;
    }

    public void setRewardImg(String rewardImg) {
        this.rewardImg = rewardImg;
    }

    public int getTotalPoint() {
        return totalPoint;
    }

    public void setTotalPoint(int totalPoint) {
        this.totalPoint = totalPoint;
    }
}
