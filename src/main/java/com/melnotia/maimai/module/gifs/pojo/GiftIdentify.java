package com.melnotia.maimai.module.gifs.pojo;

/**
 * @Description 对礼物ID的唯一标识
 */
public interface GiftIdentify extends Comparable<GiftIdentify>{

    /**
     * 送礼userid
     * @return userid
     */
    long getTheUserId();

    /**
     * 礼物ID
     */
    int getTheGiftId();

    /**
     * 礼物本次显示的 index
     */
    int getTheCurrentIndex();

    /**
     * 设置index
     * @param index index
     */
    void setTheCurrentIndex(int index);

    /**
     * 最近更新时间
     * @return 最近更新时间
     */
    long getTheLatestRefreshTime();

    /**
     * 设置最近更新时间
     */
    void setTheLatestRefreshTime(long latestRefreshTime);

    /**
     * 礼物数量
     */
    int getTheGiftCount();

    /**
     * 设置礼物数量
     * @param theGiftCount
     */
    void setTheGiftCount(int theGiftCount);

    /**
     * 礼物存活时间
     */
    long getTheGiftStay();

    /**
     * 设置礼物存活时间
     * @param theGiftStay
     */
    void setTheGiftStay(long theGiftStay);

    /**
     * 获取送礼类型
     */
    int getSendGiftType();

    /**
     * 获取送礼个数
     */
    int getTheSendGiftSize();

    /**
     * 设置送礼个数
     * @param theSendGiftTime
     */
    void setTheSendGiftSize(int theSendGiftTime);

}
