/*
 * A request to change a room's type. The no-arg constructor leaves all three fields zero, and the
 * other constructor sets them together.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class ChangeRoomTypeReq implements Serializable {
    public long lUid;
    public int eType;
    public long lOwnerUid;

    public ChangeRoomTypeReq() {
    }

    public ChangeRoomTypeReq(long lUid, int eType, long lOwnerUid) {
        this.lUid = lUid;
        this.eType = eType;
        this.lOwnerUid = lOwnerUid;
    }
}
