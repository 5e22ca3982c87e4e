/*
 * One entry in a round's winner ranking, with a nickname, an avatar and an amount.
 */
package com.melnotia.maimai.dice.bean;

import java.io.Serializable;

/**
 * @title 中奖排行
 */
public class DiceResultRank implements Serializable {

    public String nickname;
    public String headPortrait;
    public long amount;

}
