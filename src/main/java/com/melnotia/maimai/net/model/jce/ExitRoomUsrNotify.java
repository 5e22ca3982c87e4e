/*
 * A user who left, with the room's user count.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class ExitRoomUsrNotify implements Serializable {
    public int iUsrNum;
    public RoomUserInfo tInfo;
}
