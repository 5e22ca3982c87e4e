/*
 * Holds how long each phase of a dice round lasts: the winner list, betting, settlement and
 * shaking.
 */
package com.melnotia.maimai.dice.bean;

import java.io.Serializable;

public class CountDownConfig implements Serializable {

    public int showWin;//显示中奖名单倒计时
    public int waitBet;//等待下注时长
    public int settle;//结算时长
    public int shake;//摇骰子时长

}
