/*
 * One game between a starter and an accepter, with two Camp sides and an optional nested GameInfo
 * in game. status values 1 to 4 are read through four is-methods, and giftCondition 1 is what
 * isUnlimitGift reports. Two GameInfo objects are equal when their gameIds match.
 */
package com.melnotia.maimai.net.model.pk;

import java.io.Serializable;
import java.util.List;

public class GameInfo implements Serializable {

    public long gameId;
    public long roomId;
    public PlayerInfo starter;
    public PlayerInfo accepter;
    public int status;
    public long giftId;
    public int playingSeconds;
    public int gameTotalSeconds;
    public int createTime;
    public int giftCondition; // 0:礼物条件，1：低消条件
    public int type;

    public Camp alphaCamp;
    public Camp bravoCamp;

    public int localPassTime;

    // pk排行榜
    public List<RankingVO> rankingList;

    /**
     * Nested object of the same type. toString leaves it out, so printing does not descend into
     * it.
     */
    public GameInfo game;

    /**
     * True only for giftCondition 1; 0 or any other value gives false.
     */
    public boolean isUnlimitGift() {
        return giftCondition == 1;
    }

    /**
     * Compares gameId alone, so two snapshots of one game are equal even when status or seconds
     * differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        GameInfo that = (GameInfo) o;
        return gameId == that.gameId;
    }

    @Override
    public int hashCode() {
        return (int) (gameId ^ (gameId >>> 32));
    }

    /**
     * Each status check tests one exact value: 2 here, 1 for isPking, 3 for isAbandon and 4 for
     * isStart. Any other status makes all four false.
     */
    public boolean isLaunchPk() {
        return status == 2;
    }

    public boolean isPking() {
        return status == 1;
    }

    public boolean isAbandon() {
        return status == 3;
    }

    public boolean isStart() {
        return status == 4;
    }

    @Override
    public String toString() {
        return "GameInfo{" +
                "gameId=" + gameId +
                ", roomId=" + roomId +
                ", starter=" + starter +
                ", accepter=" + accepter +
                ", status=" + status +
                ", giftId=" + giftId +
                ", playingSeconds=" + playingSeconds +
                ", gameTotalSeconds=" + gameTotalSeconds +
                ", createTime=" + createTime +
                ", giftCondition=" + giftCondition +
                ", type=" + type +
                ", alphaCamp=" + alphaCamp +
                ", bravoCamp=" + bravoCamp +
                ", localPassTime=" + localPassTime +
                ", rankingList=" + rankingList +
                '}';
    }
}
