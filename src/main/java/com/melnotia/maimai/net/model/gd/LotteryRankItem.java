/*
 * Holds one ranking row: user id, avatar, nickname, amount and rank position.
 */
package com.melnotia.maimai.net.model.gd;

import java.io.Serializable;

public class LotteryRankItem implements Serializable {
    public long uid;
    public String avatar; //头像
    public String nickname;
    public long amount; //金额
    public int rank;
}
