/*
 * A catalogue gift that can travel in Android parcels and through Java serialization, and that
 * Room also stores as a row keyed by gid. The parcel constructor and writeToParcel must keep the
 * same field order: gid, giftName, gUrl, money.
 */
package com.melnotia.maimai.net.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/** A gift of the catalogue; GiftDao caches gifts in the app's database (table gift). */
@Entity(tableName = "gift")
public class Gift implements Parcelable, Serializable {
    /**
     * gid is the row key, so two gifts with the same gid map to the same row.
     */
    @PrimaryKey
    private long gid;
    private String giftName;
    private String gUrl;
    private long money;

    public Gift() {
    }

    @Ignore
    protected Gift(Parcel in) {
        // A parcel has no field names, so these reads must mirror writeToParcel step for step;
        // swapping the two string reads would swap the name and the URL.
        gid = in.readLong();
        giftName = in.readString();
        gUrl = in.readString();
        money = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(gid);
        dest.writeString(giftName);
        dest.writeString(gUrl);
        dest.writeLong(money);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Gift> CREATOR = new Creator<Gift>() {
        @Override
        public Gift createFromParcel(Parcel in) {
            return new Gift(in);
        }

        @Override
        public Gift[] newArray(int size) {
            return new Gift[size];
        }
    };

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGUrl() {
        return gUrl;
    }

    public void setGUrl(String gUrl) {
        this.gUrl = gUrl;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }
}
