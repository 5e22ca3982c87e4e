/*
 * A player's settlement, extending GamePlayer with the amount earned, a winner flag and a reward.
 * The Parcelable methods write and read only amount and winner, so seat, uid, nickname, avatar,
 * mmid and reward come back at their defaults when an object is rebuilt from a Parcel.
 */
package com.melnotia.maimai.bigwinner.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.melnotia.maimai.net.model.room.Reward;

import java.io.Serializable;

public class GameResult extends GamePlayer implements Parcelable, Serializable {
    public long amount; //最后收益
    public boolean winner; //是否大赢家

    public Reward reward; //奖励


    /**
     * Must read in the same order writeToParcel writes, a long and then a byte; a different order
     * would misread the fields.
     */
    protected GameResult(Parcel in) {
        amount = in.readLong();
        winner = in.readByte() != 0;
    }

    public static final Creator<GameResult> CREATOR = new Creator<GameResult>() {
        @Override
        public GameResult createFromParcel(Parcel in) {
            return new GameResult(in);
        }

        @Override
        public GameResult[] newArray(int size) {
            return new GameResult[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(amount);
        // Parcel here carries the boolean as a byte: 1 for true and 0 for false, read back with !=
        // 0.
        dest.writeByte((byte) (winner ? 1 : 0));
    }
}
