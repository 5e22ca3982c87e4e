/*
 * Holds this round's outcome for the user: whether they joined, the chips won, the dice values,
 * the winner ranking and the draw detail.
 */
package com.melnotia.maimai.dice.bean;

import java.io.Serializable;
import java.util.List;

public class DiceResult implements Serializable {

    public boolean join;//是否参与了本轮
    public long amount;//本轮赢得的筹码
    public List<Integer> resultDice;//开奖结果

    public List<DiceResultRank> rankList;//中奖排行
    public DiceResultDetail resultDetail;//本轮开奖详情

}
