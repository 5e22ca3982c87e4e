/*
 * One gift option. num starts at 1 rather than zero, unlike the other numeric fields.
 */
package com.melnotia.maimai.net.model.pay;

public class TicketToGift {

    public long giftId;
    public String giftName;
    public int needTicket;
    public String giftImg;
    public int num = 1;
    public long money;
}
