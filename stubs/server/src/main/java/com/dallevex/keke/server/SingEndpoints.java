package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnotia.maimai.notify.NotifyIds;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * The singing room: the song library of sing.json plus the songs users upload (their files kept
 * here), and each room's jukebox: the queue, whose head is the singer's track (1 waiting for the
 * singer, 2 singing, 3 paused), pushed to the room on each change.
 */
final class SingEndpoints implements LocalServer.Endpoints {
    static final int PREPARING = 1;
    static final int PLAYING = 2;
    static final int SUSPEND = 3;

    private final JsonArray countries;
    private final JsonArray songs;
    /** The uploaded songs' files by song id. */
    private final Map<Long, byte[]> files = new HashMap<>();
    private final Map<Long, Jukebox> rooms = new HashMap<>();
    private long nextTrackId = 1;
    private long lastUpdate;

    private static final class Track {
        long trackId;
        JsonObject user;
        JsonObject song;
        int state;
        int createTime;
        /** Seconds left when the track last started or paused, and when that was. */
        double remaining;
        long since;
    }

    private static final class Jukebox {
        final List<Track> tracks = new ArrayList<>();
        long lastUpdateTime;
    }

    SingEndpoints() {
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                SingEndpoints.class.getResourceAsStream("/sing.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        countries = data.getAsJsonArray("countries");
        songs = data.getAsJsonArray("songs");
    }

    @Override
    public void register(LocalServer server) {
        server.route("/room/ktvsong/getList", call -> {
            String code = call.getString("countryCode", "");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement s : songs) {
                if (s.getAsJsonObject().get("country").getAsString().equals(code)) {
                    found.add(song(server, s.getAsJsonObject()));
                }
            }
            return Json.obj("countryList", countries, "songList", page(found, call));
        });
        server.route("/room/ktvsong/search", call -> {
            String word = call.getString("word", "").trim().toLowerCase();
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement s : songs) {
                JsonObject song = s.getAsJsonObject();
                if (!word.isEmpty() && (song.get("songName").getAsString().toLowerCase().contains(word)
                        || song.get("songAuthor").getAsString().toLowerCase().contains(word))) {
                    found.add(song(server, song));
                }
            }
            return page(found, call);
        });
        server.route("/room/ktvsong/file", call -> {
            long songId = call.getLong("songId", 0);
            byte[] bytes = files.containsKey(songId) ? files.get(songId) : find(songId) == null ? null : tone();
            return bytes == null ? new MockResponse().setResponseCode(404)
                    : new MockResponse().setHeader("Content-Type", "audio/mpeg").setBody(new Buffer().write(bytes));
        });
        server.route("/room/singing/info", call -> jukebox(room(call)));
        server.route("/room/singing/lyrics", call -> {
            JsonObject song = find(call.getLong("songId", 0));
            if (song == null) {
                throw new ApiError(ApiError.SHOW_MESSAGE, "no such song");
            }
            return Json.obj("songId", song.get("songId").getAsLong(), "lyrics", song.has("lyrics") ? song.get("lyrics").getAsString() : "");
        });
        server.route("/room/singing/song", call -> {
            long roomId = room(call);
            JsonObject song = find(call.requireLong("songId"));
            if (song == null) {
                throw new ApiError(ApiError.SHOW_MESSAGE, "no such song");
            }
            Jukebox box = box(roomId);
            Track track = new Track();
            track.trackId = nextTrackId++;
            State.User u = call.user();
            track.user = Json.obj("uid", u.uid, "nickname", u.nick, "avatar", u.avatar);
            track.song = song(server, song);
            track.createTime = (int) (System.currentTimeMillis() / 1000);
            box.tracks.add(track);
            if (box.tracks.size() == 1) {
                track.state = PREPARING;
            }
            return changed(call, roomId, true);
        });
        server.route("/room/singing/start", call -> setState(call, PREPARING, PLAYING));
        server.route("/room/singing/suspend", call -> setState(call, PLAYING, SUSPEND));
        server.route("/room/singing/play", call -> setState(call, SUSPEND, PLAYING));
        server.route("/room/singing/cut", call -> {
            long roomId = room(call);
            Track track = track(call, roomId);
            Jukebox box = box(roomId);
            if (box.tracks.indexOf(track) != 0) {
                throw new ApiError(ApiError.SHOW_MESSAGE, "not the track being sung");
            }
            mayChange(call, track);
            next(box);
            return changed(call, roomId, true);
        });
        server.route("/room/singing/delete", call -> {
            long roomId = room(call);
            Track track = track(call, roomId);
            mayChange(call, track);
            Jukebox box = box(roomId);
            if (box.tracks.indexOf(track) == 0) {
                next(box);
            } else {
                box.tracks.remove(track);
            }
            return changed(call, roomId, true);
        });
        server.route("/room/singing/top", call -> {
            long roomId = room(call);
            Track track = track(call, roomId);
            if (!isAdmin(call)) {
                throw new ApiError(ApiError.PERMISSION_DENIED, "only the room's managers move songs");
            }
            Jukebox box = box(roomId);
            if (box.tracks.indexOf(track) > 1) {
                box.tracks.remove(track);
                box.tracks.add(1, track);
            }
            return changed(call, roomId, true);
        });
        server.route("/user/upload/music/getConfig", call -> Json.obj("countryList", countries, "canUpload", true, "message", ""));
        server.route("/user/upload/music/upload", call -> {
            String name = call.getString("songName", "").trim();
            String url = call.getString("songUrl", "");
            if (name.isEmpty() || url.isEmpty()) {
                throw new ApiError(ApiError.SHOW_MESSAGE, "a song needs a name and a file");
            }
            long songId = 1;
            for (JsonElement s : songs) {
                songId = Math.max(songId, s.getAsJsonObject().get("songId").getAsLong() + 1);
            }
            try {
                // the app's storage stand-in keeps the file on this machine and names it by a file URL
                files.put(songId, url.startsWith("file:") ? Files.readAllBytes(Paths.get(URI.create(url)))
                        : new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute().body().bytes());
            } catch (IOException | RuntimeException e) {
                throw new ApiError(ApiError.SHOW_MESSAGE, "the song's file can't be read");
            }
            songs.add(Json.obj("songId", songId, "songName", name, "songAuthor", call.getString("songAuthor", ""),
                    "country", call.getString("countryCode", ""), "songDuration", call.getInt("songDuration", 0),
                    "songSize", call.getLong("songSize", 0), "uploader", call.uid()));
            return "ok";
        });
        server.push.poller(NotifyIds.SING_POLLING, (uid, request) -> {
            State.Room room = server.state.roomOf(uid);
            return Json.obj("code", 0, "success", true, "command", NotifyIds.SING_POLLING,
                    "messageId", request.has("messageId") ? request.get("messageId").getAsInt() : 0,
                    "data", room == null ? null : jukebox(room.roomId));
        });
    }

    private Object setState(Call call, int from, int to) {
        long roomId = room(call);
        Track track = track(call, roomId);
        Jukebox box = box(roomId);
        if (box.tracks.indexOf(track) != 0 || track.state != from) {
            throw new ApiError(ApiError.SHOW_MESSAGE, "the track can't do that now");
        }
        mayChange(call, track);
        long now = System.currentTimeMillis();
        if (track.state == PREPARING) {
            track.remaining = track.song.get("songDuration").getAsInt();
        } else if (track.state == PLAYING) {
            track.remaining = Math.max(0, track.remaining - (now - track.since) / 1000.0);
        }
        track.state = to;
        track.since = now;
        return changed(call, roomId, false);
    }

    /** Pushes the room's jukebox (whole, or only the singer's track) and answers with it. */
    private JsonObject changed(Call call, long roomId, boolean whole) {
        Jukebox box = box(roomId);
        box.lastUpdateTime = Math.max(System.currentTimeMillis(), lastUpdate + 1);
        lastUpdate = box.lastUpdateTime;
        JsonObject jukebox = jukebox(roomId);
        if (whole) {
            call.server.push.toRoom(roomId, NotifyIds.SING, Json.obj("jukebox", jukebox));
        } else {
            call.server.push.toRoom(roomId, NotifyIds.SING_STATE, Json.obj("roomId", roomId,
                    "lastUpdateTime", box.lastUpdateTime, "track", jukebox.get("singerTrack")));
        }
        return jukebox;
    }

    private JsonObject jukebox(long roomId) {
        Jukebox box = box(roomId);
        Track head = box.tracks.isEmpty() ? null : box.tracks.get(0);
        if (head != null && head.state == PLAYING && head.remaining - (System.currentTimeMillis() - head.since) / 1000.0 <= 0) {
            next(box);
            head = box.tracks.isEmpty() ? null : box.tracks.get(0);
        }
        JsonArray tracks = new JsonArray();
        for (Track t : box.tracks) {
            tracks.add(Json.obj("trackId", t.trackId, "user", t.user, "state", t.state, "song", t.song));
        }
        JsonObject info = Json.obj("roomId", roomId, "tracks", tracks, "lastUpdateTime", box.lastUpdateTime, "intervalSeconds", 5);
        if (head != null) {
            double left = head.state == PLAYING ? head.remaining - (System.currentTimeMillis() - head.since) / 1000.0
                    : head.state == SUSPEND ? head.remaining : head.song.get("songDuration").getAsInt();
            info.add("singerTrack", Json.obj("trackId", head.trackId, "user", head.user, "state", head.state,
                    "createTime", head.createTime, "song", head.song, "remaining", (int) Math.ceil(Math.max(0, left))));
        }
        return info;
    }

    /** The user left the room: the user's tracks leave the queue (the head one as a cut), and the room is told. */
    void left(Call call, long roomId, long uid) {
        Jukebox box = box(roomId);
        boolean head = !box.tracks.isEmpty() && box.tracks.get(0).user.get("uid").getAsLong() == uid;
        if (box.tracks.removeIf(t -> t.user.get("uid").getAsLong() == uid)) {
            if (head && !box.tracks.isEmpty()) {
                box.tracks.get(0).state = PREPARING;
            }
            changed(call, roomId, true);
        }
    }

    /** The head is done: the next track waits for its singer. */
    private static void next(Jukebox box) {
        box.tracks.remove(0);
        if (!box.tracks.isEmpty()) {
            box.tracks.get(0).state = PREPARING;
        }
    }

    /** The track's singer, or the room's owner or managers. */
    private static void mayChange(Call call, Track track) {
        if (track.user.get("uid").getAsLong() != call.uid() && !isAdmin(call)) {
            throw new ApiError(ApiError.PERMISSION_DENIED, "not your song");
        }
    }

    private static boolean isAdmin(Call call) {
        State.Room room = call.state.roomOf(call.uid());
        return room != null && room.manages(call.uid());
    }

    private Track track(Call call, long roomId) {
        long trackId = call.requireLong("trackId");
        for (Track t : box(roomId).tracks) {
            if (t.trackId == trackId) {
                return t;
            }
        }
        throw new ApiError(ApiError.SHOW_MESSAGE, "no such track");
    }

    private Jukebox box(long roomId) {
        return rooms.computeIfAbsent(roomId, id -> new Jukebox());
    }

    private static long room(Call call) {
        State.Room room = call.state.roomOf(call.uid());
        if (room == null) {
            throw new ApiError(ApiError.SHOW_MESSAGE, "not in a room");
        }
        return room.roomId;
    }

    private JsonObject find(long songId) {
        for (JsonElement s : songs) {
            if (s.getAsJsonObject().get("songId").getAsLong() == songId) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    /** The app's SingSong: the library entry with the URLs of its files and its lyric flag. */
    private static JsonObject song(LocalServer server, JsonObject s) {
        long id = s.get("songId").getAsLong();
        return Json.obj("songId", id, "songName", s.get("songName").getAsString(), "songAuthor", s.get("songAuthor").getAsString(),
                "country", s.get("country").getAsString(), "hasLyric", s.has("lyrics"),
                "songDuration", s.get("songDuration").getAsInt(), "songSize", s.has("songSize") ? s.get("songSize").getAsLong() : 0,
                "songUrl", server.url("/room/ktvsong/file?part=mix&songId=" + id));
    }

    private static List<JsonObject> page(List<JsonObject> all, Call call) {
        int page = call.getInt("page", 1);
        int size = call.getInt("pageSize", 20);
        if (page < 1 || size < 1) {
            return new ArrayList<>();
        }
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    /** One second of a 440 Hz tone as 8 kHz 8-bit mono WAV: the accompaniment, which this machine doesn't have. */
    private static byte[] tone() {
        int n = 8000;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) {
            b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        }
        return b.array();
    }
}
