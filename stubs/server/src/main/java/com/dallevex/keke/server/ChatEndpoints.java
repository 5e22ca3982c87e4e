package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melnotia.maimai.notify.NotifyIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The room's chat: a user's text goes to everyone in the room as a chat message push and into the
 * room's history (the last HISTORY_SIZE messages, which the owner or admins clear); an image's URL (type IMAGE, sent by the room's
 * owner or admins) the same way; the chat switch, which while closed lets only the owner and admins
 * send; the quick texts; danmaku, one per user every
 * DANMA_WAIT_MS, pushed to the room's other users; seat emojis, a game emoji with a drawn result.
 */
final class ChatEndpoints implements LocalServer.Endpoints {
    static final int HISTORY_SIZE = 50;
    static final long DANMA_WAIT_MS = 30_000;
    /** A chat item whose content is an image's URL. */
    static final int IMAGE = 8;
    /** The refusal of a danmaku sent inside the wait. */
    static final int DANMA_TOO_SOON = 400;

    private final Map<Long, List<JsonObject>> history = new HashMap<>();
    private final Map<Long, Long> lastDanma = new HashMap<>();
    private final Random random = new Random();

    @Override
    public void register(LocalServer server) {
        server.route("/room/chat/send", call -> {
            long uid = call.uid();
            State.Room room = member(call, uid);
            String text = call.getString("text", "").trim();
            if (text.isEmpty()) {
                throw new ApiError(400, "empty message");
            }
            int type = call.getInt("type", 0) == IMAGE ? IMAGE : 1;
            if (type == IMAGE && !room.manages(uid)) {
                throw new ApiError(ApiError.PERMISSION_DENIED, "only the room's managers send images");
            }
            if (room.chatDisabled == 1 && !room.manages(uid)) {
                throw new ApiError(ApiError.PERMISSION_DENIED, "The room's chat is closed");
            }
            post(call, room, message(call.state.user(uid), type, text));
            return Json.obj("roomId", room.roomId);
        });
        server.route("/room/chat/history", call -> {
            JsonArray list = new JsonArray();
            history.getOrDefault(call.requireLong("roomId"), List.of()).forEach(list::add);
            return list;
        });
        server.route("/room/chat/clear", call -> {
            State.Room room = call.state.room(call.requireLong("roomId"));
            RoomEndpoints.manager(room, call.uid());
            history.remove(room.roomId);
            return "";
        });
        server.route("/room/chat/status", call -> {
            State.Room room = member(call, call.uid());
            return Json.obj("roomId", room.roomId, "disabled", room.chatDisabled);
        });
        server.route("/room/chat/status/switch", call -> {
            long uid = call.uid();
            State.Room room = member(call, uid);
            RoomEndpoints.manager(room, uid);
            room.chatDisabled = 1 - room.chatDisabled;
            return Json.obj("roomId", room.roomId, "disabled", room.chatDisabled);
        });
        server.route("/room/input/randomTexts", call -> call.state.config.get("quickTexts"));
        server.route("/room/danma/send", call -> {
            long uid = call.uid();
            State.Room room = member(call, uid);
            long now = System.currentTimeMillis();
            Long last = lastDanma.get(uid);
            if (last != null && now - last < DANMA_WAIT_MS) {
                throw new ApiError(DANMA_TOO_SOON, "one danmaku every 30 seconds");
            }
            lastDanma.put(uid, now);
            State.User u = call.state.user(uid);
            JsonObject danma = Json.obj("uid", uid, "nick", u.nick, "avatar", u.avatar, "text", call.getString("text", ""));
            call.server.push.toRoomBut(room.roomId, uid, NotifyIds.ROOM_DANMAKU, danma);
            return Json.obj("roomId", room.roomId, "disabled", 0);
        });
        server.route("/room/emoji/send", call -> {
            long uid = call.uid();
            State.Room room = member(call, uid);
            int gameType = call.getInt("gameType", 0);
            call.server.push.toRoom(room.roomId, NotifyIds.ROOM_SEAT_EMOJI, Json.obj("tOPerator", Views.roomUser(call.state.user(uid)),
                    "iEmojiId", call.getInt("emojiId", 0), "iResult", gameType == 0 ? 0 : 1 + random.nextInt(6)));
            return Json.obj("roomId", room.roomId);
        });
        server.route("/room/welcome/msg", call -> Json.obj("uid", call.uid()));
        server.route("/room/interact/click", call -> Json.obj("uid", call.uid()));
    }

    /** A chat item as the app's RoomHistoryMsgItem reads it. */
    static JsonObject message(State.User u, int type, String content) {
        return Json.obj("type", type, "content", content, "nick", u.nick, "userId", u.uid, "avatar", u.avatar,
                "richLevel", u.richLevel, "charmLevel", u.charmLevel);
    }

    /** Pushes the message to the room and keeps it in the room's history. */
    void post(Call call, State.Room room, JsonObject message) {
        List<JsonObject> list = history.computeIfAbsent(room.roomId, k -> new ArrayList<>());
        list.add(message);
        if (list.size() > HISTORY_SIZE) {
            list.remove(0);
        }
        call.server.push.toRoom(room.roomId, NotifyIds.ROOM_CHAT_MESSAGE, message);
    }

    static State.Room member(Call call, long uid) {
        State.Room room = call.state.roomOf(uid);
        if (room == null) {
            throw new ApiError(ApiError.NOT_IN_ROOM, "not in a room");
        }
        return room;
    }
}
