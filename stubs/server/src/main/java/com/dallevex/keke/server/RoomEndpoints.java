package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.melnotia.maimai.notify.NotifyIds;

/**
 * Rooms: entering (a locked room with its code), leaving, the heartbeat, members and their likes,
 * seats and mics. Each change is pushed to the room. The caller is the session's user; the room
 * owner manages seats and members, a user may take an open seat or leave one.
 */
final class RoomEndpoints implements LocalServer.Endpoints {

    @Override
    public void register(LocalServer server) {
        server.route("/room/effective/enter", call -> {
            long uid = call.uid();
            State.Room room = call.state.room(call.requireLong("roomId"));
            if (!room.password.isEmpty() && uid != room.owner && !room.password.equals(call.getString("password", ""))) {
                throw new ApiError(ApiError.WRONG_PASSWORD, "wrong room code");
            }
            State.Room old = call.state.roomOf(uid);
            room.heard.put(uid, System.currentTimeMillis());
            if (old != room) {
                if (old != null) {
                    leave(call, old, uid);
                }
                room.members().add(uid);
                room.entered.put(uid, System.currentTimeMillis());
                call.server.push.toRoom(room.roomId, NotifyIds.ENTER_ROOM_USR,
                        Json.obj("iUsrNum", room.members().size(), "tInfo", Views.roomUser(call.state.user(uid))));
                online(call, room);
            }
            return Json.obj("tRoomInfo", Views.roomInfo(call.state, room));
        });
        server.route("/room/effective/exit", call -> {
            long uid = call.uid();
            State.Room room = inRoom(call, uid);
            leave(call, room, uid);
            return Json.obj("eCode", 0);
        });
        server.route("/room/heartbeat/heartbeat", call -> {
            long uid = call.uid();
            State.Room room = inRoom(call, uid);
            long now = System.currentTimeMillis();
            room.heard.put(uid, now);
            for (Long member : room.members().toArray(new Long[0])) {
                Long heard = room.heard.get(member);
                if (heard == null || now - heard > call.state.memberIdleMs) {
                    leave(call, room, member);
                }
            }
            return Json.obj("eCode", 0);
        });
        server.route("/room/info", call ->
                Json.obj("tRoomInfo", Views.roomInfo(call.state, call.state.room(call.requireLong("roomId")))));
        server.route("/room/type/list", call -> call.state.config.getAsJsonArray("roomTypes"));
        server.route("/room/members", call -> {
            JsonArray users = new JsonArray();
            State.Room room = call.state.room(call.requireLong("roomId"));
            for (long uid : room.members()) {
                State.Seat seat = room.seatOf(uid);
                users.add(Json.obj("tInfo", Views.roomUser(call.state.user(uid)), "iSeatId", seat == null ? -1 : seat.id,
                        "ePMSN", uid == room.owner ? Views.PMSN_OWNER : Views.PMSN_USER));
            }
            return Json.obj("eCode", 0, "vRoomUsers", users);
        });
        server.route("/room/seat/member/update", call -> {
            long uid = call.uid();
            long target = call.getLong("targetUid", uid);
            State.Room room = inRoom(call, uid);
            if (target != uid) {
                manager(room, uid);
            }
            if (!room.members().contains(target)) {
                throw new ApiError(ApiError.NOT_IN_ROOM, "not in the room");
            }
            State.Seat from = room.seatOf(target);
            State.Seat to = null;
            if (call.getInt("op", 1) == 1) {
                to = seat(room, call.getInt("seatId", -1));
                if (to.uid != 0 && to.uid != target) {
                    throw new ApiError(ApiError.SEAT_TAKEN, "seat taken");
                }
                if (to.lock == 1 && uid != room.owner) {
                    throw new ApiError(ApiError.PERMISSION_DENIED, "seat locked");
                }
            }
            if (from != null) {
                from.uid = 0;
                from.mic = 0;
            }
            if (to != null) {
                to.uid = target;
            }
            call.server.push.toRoom(room.roomId, NotifyIds.ROOM_SEAT_USER, Json.obj(
                    "iOldSeatId", from == null ? -1 : from.id, "iNewSeatId", to == null ? -1 : to.id,
                    "tInfo", Views.seatUser(call.state, room, target), "tOPerator", Views.roomUser(call.state.user(uid))));
            if (from != null) {
                call.server.push.toRoom(room.roomId, NotifyIds.ROOM_SEAT,
                        Json.obj("tOPerator", Views.roomUser(call.state.user(uid)), "tSeatInfo", Views.seat(from)));
            }
            return Json.obj("eCode", 0);
        });
        server.route("/room/seat/state/update", call -> {
            long uid = call.uid();
            State.Room room = inRoom(call, uid);
            State.Seat seat = seat(room, call.getInt("seatId", -1));
            int lock = call.getInt("eState", seat.lock);
            int mic = call.getInt("eMIC", seat.mic);
            if (!room.manages(uid) && (lock != seat.lock || seat.uid != uid)) {
                throw new ApiError(ApiError.PERMISSION_DENIED, "not the room owner");
            }
            seat.lock = lock;
            seat.mic = mic;
            call.server.push.toRoom(room.roomId, NotifyIds.ROOM_SEAT,
                    Json.obj("tOPerator", Views.roomUser(call.state.user(uid)), "tSeatInfo", Views.seat(seat)));
            return Json.obj("eCode", 0);
        });
        server.route("/room/member/mic/update", call -> {
            long uid = call.uid();
            State.Room room = inRoom(call, uid);
            manager(room, uid);
            long target = call.requireLong("targetUid");
            State.Seat seat = room.seatOf(target);
            if (seat == null) {
                throw new ApiError(ApiError.NOT_IN_ROOM, "not on a seat");
            }
            seat.mic = call.getInt("state", 0) == 1 ? 1 : 0;
            call.server.push.toRoom(room.roomId, NotifyIds.ROOM_USER_MIC, Json.obj(
                    "tOPerator", Views.roomUser(call.state.user(uid)), "lUid", target, "eState", seat.mic + 1));
            return Json.obj("eCode", 0);
        });
        server.route("/room/member/kick", call -> {
            long uid = call.uid();
            State.Room room = inRoom(call, uid);
            manager(room, uid);
            long target = call.requireLong("targetUid");
            if (target == room.owner || !room.members().contains(target)) {
                throw new ApiError(ApiError.PERMISSION_DENIED, "can't kick this user");
            }
            call.server.push.toRoom(room.roomId, NotifyIds.KICK_ROOM_USR,
                    Json.obj("tInfo", Views.roomUser(call.state.user(target)), "tOPerator", Views.roomUser(call.state.user(uid))));
            leave(call, room, target);
            return Json.obj("eCode", 0);
        });
        server.route("/room/seat/music/update", call -> {
            long uid = call.uid();
            State.Room room = inRoom(call, uid);
            manager(room, uid);
            State.Seat seat = seat(room, call.getInt("seatId", -1));
            seat.music = call.getInt("state", 0) == 1 ? 1 : 0;
            call.server.push.toRoom(room.roomId, NotifyIds.ROOM_SEAT,
                    Json.obj("tOPerator", Views.roomUser(call.state.user(uid)), "tSeatInfo", Views.seat(seat)));
            return Json.obj("eCode", 0);
        });
        server.route("/room/user/card", call -> {
            State.User me = call.user();
            State.User u = call.state.user(call.requireLong("uid"));
            int rela = me.blacklist.contains(u.uid) ? UserEndpoints.RELA_BLACK : me.follows.contains(u.uid) ? UserEndpoints.RELA_FOLLOW : 0;
            return Json.obj("uid", u.uid, "kitoId", u.mmId, "nickname", u.nick, "avatar", u.avatar, "gender", u.gender,
                    "birthday", u.birthday, "richLevel", u.richLevel, "charmLevel", u.charmLevel, "relation", rela,
                    "officialHost", u.officialHost, "skills", UserEndpoints.skills(call, u),
                    "fansGroupMedal", call.server.fansGroup.wornMedal(u.uid));
        });
        server.route("/room/name/update", call -> {
            State.Room room = call.state.room(call.requireLong("roomId"));
            owner(room, call.uid());
            String name = call.getString("name", "").trim();
            if (name.isEmpty()) {
                throw new ApiError(ApiError.SHOW_MESSAGE, "The room's name can't be empty");
            }
            room.name = name;
            return changed(call, room);
        });
        server.route("/room/info/update", call -> {
            State.Room room = call.state.room(call.requireLong("roomId"));
            owner(room, call.uid());
            room.notice = call.getString("notice", room.notice);
            room.content = call.getString("content", room.content);
            room.cover = call.getString("cover", room.cover);
            return changed(call, room);
        });
        server.route("/room/timbre/update", call -> {
            State.Room room = call.state.room(call.requireLong("roomId"));
            manager(room, call.uid());
            room.musicTimbre = call.getInt("musicTimbre", 0);
            return changed(call, room);
        });
        server.route("/room/like/clear", call -> {
            State.Room room = call.state.room(call.requireLong("roomId"));
            manager(room, call.uid());
            room.likes.clear();
            changed(call, room);
            return "";
        });
        server.route("/room/cover/update", call -> {
            State.Room room = owned(call);
            room.background = call.getString("url", "");
            return changed(call, room);
        });
        server.route("/room/sub/state/update", call -> {
            State.Room room = owned(call);
            if (call.user().aristocracyLevel <= 0) {
                throw new ApiError(ApiError.PERMISSION_DENIED, "aristocrats only");
            }
            int state = call.getInt("state", 0);
            if (state != 1 && state != 2) {
                throw new ApiError(400, "no such state: " + state);
            }
            room.subState = state;
            changed(call, room);
            return Json.obj("iCode", 0);
        });
        server.route("/room/lock/update", call -> {
            long uid = call.uid();
            State.Room room = call.state.room(call.requireLong("roomId"));
            owner(room, uid);
            int code = call.getInt("password", 0);
            room.password = code == 0 ? "" : String.format("%04d", code);
            call.server.push.toRoom(room.roomId, NotifyIds.ROOM_LOCK,
                    Json.obj("isLocked", code != 0, "tOPerator", Views.roomUser(call.state.user(uid))));
            return Json.obj("eCode", 0);
        });
    }

    /** The room whose owner is the caller, and that the caller is in. */
    private static State.Room owned(Call call) {
        long uid = call.uid();
        return call.state.rooms.values().stream().filter(r -> r.owner == uid && r.members.contains(uid)).findFirst()
                .orElseThrow(() -> new ApiError(ApiError.PERMISSION_DENIED, "no room of yours"));
    }

    /** Tells the room its info changed; answers the room chat status. */
    private static Object changed(Call call, State.Room room) {
        call.server.push.toRoom(room.roomId, NotifyIds.ROOM_INFO, Json.obj("tRoomInfo", Views.roomInfo(call.state, room)));
        return Json.obj("roomId", room.roomId, "disabled", 0);
    }

    /** Takes the user off the room's seat and out of its members, and tells the room. */
    static void leave(Call call, State.Room room, long uid) {
        State.Seat seat = room.seatOf(uid);
        if (seat != null) {
            seat.uid = 0;
            seat.mic = 0;
            call.server.push.toRoom(room.roomId, NotifyIds.ROOM_SEAT_USER, Json.obj("iOldSeatId", seat.id,
                    "iNewSeatId", -1, "tInfo", Views.roomUser(call.state.user(uid))));
            call.server.push.toRoom(room.roomId, NotifyIds.ROOM_SEAT, Json.obj("tSeatInfo", Views.seat(seat)));
        }
        room.members().remove(uid);
        room.heard.remove(uid);
        call.server.quran.left(call, room.roomId, uid);
        call.server.sing.left(call, room.roomId, uid);
        call.server.push.toRoom(room.roomId, NotifyIds.EXIT_ROOM_USR,
                Json.obj("iUsrNum", room.members().size(), "tInfo", Views.roomUser(call.state.user(uid))));
        online(call, room);
    }

    /** Tells the room who is in it now. */
    private static void online(Call call, State.Room room) {
        JsonArray members = new JsonArray();
        for (long uid : room.members()) {
            State.User u = call.state.user(uid);
            members.add(Json.obj("uid", u.uid, "avatar", u.avatar, "nickname", u.nick));
        }
        call.server.push.toRoom(room.roomId, NotifyIds.ROOM_ONLINE_UPDATE,
                Json.obj("roomId", room.roomId, "roomNum", room.members().size(), "members", members));
    }

    private static State.Room inRoom(Call call, long uid) {
        State.Room room = call.state.roomOf(uid);
        if (room == null) {
            throw new ApiError(ApiError.NOT_IN_ROOM, "not in a room");
        }
        return room;
    }

    /** Refuses a caller who neither owns nor administers the room. */
    static void manager(State.Room room, long uid) {
        if (!room.manages(uid)) {
            throw new ApiError(ApiError.PERMISSION_DENIED, "not a room manager");
        }
    }

    private static void owner(State.Room room, long uid) {
        if (room.owner != uid) {
            throw new ApiError(ApiError.PERMISSION_DENIED, "not the room owner");
        }
    }

    private static State.Seat seat(State.Room room, int id) {
        if (id < 0 || id >= room.seats().size()) {
            throw new ApiError(400, "no such seat: " + id);
        }
        return room.seats().get(id);
    }
}
