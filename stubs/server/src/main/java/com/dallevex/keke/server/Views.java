package com.dallevex.keke.server;

import com.google.gson.JsonObject;

/** The server's state as the app's models read it (their Java field names are the JSON keys). */
final class Views {
    /** A user's permission in a room (the app's RoomManagerHelper.PMSN_...). */
    static final int PMSN_USER = 1;
    static final int PMSN_ADMIN = 3;
    static final int PMSN_OWNER = 4;

    private Views() {
    }

    /** jce UserInfo */
    static JsonObject userInfo(State.User u) {
        return Json.obj("lUid", u.uid, "sNick", u.nick, "sAvatar", u.avatar, "iGender", u.gender,
                "sCountry", u.country, "iMMId", u.mmId, "iRichLevel", u.richLevel, "iCharmLevel", u.charmLevel, "officialHost", u.officialHost,
                "aristocracyLevel", u.aristocracyLevel);
    }

    /** The stars of an official host's task (the seat's host-task badge opens its page). */
    static final int HOST_TASK_STARS = 3;

    /** jce RoomUserInfo */
    static JsonObject roomUser(State.User u) {
        JsonObject user = Json.obj("lUid", u.uid, "sNickName", u.nick, "sAvatar", u.avatar, "iMMId", u.mmId,
                "iRichLevel", u.richLevel, "iCharmLevel", u.charmLevel);
        if (u.officialHost) {
            user.add("hostTask", Json.obj("maxStar", HOST_TASK_STARS));
        }
        return user;
    }

    /** jce RoomUserInfo of a user on the room's seats, with the user's likes there. */
    static JsonObject seatUser(State state, State.Room r, long uid) {
        JsonObject user = roomUser(state.user(uid));
        user.addProperty("likeValue", r.likes.getOrDefault(uid, 0L));
        return user;
    }

    /** jce RoomSeatInfo */
    static JsonObject seat(State.Seat s) {
        return Json.obj("iId", s.id, "eMIC", s.mic, "eState", s.lock, "iState", 0, "eMusic", s.music);
    }

    /** jce RoomInfo; the room id is both its instance id and its number. */
    static JsonObject roomInfo(State state, State.Room r) {
        JsonObject seats = new JsonObject();
        JsonObject seatUsers = new JsonObject();
        for (State.Seat s : r.seats()) {
            seats.add(String.valueOf(s.id), seat(s));
            if (s.uid != 0) {
                seatUsers.add(String.valueOf(s.id), seatUser(state, r, s.uid));
            }
        }
        JsonObject permissions = new JsonObject();
        for (long admin : r.admins) {
            permissions.addProperty(String.valueOf(admin), PMSN_ADMIN);
        }
        permissions.addProperty(String.valueOf(r.owner), PMSN_OWNER);
        return Json.obj("prid", r.roomId, "rtcToken", "rtc-" + r.roomId, "mPermissions", permissions, "lNo", r.roomId, "lUid", r.owner, "sName", r.name,
                "sCoverUrl", r.background, "coverPic", r.cover, "sNotice", r.notice, "content", r.content, "eType", r.type, "template", r.template, "bLocked", !r.password.isEmpty(),
                "mSeatInfos", seats, "mSeatUserInfos", seatUsers, "tOwnerInfo", seatUser(state, r, r.owner),
                "bOwnerIn", r.members().contains(r.owner), "iUsrNum", r.members().size(), "totalNum", r.members().size(),
                "subState", r.subState, "musicTimbre", r.musicTimbre, "likeFeatureEnabled", r.likeFeatureEnabled);
    }

    /** home HomeRoomListItemInfo */
    static JsonObject roomItem(State.Room r) {
        return Json.obj("roomId", r.roomId, "roomNo", r.roomId, "name", r.name, "cover", r.cover,
                "country", r.country, "type", r.type, "roomType", r.type, "userNum", r.members().size());
    }
}
