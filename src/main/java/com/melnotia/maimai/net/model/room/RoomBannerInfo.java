package com.melnotia.maimai.net.model.room;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Describes one room banner: an image, a type code for what the banner targets, a room id or URL
 * target, and a start and end time. equals compares all six fields, and hashCode is built from the
 * same six so that equal banners hash alike.
 */
public class RoomBannerInfo implements Serializable {

    public String imgUrl;
    public int objType;//objType：1=房间，2=h5活动，
    public long roomId;
    public String toUrl;
    public long startTime;
    public long endTime;

    /**
     * Values for objType: 1 is a room and 2 is an H5 activity, as the field comment says, and
     * codes 3 to 10 name further targets.
     */
    public static final int TYPE_ROOM = 1;
    public static final int TYPE_H5 = 2;

    public static final int TYPE_GOLD_REWARD = 3;
    public static final int TYPE_KITO_REWARD = 4;
    public static final int TYPE_ROULETTE = 5;
    public static final int TYPE_TAROT = 6;
    public static final int TYPE_PK = 7;
    public static final int TYPE_REDPACKAGE = 8;

    public static final int TYPE_HALF_H5 = 9;
    public static final int TYPE_HALF_H5_TWICE = 10;

    @Override
    public boolean equals(Object obj) {
        // TextUtils.equals counts two null strings as equal, so two banners that both lack an
        // image or URL can still match.
        if (obj instanceof RoomBannerInfo) {
            RoomBannerInfo info = (RoomBannerInfo) obj;
            if (TextUtils.equals(info.imgUrl, imgUrl) && info.objType == objType && info.roomId == roomId
                    && TextUtils.equals(info.toUrl, toUrl) && info.startTime == startTime && info.endTime==endTime) {
                return true;
            }
        }

        // When the type differs or any field differs, the result falls back to identity
        // comparison, which is false here except for the same object.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        int result = imgUrl != null ? imgUrl.hashCode() : 0;
        result = 31 * result + objType;
        // Folds the 64-bit id into an int by XORing its high and low halves. For example, roomId 1
        // gives 1, and 2^32 gives 1 as well.
        result = 31 * result + (int) (roomId ^ (roomId >>> 32));
        result = 31 * result + (toUrl != null ? toUrl.hashCode() : 0);
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        return result;
    }
}
