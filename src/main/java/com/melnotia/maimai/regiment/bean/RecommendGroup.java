/*
 * Serializable recommended fan group: host nick, avatar, host uid and fan count.
 */
package com.melnotia.maimai.regiment.bean;

import java.io.Serializable;

public class RecommendGroup implements Serializable {
    public String nick;
    public String avatar;
    public long hostUid;
    public int fansNum;
}
