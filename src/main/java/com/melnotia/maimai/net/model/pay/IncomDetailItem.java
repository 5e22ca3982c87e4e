/*
 * Holds an amount and an mmid. The no-argument constructor leaves both at zero.
 */
package com.melnotia.maimai.net.model.pay;

public class IncomDetailItem {

    public IncomDetailItem() {
    }

    public IncomDetailItem(long amount, long mmid) {
        this.amount = amount;
        this.mmid = mmid;
    }

    public long amount;
    public long mmid;

}
