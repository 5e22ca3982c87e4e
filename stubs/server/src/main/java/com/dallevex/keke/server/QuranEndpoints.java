package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnotia.maimai.notify.NotifyIds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * The Quran room: the articles of quran.json (their text as a zip, each section's audio, each article's audio pack),
 * the article search, and each room's section on air, whose changes are pushed to the room.
 */
final class QuranEndpoints implements LocalServer.Endpoints {
    private final JsonArray articles;
    /** Each room's section on air, with the time its countdown was last set. */
    private final Map<Long, JsonObject> playing = new HashMap<>();
    private final Map<Long, Long> since = new HashMap<>();
    /** Who put each room's section on air. */
    private final Map<Long, Long> players = new HashMap<>();

    QuranEndpoints() {
        articles = JsonParser.parseReader(new InputStreamReader(
                QuranEndpoints.class.getResourceAsStream("/quran.json"), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    @Override
    public void register(LocalServer server) {
        server.route("/room/quran/status", call -> {
            long roomId = roomId(call);
            JsonObject info = Json.obj("roomId", roomId, "prefixHost", server.url("/room/quran/audio?file="));
            JsonObject section = playing.get(roomId);
            if (section != null) {
                section = section.deepCopy();
                if (section.get("playStatus").getAsInt() == 1) {
                    long left = section.get("countdown").getAsLong() - (System.currentTimeMillis() - since.get(roomId)) / 1000;
                    section.addProperty("countdown", Math.max(0, left));
                }
                info.add("playingSection", section);
            }
            return info;
        });
        server.route("/room/quran/play", call -> setState(call, 1));
        server.route("/room/quran/resume", call -> setState(call, 1));
        server.route("/room/quran/suspend", call -> setState(call, 2));
        server.route("/room/quran/article/search", call -> {
            String key = call.getString("key", "").toLowerCase();
            JsonArray found = new JsonArray();
            for (JsonElement a : articles) {
                JsonObject article = a.getAsJsonObject();
                if (article.get("articleName").getAsString().toLowerCase().contains(key)
                        || article.get("articleSeq").getAsString().equals(key)) {
                    found.add(article);
                }
            }
            return found;
        });
        server.route("/room/quran/content.zip", call -> file(zip(Map.of("quran.json", articles.toString().getBytes(StandardCharsets.UTF_8)))));
        server.route("/room/quran/audio", call -> {
            String name = call.getString("file", "");
            if (name.indexOf('.') < 3) {
                return file(null);
            }
            String seq = name.substring(0, name.indexOf('.'));
            if (name.endsWith(".zip")) {
                Map<String, byte[]> pack = new HashMap<>();
                for (JsonElement s : article(seq).getAsJsonArray("sections")) {
                    pack.put(s.getAsJsonObject().get("sectionSeq").getAsString() + ".mp3", silence());
                }
                return file(pack.isEmpty() ? null : zip(pack));
            }
            return file(article(seq.substring(0, 3)).size() == 0 ? null : silence());
        });
    }

    private Object setState(Call call, int status) {
        long roomId = roomId(call);
        String seq = call.getString("sectionSeq", "");
        if (seq.isEmpty()) {
            throw new ApiError(400, "missing section");
        }
        JsonObject section = Json.obj("sectionSeq", seq, "content", call.getString("content", ""),
                "articleName", call.getString("articleName", ""), "duration", call.getInt("duration", 0),
                "countdown", call.getInt("countdown", 0), "playStatus", status);
        playing.put(roomId, section);
        since.put(roomId, System.currentTimeMillis());
        players.put(roomId, call.uid());
        call.server.push.toRoom(roomId, NotifyIds.QURAN_STATE,
                Json.obj("roomId", roomId, "createTime", System.currentTimeMillis() / 1000, "section", section));
        return "ok";
    }

    /** The user left the room: a section the user put on air goes off it, and the room is told. */
    void left(Call call, long roomId, long uid) {
        if (players.remove(roomId, uid)) {
            playing.remove(roomId);
            since.remove(roomId);
            call.server.push.toRoom(roomId, NotifyIds.QURAN_STATE, Json.obj("roomId", roomId, "createTime", System.currentTimeMillis() / 1000));
        }
    }

    private static long roomId(Call call) {
        State.Room room = call.state.roomOf(call.uid());
        if (room == null) {
            throw new ApiError(400, "not in a room");
        }
        return room.roomId;
    }

    private JsonObject article(String seq) {
        for (JsonElement a : articles) {
            if (a.getAsJsonObject().get("articleSeq").getAsString().equals(seq)) {
                return a.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    private static MockResponse file(byte[] bytes) {
        if (bytes == null) {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(new Buffer().write(bytes));
    }

    private static byte[] zip(Map<String, byte[]> files) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(f.getKey()));
                zip.write(f.getValue());
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** One second of silence as 8 kHz 8-bit mono WAV: the recitation's audio, which this machine doesn't have. */
    private static byte[] silence() {
        int n = 8000;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) {
            b.put((byte) 0x80);
        }
        return b.array();
    }
}
