package com.melnotia.maimai.luckynumber.bean;

import java.io.Serializable;

/**
 * amount and balance are in fen as longs; income is in yuan as a double.
 */
public class ExtractResult implements Serializable {
    /** 提取金额 分 */
    public long amount;
    /** 提取后余额 分 */
    public long balance;
    /** 提取的余额转换成的金额数 元 */
    public double income;
}
