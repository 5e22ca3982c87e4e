/*
 * Holds two long balances together with a list of ExchangeProduct options.
 */
package com.melnotia.maimai.net.model.pay;

import java.util.List;

public class ExchangeGoldItem {

    public long amethyst;
    public long mcoin;
    public List<ExchangeProduct> exchangeProducts;

}
