/*
 * Represents one bet keyed by its result code; equality, hashing and the label lookup depend on
 * result alone, while amount is carried alongside.
 */
package com.melnotia.maimai.net.model.bj;

import com.melnotia.maimai.common.AppCommon.DensityUtil;

import java.io.Serializable;
import java.util.Objects;

import tv.master.common.R;

public class BaijiaUserBet implements Serializable {

    public static final int BET_SMALL = 1;

    public static final int BET_BIG = 2;

    public static final int BET_TRIPLE = 3;

    public int result;
    public long amount;

    public BaijiaUserBet() {
    }

    public BaijiaUserBet(int result) {
        this.result = result;
    }

    /**
     * Maps a result code to a string resource through DensityUtil.getString: 2 gives
     * R.string.Player, 1 gives R.string.Banker, 3 gives R.string.Draw, and any other value, 0
     * included, returns an empty string with no lookup.
     */
    public static String transferBet(int result){
        String xx;
        switch (result) {
            case BET_BIG:
                xx = DensityUtil.getString(R.string.Player);
                break;
            case BET_SMALL:
                xx = DensityUtil.getString(R.string.Banker);
                break;
            case BET_TRIPLE:
                xx = DensityUtil.getString(R.string.Draw);
                break;
            default:
                xx = "";
                break;
        }
        return xx;
    }
    /**
     * Compares only result, so bets on code 2 with amounts 100 and 500 are equal and a HashSet
     * keeps only the first one added.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaijiaUserBet that = (BaijiaUserBet) o;
        return result == that.result;
    }

    @Override
    public int hashCode() {
        return Objects.hash(result);
    }
}
