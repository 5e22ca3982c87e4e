package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

/** The users in a room, each with the seat (-1 none) and the permission it holds. */
public class GetRoomUsersRsp implements Serializable {
    public int eCode;
    public List<RoomUsrListElem> vRoomUsers;
}
