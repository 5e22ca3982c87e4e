package com.melnotia.maimai.luckynumber.bean;

import java.io.Serializable;

/**
 * bonus is a String while amount is a long, so parse it before any arithmetic.
 */
public class LuckyNumberRecord implements Serializable {
    /** 本局投注额 */
    public long amount;
    /** 本局赢得额度 */
    public String bonus;
    /** 投注区间 */
    public String range;
    /** 投注的数字 */
    public int number;
    /** 投注的次数  次 */
    public int gameTime;
    /** 投注时间有没有赢， true 赢， false 没赢 */
    public boolean win;
}
