package com.melnotia.maimai.dice.bean;

import java.io.Serializable;

public class DiceResultDetail implements Serializable {

    public int diceNum;//开奖号码
    /**
     * Uses the BetDiceConfig codes. Other values display as the bare dice number.
     */
    public int result;//1.小 2.大 3.豹子

}
