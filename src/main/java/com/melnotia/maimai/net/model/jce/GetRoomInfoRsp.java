package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/** Answer of entering or reading a room. */
public class GetRoomInfoRsp implements Serializable {
    public RoomInfo tRoomInfo;
}
