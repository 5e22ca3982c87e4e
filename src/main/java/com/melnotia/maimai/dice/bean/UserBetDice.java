package com.melnotia.maimai.dice.bean;

import java.io.Serializable;

/**
 * @title 下注信息
 */
public class UserBetDice implements Serializable {

    public long amount;//筹码数量
    /**
     * Uses the BetDiceConfig codes. Unknown codes display as numbers.
     */
    public int betResult;//下注类型 1.小 2.大 3.豹子

}
