/*
 * One past round for the record list, holding the round number, start time in seconds, the win
 * flag and amount, the user's bets and the draw detail. DiceRecordAdapter reads each field.
 */
package com.melnotia.maimai.dice.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @title 开奖记录
 */
public class DiceRecord implements Serializable {

    public int round;//第几轮
    public int gameTime;//游戏开启时间，秒
    public boolean win;
    public long amount;
    public List<UserBetDice> userBetList;
    public DiceResultDetail resultDetail;

}
