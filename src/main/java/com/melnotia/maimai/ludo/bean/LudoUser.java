/*
 * Data holder for one player: profile, uid, rank, pieces, camp, gold won and hosting flag.
 */
package com.melnotia.maimai.ludo.bean;

import java.util.List;

public class LudoUser {

    public String nick;

    public String avatar;

    public long uid;

    public int rank;

    public List<LudoPiece> chessList;

    public int camp;

    public int winGold;

    public boolean hosting;

    /**
     * 转换为座位号
     */
    public int seatIndex() {
        // Camp counts from 1 and the seat number from 0, so camp 1 gives seat 0.
        return camp - 1;
    }
}
