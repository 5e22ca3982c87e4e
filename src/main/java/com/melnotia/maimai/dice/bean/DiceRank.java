/*
 * One leaderboard entry, with a user's id, nickname, avatar, gender and amount.
 */
package com.melnotia.maimai.dice.bean;

import java.io.Serializable;

/**
 * @title 排行榜
 */
public class DiceRank implements Serializable {

    public String nickname;
    public String headPortrait;
    public int gender;
    public long amount;
    public long uid;

}
