/*
 * A user who entered, with the room's user count.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class EnterRoomUsrNotify implements Serializable {
    public int iUsrNum;
    public RoomUserInfo tInfo;
}
