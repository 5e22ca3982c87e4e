/*
 * Serializable seat-change notice holding old and new int seat ids, the affected user's
 * RoomUserInfo and an operator RoomUserInfo.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomSeatUserNotify implements Serializable {

    public int iOldSeatId;          // 上一次的麦位信息, 当用户上麦时为nullptr
    public int iNewSeatId;          // 新的麦位信息, 当用户下麦时为nullptr
    public RoomUserInfo tInfo;   // 用户信息, 使用iId==-1附带其它信息
    public RoomUserInfo tOPerator;
}
