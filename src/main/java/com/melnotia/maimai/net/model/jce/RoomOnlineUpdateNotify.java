/*
 * Serializable update of a room id, an int count and a list of RoomOnlineUser entries.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class RoomOnlineUpdateNotify implements Serializable {
    public long roomId;
    public int roomNum;
    public List<RoomOnlineUser> members;
}
