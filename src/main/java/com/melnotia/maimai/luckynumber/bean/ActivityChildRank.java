/*
 * Serializable holder for one sub-entry of a ranking: nickname, user id, amount and avatar.
 */
package com.melnotia.maimai.luckynumber.bean;

import java.io.Serializable;

/** 活动子排行 */
public class ActivityChildRank implements Serializable {
    public String nick;
    public long uid;
    public long amount;
    public String avatar;
}
