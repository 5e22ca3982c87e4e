/*
 * One user bet: the chosen car and the staked amount.
 */
package com.melnotia.maimai.car.bean;

import java.io.Serializable;

public class UserBet implements Serializable {

    //压了哪一辆赛车
    public int car;
    //压了多少
    public long amount;
}
