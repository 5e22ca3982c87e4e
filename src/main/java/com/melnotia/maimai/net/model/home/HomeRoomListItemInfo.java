/*
 * One room's list data, held in public fields. Callers may read some of them through getters, but
 * roomId, roomType and borderUrl have no getter and are read only as fields. type and roomType are
 * separate values.
 */
package com.melnotia.maimai.net.model.home;

import java.io.Serializable;

/** A room on the home list. */
public class HomeRoomListItemInfo implements Serializable {
    public long roomId;
    public long roomNo;
    public String name;
    public String cover;
    public String country;
    public int type;
    public int roomType;
    public int userNum;
    public boolean rec;
    public String borderUrl;

    public long getRoomNo() {
        return roomNo;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getCountry() {
        return country;
    }

    public int getType() {
        return type;
    }

    public int getUserNum() {
        return userNum;
    }

    public boolean isRec() {
        return rec;
    }
}
