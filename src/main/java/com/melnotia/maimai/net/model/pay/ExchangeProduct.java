/*
 * One exchange option: long from and to amounts, a name, and its id.
 */
package com.melnotia.maimai.net.model.pay;

public class ExchangeProduct {

    public long from;
    public long to;
    public String name;
    public long exchangeProductId;

}
