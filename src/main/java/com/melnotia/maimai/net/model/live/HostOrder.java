/*
 * Flat, serializable record of one order row. Amounts, durations and settlementStatus are ints;
 * only visitId and startTime are longs.
 */
package com.melnotia.maimai.net.model.live;

import java.io.Serializable;

/**
 * 主播订单详情实体类
 */

public class HostOrder implements Serializable {

    public String avatar;
    public String nick;
    public int grade;
    public int price;
    public int orderDuration;
    public int deductionMinutes;
    public int diamondAmount;
    public int settlementStatus;

    public long visitId;
    public long startTime;

}
