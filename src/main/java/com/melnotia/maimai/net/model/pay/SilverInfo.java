/*
 * Profile and balance data for one user, plus two SilverDescContent blocks, each with its own
 * title and content.
 */
package com.melnotia.maimai.net.model.pay;

import java.io.Serializable;

public class SilverInfo implements Serializable {

    public long uid;
    public long mmid;
    public String nick;
    public String avatar;
    public String icon;
    public long balance;
    public SilverDescContent useSilver;
    public SilverDescContent getSilver;

}
