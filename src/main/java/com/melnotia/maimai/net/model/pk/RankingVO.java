/*
 * One ranking row, used in the rankingList of both GameInfo and PlayerInfo. gender is a short and
 * amount a long.
 */
package com.melnotia.maimai.net.model.pk;

import java.io.Serializable;

public class RankingVO implements Serializable {

    public long uid;
    public long kitoId;
    public String nickname;
    public String avatar;
    public short gender;
    public int level;
    public long amount;
}
