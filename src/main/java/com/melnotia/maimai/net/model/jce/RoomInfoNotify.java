/*
 * Serializable wrapper holding one RoomInfo reference, tRoomInfo, with no logic.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomInfoNotify implements Serializable {

    public RoomInfo tRoomInfo;         // 房间信息
}
