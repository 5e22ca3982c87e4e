/*
 * A gift and its count that can travel in Android Parcels and through Java serialization.
 * writeToParcel and the Parcel constructor use the same order, the Gift parcelable first and then
 * num. equals matches on gift id alone.
 */
package com.melnotia.maimai.net.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class UserGift implements Parcelable, Serializable {
    private Gift gift;
    private int num;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof UserGift) {
            // Both gifts must be non-null; num is ignored, so 3 and 5 of gift id 10 compare equal,
            // and every other case falls back to identity.
            if (((UserGift) obj).gift != null && this.gift != null && ((UserGift) obj).gift.getGid() == this.gift.getGid()) {
                return true;
            }
        }
        return super.equals(obj);
    }

    public UserGift() {

    }

    /**
     * Only the gid is set and num stays 0, which is enough for equals to match a stored UserGift
     * with the same gid.
     */
    public UserGift(long gid) {
        gift = new Gift();
        gift.setGid(gid);
    }

    protected UserGift(Parcel in) {
        // Gift's class loader lets the nested parcelable be rebuilt; the reads must keep the order
        // used in writeToParcel.
        gift = in.readParcelable(Gift.class.getClassLoader());
        num = in.readInt();
    }

    public static final Creator<UserGift> CREATOR = new Creator<UserGift>() {
        @Override
        public UserGift createFromParcel(Parcel in) {
            return new UserGift(in);
        }

        @Override
        public UserGift[] newArray(int size) {
            return new UserGift[size];
        }
    };

    public Gift getGift() {
        return gift;
    }

    public void setGift(Gift gift) {
        this.gift = gift;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes gift then num; changing this order would make the Parcel constructor read the
        // fields wrongly.
        dest.writeParcelable(gift, flags);
        dest.writeInt(num);
    }
}
