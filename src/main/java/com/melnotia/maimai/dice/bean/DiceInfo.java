package com.melnotia.maimai.dice.bean;

import java.io.Serializable;
import java.util.List;

public class DiceInfo implements Serializable {
    /**
     * serverTime and gameTime are int seconds. Widen them to long before converting to
     * milliseconds.
     */
    public int serverTime;//服务器时间戳，秒
    public int round;//第几轮
    public int gameTime;//游戏开启时间，秒

    public long balance;
    public long ticketBalance;
    public long income;//今日收入
    public List<BetDiceConfig> betDiceNumList;//下注配置
    public boolean showTicket;//显示飞机票
    public List<Integer> betGoldList;//下注配置
    public List<UserBetDice> userBetList;//下注记录

    public String url;//顶部链接
    public String icon;//顶部icon
    /**
     * startHour and endHour bound the hours when the game runs.
     */
    public int startHour;//开启时间段
    public int endHour;

    public CountDownConfig countDownConfig;//倒计时配置
    public List<DiceResultDetail> resultDetailList;//最近开奖记录

    public boolean open;//开启和关闭的标志
    public DiceResult result;//开奖结果
}
