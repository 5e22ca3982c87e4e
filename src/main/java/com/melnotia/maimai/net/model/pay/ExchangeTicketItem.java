/*
 * Holds an int tickets count together with a list of TicketToGift entries.
 */
package com.melnotia.maimai.net.model.pay;

import java.util.List;

public class ExchangeTicketItem {

    public int tickets;
    public List<TicketToGift> gifts;

}
