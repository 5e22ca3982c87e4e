package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Request to put a user on seat iSeatId; who fills lTid follows the note on it.
 */
public class OnRoomSeatReq implements Serializable {

    public long lTid;            //c2c 上麦 lTid只填自己,   主播上麦邀请 lTid填观众id

    public UserId tId;
    public int iSeatId;          //要上麦的seatid
}
