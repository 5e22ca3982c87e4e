/*
 * Serializable snapshot that groups bets, food configuration, result lists, countdown settings and
 * balances, nesting VegetableBet, Vegetable, VegetableResult and CountDownConfig. Every field is
 * public with no logic, and no field has an initializer, so the lists and nested objects stay null
 * until assigned.
 */
package com.melnotia.maimai.vegetable.bean;

import java.io.Serializable;
import java.util.List;

public class VegetableInfo implements Serializable {

    public List<VegetableBet> foodList;

    public List<Vegetable> foodConfigList;

    public List<Integer> resultList;

    public List<Integer> betGoldList;

    public VegetableResult result;

    public int date;

    public int startHour;
    public int endHour;

    public int round;
    public int countDown;
    public int stage;
    public long balance;

    public long ticketBalance;

    public boolean showTicket;

    public boolean open;

    public long income;

    public int gameTime;

    public int serverTime;

    public CountDownConfig countDownConfig;

    public String icon;

    public String url; //链接

}
