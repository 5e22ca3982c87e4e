package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melnotia.maimai.notify.NotifyIds;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The TV room: the video lists by source and a search over them (the seed's "videos"), what each
 * room plays (set by its owner: play, pause, resume), and the answer to the clients' poll of
 * NotifyIds.VIDEO_INFO with the room's video and how far it has played. The owner turns the room
 * into a TV room or back into another type, and the whole room is told.
 */
final class VideoEndpoints implements LocalServer.Endpoints {
    static final int PAGE = 10;
    /** VideoInfo.state */
    static final int PLAYING = 1;
    static final int PAUSED = 2;
    /** The room type of a TV room; another type stops what the room watched. */
    static final int TV_ROOM = 22;

    /** What a room plays: the video, its state, and its position at the time it was set. */
    private static final class Playing {
        JsonObject video;
        int state;
        long playedMs;
        long since;

        int playedSeconds(long now) {
            long ms = playedMs + (state == PLAYING ? now - since : 0);
            return (int) Math.min(ms / 1000, video.get("duration").getAsInt());
        }
    }

    private final Map<Long, Playing> rooms = new HashMap<>();

    @Override
    public void register(LocalServer server) {
        server.route("/room/video/list", call -> {
            JsonObject videos = call.state.config.getAsJsonObject("videos");
            int source = call.getInt("source", 0);
            JsonArray sources = videos.getAsJsonArray("sources");
            if (source == 0) {
                source = sources.get(0).getAsJsonObject().get("source").getAsInt();
            }
            JsonArray list = new JsonArray();
            for (JsonElement v : videos.getAsJsonArray("list")) {
                if (v.getAsJsonObject().get("source").getAsInt() == source) {
                    list.add(v);
                }
            }
            return Json.obj("source", source, "sourceList", sources, "videos", list);
        });
        server.route("/room/video/search", call -> {
            String key = call.getString("key", "").toLowerCase(Locale.ROOT);
            String token = call.getString("pageToken", "");
            int from = token.isEmpty() ? 0 : Integer.parseInt(token);
            JsonArray found = new JsonArray();
            for (JsonElement v : call.state.config.getAsJsonObject("videos").getAsJsonArray("list")) {
                if (v.getAsJsonObject().get("title").getAsString().toLowerCase(Locale.ROOT).contains(key)) {
                    found.add(v);
                }
            }
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(from + PAGE, found.size()); i++) {
                page.add(found.get(i));
            }
            return Json.obj("videos", page, "nextPageToken", from + PAGE < found.size() ? String.valueOf(from + PAGE) : "",
                    "prevPageToken", "");
        });
        server.route("/room/video/play", call -> {
            State.Room room = owned(call);
            JsonObject video = find(call.state, call.getString("videoId", ""));
            Playing p = new Playing();
            p.video = video;
            p.state = PLAYING;
            p.since = System.currentTimeMillis();
            rooms.put(room.roomId, p);
            return info(room.roomId, p);
        });
        server.route("/room/video/state", call -> {
            State.Room room = owned(call);
            Playing p = rooms.get(room.roomId);
            if (p == null) {
                throw new ApiError(400, "nothing plays");
            }
            long now = System.currentTimeMillis();
            p.playedMs = p.playedSeconds(now) * 1000L;
            p.since = now;
            p.state = call.getInt("state", p.state);
            return info(room.roomId, p);
        });
        server.route("/room/type/update", call -> {
            State.Room room = owned(call);
            room.type = (int) call.requireLong("typeId");
            if (room.type != TV_ROOM) {
                rooms.remove(room.roomId);
            }
            call.server.push.toRoom(room.roomId, NotifyIds.CHANGE_ROOM_TYPE, Json.obj("lRoomId", room.roomId, "eType", room.type));
            return Json.obj("eCode", 0);
        });
        server.push.poller(NotifyIds.VIDEO_INFO, (uid, request) -> {
            State.Room room = server.state.roomOf(uid);
            Playing p = room == null ? null : rooms.get(room.roomId);
            return Json.obj("info", p == null ? Json.obj("state", 0, "roomId", room == null ? 0 : room.roomId) : info(room.roomId, p));
        });
    }

    /** The app's VideoInfo. */
    private static JsonObject info(long roomId, Playing p) {
        return Json.obj("state", p.state, "playedSeconds", p.playedSeconds(System.currentTimeMillis()),
                "duration", p.video.get("duration").getAsInt(), "roomId", roomId, "title", p.video.get("title").getAsString(),
                "videoId", p.video.get("videoId").getAsString(), "createTime", (int) (p.since / 1000));
    }

    private static JsonObject find(State state, String videoId) {
        for (JsonElement v : state.config.getAsJsonObject("videos").getAsJsonArray("list")) {
            if (v.getAsJsonObject().get("videoId").getAsString().equals(videoId)) {
                return v.getAsJsonObject();
            }
        }
        throw new ApiError(400, "no such video: " + videoId);
    }

    /** The caller's room, which the caller owns: only the owner picks what the room watches. */
    private static State.Room owned(Call call) {
        long uid = call.uid();
        State.Room room = ChatEndpoints.member(call, uid);
        if (room.owner != uid) {
            throw new ApiError(ApiError.PERMISSION_DENIED, "not the room owner");
        }
        return room;
    }
}
