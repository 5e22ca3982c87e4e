/*
 * Serializable wrapper around one list of RoomSeatBlockUser entries.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class RoomSeatUserBlockNotify implements Serializable {
    public List<RoomSeatBlockUser> blockList;
}
