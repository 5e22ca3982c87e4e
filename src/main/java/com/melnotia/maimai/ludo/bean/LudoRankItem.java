/*
 * Data holder for one ranking entry: two ids, nickname, avatar, rank and amount.
 */
package com.melnotia.maimai.ludo.bean;

public class LudoRankItem {

    public long mmid;
    public String nick;
    public String avatar;
    public int rank;
    public int amount;
    public long uid;

}
