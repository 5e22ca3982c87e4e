/*
 * Request to change a room's lock, carrying the caller's UserId, a numeric password and the room
 * id.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class SwitchRoomLockReq implements Serializable {

    public UserId tId;

    public int iPassWord;

    public long roomId;


    /**
     * All three values must be supplied here, because the class has no no-argument constructor.
     */
    public SwitchRoomLockReq(UserId tId, int iPassWord,long roomId) {
        this.tId = tId;
        this.iPassWord = iPassWord;
        this.roomId = roomId;
    }
}
