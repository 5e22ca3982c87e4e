/*
 * Serializable snapshot of the current game: phase, countdown seconds, the user's bets, per-car
 * round data and balance, plus the result once drawn.
 */
package com.melnotia.maimai.net.model.car;

import java.io.Serializable;
import java.util.List;

public class CarData1 implements Serializable{
    public boolean open;
    public long serverTime;
    public int countDown; //下一次业务事件倒计时。秒单位
    public int state; //当前阶段
    public long gameTime; //场次

    public List<UserBet> userBetList; //用户投注详情
    public List<RoundCar> roundCarList; //场次赛车。从第一次到当前次的信息
    public long balance; //余额

    public List<String> roundFactor;
    public CarResult result; //开奖后的结果数据
    public int round;
}
