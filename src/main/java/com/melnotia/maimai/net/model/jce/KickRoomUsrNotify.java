/*
 * The removed user (tInfo) and the user who removed them (tOPerator).
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class KickRoomUsrNotify implements Serializable {
    public RoomUserInfo tInfo;
    public RoomUserInfo tOPerator;
}
