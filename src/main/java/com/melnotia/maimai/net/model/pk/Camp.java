/*
 * One side of a game: its seat counts, its totals, and a map from Integer keys to the PlayerInfo
 * in each seat. GameInfo holds two of these, as alphaCamp and bravoCamp.
 */
package com.melnotia.maimai.net.model.pk;

import java.io.Serializable;
import java.util.Map;

public class Camp implements Serializable {

    public int amount;
    public long gameId;
    public long roomId;
    public int campCode;
    public int maxSeat;
    public int remainSeat;
    public int totalPrice;
    /**
     * toString prints this map through its own toString, which for the standard maps prints each
     * PlayerInfo through PlayerInfo.toString.
     */
    public Map<Integer, PlayerInfo> seats;

    @Override
    public String toString() {
        return "Camp{" +
                "gameId=" + gameId +
                ", roomId=" + roomId +
                ", campCode=" + campCode +
                ", maxSeat=" + maxSeat +
                ", remainSeat=" + remainSeat +
                ", amount=" + amount +
                ", totalPrice=" + totalPrice +
                ", seats=" + seats +
                '}';
    }
}
