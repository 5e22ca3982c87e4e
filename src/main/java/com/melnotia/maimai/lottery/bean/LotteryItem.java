/*
 * Serializable activity entry for LotteryInfo, holding a url and an icon string.
 */
package com.melnotia.maimai.lottery.bean;

import java.io.Serializable;

public class LotteryItem implements Serializable {

    public String url;

    //抽奖icon
    public String icon;
}
