/*
 * Serializable record of one user bet: the car id and the amount staked.
 */
package com.melnotia.maimai.net.model.car;

import java.io.Serializable;

public class UserBet implements Serializable{
    public int car;//赛车id
    public long amount; //压分
}
