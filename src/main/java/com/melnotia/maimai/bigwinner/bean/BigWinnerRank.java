/*
 * One leaderboard row from the rank request, with the player's identity and the amount won.
 */
package com.melnotia.maimai.bigwinner.bean;

public class BigWinnerRank {
    public long uid;
    public String nickname; //昵称
    public String avatar;

    public long mmid;

    public long amount; //赢得麦豆
    public int rank; //排名
}
