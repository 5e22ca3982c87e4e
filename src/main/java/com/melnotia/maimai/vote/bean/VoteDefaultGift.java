/*
 * Holds the id, name and picture of the gift used as a vote's default gift.
 */
package com.melnotia.maimai.vote.bean;

import java.io.Serializable;

public class VoteDefaultGift implements Serializable {
    public long gid;
    public String giftName;
    public String picture;
}
