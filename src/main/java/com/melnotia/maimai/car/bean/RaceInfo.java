/*
 * Current round state from fetchRaceInfo; RoundCar.carTracks reads its result to find each car's
 * stage positions.
 */
package com.melnotia.maimai.car.bean;

import java.io.Serializable;
import java.util.List;

public class RaceInfo implements Serializable {
    //比赛轮数
    public int round;
    //比赛当前场
    public int gameTime;
    //赛车当前状态
    public int state;
    //距离下阶段时间
    public int countDown;
    //用户余额
    public long balance;
    //用户余额，门票
    public long ticketBalance;
    //比赛结果
    public RaceResult result;
    //赛车投币信息
    public List<RoundCar> roundCarList;

    /**
     * The user's bets this round, as car and amount pairs.
     */
    public List<UserBet> userBetList;

    //是否能够投币
    public boolean open;

    //是否显示门票
    public boolean showTicket;

    //服务器时间
    public int serverTime;

    public List<Integer> resultList;

    public List<String> roundFactor;

}
