/*
 * Serializable snapshot of the game settings and the user's state. It holds the open flag, amounts
 * and balances, the roll numbers, bet options, broadcast entries for the banner, countdown timings
 * and bonus rates.
 */
package com.melnotia.maimai.luckynumber.bean;

import java.io.Serializable;
import java.util.List;

public class LuckyNumberInfo implements Serializable {
    /** 是否开启游戏 */
    public boolean open;
    /** 额度 分*/
    public long amount;
    /** 余额 */
    public long balance;
    /** 钻石余额  */
    public long ticketBalance;
    /** 展示钻石和转化钻石按钮  */
    public boolean showTicket;
    /** 收益 */
    public double income;
    /** 摇一摇的号码 */
    public int[] rangeList;
    /** 每局投注钻石最低额度 */
    public List<Integer> betGoldList;
    /** 播报信息列表 */
    public List<ActivityRank> broadcastList;
    /** 玩法介绍地址 */
    public String url;

    public CountDownConfig countDownConfig;
    /** 获取分成比例 */
    public double bonus;
    /** 分成保底基数 */
    public double bonusBaseRate;

    /**
     * Start and end of an hour range, kept as plain ints.
     */
    public int startHour;
    public int endHour;

    public String icon;
}
