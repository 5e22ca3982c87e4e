package com.melnotia.maimai.utils.roomManager;

import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.net.model.jce.RoomTypeInfo;

import java.util.List;

/** The current room's staff and the room types the server lists. */
public final class RoomPermissionUtils {
    private RoomPermissionUtils() {
    }

    /** An admin or receptionist of the current room. */
    public static boolean isStaff(long uid) {
        return RoomManagerHelper.isAdmin(RoomManager.getRoomInfo(), uid)
                || RoomManagerHelper.isReceptionist(RoomManager.getRoomInfo(), uid);
    }

    /** The room type with this id, or null. */
    public static RoomTypeInfo getRoomType(int typeId) {
        List<RoomTypeInfo> types = AppGlobals.roomTypeListProperty.get();
        if (types != null) {
            for (RoomTypeInfo type : types) {
                if (type != null && type.typeId == typeId) {
                    return type;
                }
            }
        }
        return null;
    }
}
