/*
 * Describes one user account returned by login: a session uid, a numeric id, a nickname, two long
 * amounts and a selection flag. It can be passed between Android components as a Parcelable and
 * also supports Java serialization, and both paths carry all six fields. The Parcel constructor
 * and writeToParcel must list the fields in the same order and with matching types. Otherwise
 * values shift into the wrong fields when they are read back.
 */
package com.melnotia.maimai.login.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class LoginAccountBean implements Parcelable, Serializable {

    //    User  数据
    String sessionUid;
    long mmId;
    String nickname;
    long mcoin;
    long orderAmount;
    @Expose(serialize = false, deserialize = false)
    boolean isSelect;

    public LoginAccountBean() {
    }

    protected LoginAccountBean(Parcel in) {
        sessionUid = in.readString();
        mmId = in.readLong();
        nickname = in.readString();
        mcoin = in.readLong();
        orderAmount = in.readLong();
        // The flag travels as one byte, and any nonzero byte reads back as true.
        isSelect = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR field to rebuild single instances and typed arrays
     * from a Parcel.
     */
    public static final Creator<LoginAccountBean> CREATOR = new Creator<LoginAccountBean>() {
        @Override
        public LoginAccountBean createFromParcel(Parcel in) {
            return new LoginAccountBean(in);
        }

        @Override
        public LoginAccountBean[] newArray(int size) {
            return new LoginAccountBean[size];
        }
    };

    public String getSessionUid() {
        return sessionUid;
    }

    public void setSessionUid(String sessionUid) {
        this.sessionUid = sessionUid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public long getMcoin() {
        return mcoin;
    }

    public void setMcoin(long mcoin) {
        this.mcoin = mcoin;
    }

    public long getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(long orderAmount) {
        this.orderAmount = orderAmount;
    }

    public long getMmId() {
        return mmId;
    }

    public void setMmId(long mmId) {
        this.mmId = mmId;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionUid);
        dest.writeLong(mmId);
        dest.writeString(nickname);
        dest.writeLong(mcoin);
        dest.writeLong(orderAmount);
        dest.writeByte((byte) (isSelect ? 1 : 0));
    }

    @Override
    public String toString() {
        return "LoginAccountBean{" +
                "sessionUid='" + sessionUid + '\'' +
                ", mmId=" + mmId +
                ", nickname='" + nickname + '\'' +
                ", mcoin=" + mcoin +
                ", orderAmount=" + orderAmount +
                ", isSelect=" + isSelect +
                '}';
    }
}
