/*
 * Three long brokerage totals, split into chat, gift and room.
 */
package com.melnotia.maimai.net.model.pay;

public class WeekIncome {

    public long chatBrokerage;
    public long giftBrokerage;
    public long roomBrokerage;
}
