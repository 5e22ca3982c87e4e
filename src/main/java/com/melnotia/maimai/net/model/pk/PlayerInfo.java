/*
 * One player, used as GameInfo's starter and accepter and as the values in Camp seats. It carries
 * its own RankingVO list. toString prints all eleven fields, so a player's whole ranking list
 * appears inside Camp and GameInfo output.
 */
package com.melnotia.maimai.net.model.pk;

import java.io.Serializable;
import java.util.List;

public class PlayerInfo implements Serializable{

    public long uid;
    public long kitoId;
    public String nickname;
    public String avatar;
    public int amount;
    public long roomId;

    // pk排行榜
    public List<RankingVO> rankingList;
    public long growCombatValues; // 获取战力值
    public int pkLevel;
    public String medalImg;
    public int totalPrice; // 总礼物金额

    /**
     * String fields are quoted and numbers are not, so a null nickname prints as nickname='null'.
     */
    @Override
    public String toString() {
        return "PlayerInfo{" +
                "uid=" + uid +
                ", kitoId=" + kitoId +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", amount=" + amount +
                ", roomId=" + roomId +
                ", rankingList=" + rankingList +
                ", growCombatValues=" + growCombatValues +
                ", pkLevel=" + pkLevel +
                ", medalImg='" + medalImg + '\'' +
                ", totalPrice=" + totalPrice +
                '}';
    }
}
