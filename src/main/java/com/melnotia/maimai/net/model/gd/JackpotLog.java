/*
 * Holds one jackpot log row with a time and an amount as ints.
 */
package com.melnotia.maimai.net.model.gd;

import java.io.Serializable;

public class JackpotLog implements Serializable {
    public int createTime; //时间
    public int amount; //金币数
}
