/*
 * Serializable notice with an operator RoomUserInfo and a map of RoomSeatInfo entries keyed by
 * Integer.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.Map;

public class RoomSeatAllNotify implements Serializable {

    public RoomUserInfo tOPerator;    // 处理的人员信息
    public Map<Integer, RoomSeatInfo> mSeatInfo;    // key-seat ID, value-seat信息
}
