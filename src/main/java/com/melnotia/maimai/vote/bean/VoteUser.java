/*
 * Describes one voter in a vote ranking by id, avatar, nickname and vote count, and can be passed
 * either as a Parcelable or as a Serializable.
 */
package com.melnotia.maimai.vote.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class VoteUser implements Parcelable, Serializable {

    public long uid;
    public String avatar;
    public String nick;
    public int num;//得票数

    public VoteUser() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them (uid, avatar, nick, num); changing
     * one order without the other garbles every field read after the change.
     */
    protected VoteUser(Parcel in) {
        this.uid = in.readLong();
        this.avatar = in.readString();
        this.nick = in.readString();
        this.num = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.uid);
        dest.writeString(this.avatar);
        dest.writeString(this.nick);
        dest.writeInt(this.num);
    }


    /**
     * Android uses CREATOR to rebuild a VoteUser from a Parcel; newArray only allocates an empty
     * array of the requested size.
     */
    public static final Parcelable.Creator<VoteUser> CREATOR = new Parcelable.Creator<VoteUser>() {
        @Override
        public VoteUser createFromParcel(Parcel p1) {
            return new VoteUser(p1);
        }

        @Override
        public VoteUser[] newArray(int p1) {
            return new VoteUser[p1];
        }
    };
}
