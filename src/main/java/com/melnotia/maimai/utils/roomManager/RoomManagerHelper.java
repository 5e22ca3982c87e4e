package com.melnotia.maimai.utils.roomManager;

import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomSeatInfo;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.utils.roomManager.pojo.EPermissionPlayMix;

import java.util.ArrayList;
import java.util.List;

/** Roles and rights in a room, read from its info. */
public final class RoomManagerHelper {
    /** A user's permission in a room (RoomInfo.mPermissions, RoomUsrListElem.ePMSN); 0 none. */
    public static final int PMSN_USER = 1;
    public static final int PMSN_RECEPTIONIST = 2;
    public static final int PMSN_ADMIN = 3;
    public static final int PMSN_OWNER = 4;

    /** Who a gift from the room can go to, set as the gift panel opens. */
    public static final List<RoomUserInfo> giftReceivers = new ArrayList<>();

    private RoomManagerHelper() {
    }

    private static int permission(RoomInfo room, long uid) {
        Integer p = room == null ? null : room.mPermissions.get(uid);
        return p == null ? 0 : p;
    }

    public static boolean isRoomOwner(RoomInfo room, long uid) {
        return room != null && uid != 0 && room.lUid == uid;
    }

    public static boolean isAdmin(RoomInfo room, long uid) {
        return permission(room, uid) == PMSN_ADMIN;
    }

    public static boolean isReceptionist(RoomInfo room, long uid) {
        return permission(room, uid) == PMSN_RECEPTIONIST;
    }

    /** The owner or an admin. */
    public static boolean isRoomManager(RoomInfo room, long uid) {
        return isRoomOwner(room, uid) || isAdmin(room, uid);
    }

    /** Tapping a seat user's name offers to follow them while in this room. */
    public static boolean isFollowTipEnabled(RoomInfo room) {
        return room != null && RoomManager.isInRoom() && room.lNo == RoomManager.getRoomId();
    }

    /** The room's sound quality (RoomInfo.musicTimbre): 1 saves data, 10 is high, else standard. */
    public static int getAudioQuality(RoomInfo room) {
        return room == null ? 0 : room.musicTimbre;
    }

    public static EPermissionPlayMix getPlayMixPermission(RoomInfo room) {
        long me = UserSessionHelper.getUid();
        if (isRoomOwner(room, me)) {
            return EPermissionPlayMix.EPermission_Play_Mix_CanPlay;
        }
        RoomSeatInfo seat = RoomManager.getSeatInfo(me);
        if (seat == null) {
            return EPermissionPlayMix.EPermission_Play_Mix_NoSeat;
        }
        return seat.eMusic == 1 ? EPermissionPlayMix.EPermission_Play_Mix_CanPlay : EPermissionPlayMix.EPermission_Play_Mix_NoPermission;
    }

    /** Singing needs the right to play music into the room. */
    public static boolean canSing(RoomInfo room) {
        return getPlayMixPermission(room) == EPermissionPlayMix.EPermission_Play_Mix_CanPlay;
    }

    /** The owner and the admins set the room's sound quality. */
    public static boolean canSwitchAudioQuality(RoomInfo room) {
        return isRoomManager(room, UserSessionHelper.getUid());
    }

    /** The current room's description. */
    public static String getRoomDesc() {
        return RoomManager.getRoomInfo().content;
    }

    /** The users on the room's seats and the owner, except the sender, become the gift receivers. */
    public static void updateGiftState(RoomInfo room, long senderUid) {
        giftReceivers.clear();
        if (room == null) {
            return;
        }
        long ownerUid = room.tOwnerInfo == null ? 0 : room.tOwnerInfo.lUid;
        if (ownerUid != 0 && ownerUid != senderUid) {
            giftReceivers.add(room.tOwnerInfo);
        }
        for (RoomUserInfo user : room.mSeatUserInfos.values()) {
            // the owner on a seat is a receiver already
            if (user != null && user.lUid != 0 && user.lUid != senderUid && user.lUid != ownerUid) {
                giftReceivers.add(user);
            }
        }
    }
}
