/*
 * Data holder for one daily ranking entry, with two ids, nickname, avatar and rank.
 */
package com.melnotia.maimai.ludo.bean;

public class LudoDailyStarItem {

    public long mmid;

    public String nick;

    public String avatar;

    public int rank;

    public long uid;

}
