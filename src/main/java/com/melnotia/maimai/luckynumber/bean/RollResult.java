package com.melnotia.maimai.luckynumber.bean;

import java.io.Serializable;

/**
 * income and roundIncome are yuan doubles; number is the drawn value.
 */
public class RollResult implements Serializable {
    /** 实际转成的金额 元 */
    public double income;
    /** 摇出来的号码 */
    public int number;
    /** 每局摇的钻石转成的多少成的额度 元 */
    public double roundIncome;
}
