package com.melnotia.maimai.net.model;

import java.io.Serializable;

/**
 * 抽奖的结果
 */
public class NewUserRewordResult implements Serializable {
    //是百分之多少的奖励
    public int percent;
    //是第几个礼物
    public int index;
}
