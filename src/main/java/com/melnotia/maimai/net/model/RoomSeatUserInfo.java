/*
 * Serializable pairing of a RoomUserInfo with a seat position; two seats count as equal when both
 * carry info with the same lUid.
 */
package com.melnotia.maimai.net.model;

import com.melnotia.maimai.net.model.jce.RoomUserInfo;

import java.io.Serializable;

public class RoomSeatUserInfo implements Serializable {
    private RoomUserInfo info;
    private int userPos;

    public RoomUserInfo getInfo() {
        return info;
    }

    public void setInfo(RoomUserInfo info) {
        this.info = info;
    }

    public int getUserPos() {
        return userPos;
    }

    public void setUserPos(int userPos) {
        this.userPos = userPos;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof  RoomSeatUserInfo){
            // Both infos must be non-null; otherwise, or when the uids differ, the result falls
            // back to identity through Object.equals. userPos is not compared, so one user at
            // seats 1 and 3 compares equal.
            if(((RoomSeatUserInfo)obj).info != null && this.info != null && ((RoomSeatUserInfo)obj).info.lUid ==this.info.lUid){
                return true;
            }
        }
        return super.equals(obj);
    }
}
