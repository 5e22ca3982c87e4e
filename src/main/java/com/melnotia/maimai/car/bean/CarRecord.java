/*
 * One past round from the user's paged race history, fetched through fetchCarRecord.
 */
package com.melnotia.maimai.car.bean;

import java.io.Serializable;
import java.util.List;

public class CarRecord implements Serializable {

    //比赛结果，车号
    public int result;

    //这一轮比赛结果总金额
    public long amount;

    //用户是否赢
    public boolean win;

    //第几轮比赛
    public int round;

    //这是第几场比赛
    public int gameTime;

    // 这一轮，用户压的宝
    public List<UserBet> userBetList;
}
