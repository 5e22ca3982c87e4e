/*
 * Pairs the current long price with a list of Long price values and two boolean switches.
 */
package com.melnotia.maimai.net.model.live;

import java.io.Serializable;
import java.util.List;

public class HostPriceConfig implements Serializable {

    public long price;
    public List<Long> priceList;
    public boolean canUpdatePrice;
    public boolean orderSwitch;

}
