/*
 * Serializable pair of balances, diamond and ticket, kept as plain longs.
 */
package com.melnotia.maimai.luckynumber.bean;

import java.io.Serializable;

public class LuckyNumberChipResult implements Serializable {
    /** 钻石 */
    public long balance;
    /** 钻 */
    public long ticketBalance;
}
