package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

/** The users in a room. */
public class GetRoomUsersRsp implements Serializable {
    public List<RoomUserInfo> vRoomUsers;
}
