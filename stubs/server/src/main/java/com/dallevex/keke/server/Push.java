package com.dallevex.keke.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.Buffer;
import okio.ByteString;

/**
 * The websocket side: each frame is the app's 18-byte big-endian header (short version 1,
 * int header size 18, int body size, int message id, int command) and a UTF-8 JSON body.
 * SUBSCRIBE binds the socket to the session named by its body's sToken; PING gets PONG; POLLING
 * is answered by the poller registered for the body's "command"; pushes go out as NOTIFY with
 * the body {"uri":notifyId,"command":payload}.
 */
public final class Push {
    public static final int NOTIFY = 0x01;
    public static final int FORCE_LOGOUT = 0x02;
    public static final int PING = 0x0A;
    public static final int PONG = 0x0B;
    public static final int SUBSCRIBE = 0x0C;
    public static final int SUBSCRIBE_ACK = 0x0D;
    public static final int UNSUBSCRIBE = 0x0E;
    public static final int POLLING = 0x11;
    public static final int POLLING_ACK = 0x12;

    /** Answers a poll for one notify id with the payload to send back. */
    public interface Poller {
        Object answer(long uid, JsonObject request);
    }

    private final State state;
    /** Open sockets and the user each is bound to (0 until SUBSCRIBE). */
    private final Map<WebSocket, Long> sockets = new ConcurrentHashMap<>();
    private final Map<WebSocket, String> tokens = new ConcurrentHashMap<>();
    private final Map<Long, Poller> pollers = new ConcurrentHashMap<>();
    /** When each socket last sent a frame: one silent for longer than idleTimeoutMs is closed. */
    private final Map<WebSocket, Long> lastSeen = new ConcurrentHashMap<>();
    private final ScheduledExecutorService reaper = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "push-idle");
        t.setDaemon(true);
        return t;
    });
    public volatile long idleTimeoutMs = 90_000;
    /** SUBSCRIBEs that bound a session since start. */
    public volatile int subscribes;

    Push(State state) {
        this.state = state;
        reaper.scheduleWithFixedDelay(() -> lastSeen.forEach((ws, seen) -> {
            if (System.currentTimeMillis() - seen > idleTimeoutMs) {
                ws.close(1001, "idle");
                forget(ws);
            }
        }), 200, 200, TimeUnit.MILLISECONDS);
    }

    public void poller(long notifyId, Poller poller) {
        pollers.put(notifyId, poller);
    }

    WebSocketListener connection(String headerToken) {
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                sockets.put(ws, 0L);
                lastSeen.put(ws, System.currentTimeMillis());
                bind(ws, headerToken);
            }

            @Override
            public void onMessage(WebSocket ws, ByteString bytes) {
                receive(ws, bytes);
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(1000, null);
                forget(ws);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                forget(ws);
            }
        };
    }

    private void bind(WebSocket ws, String token) {
        Long uid = state.uidOf(token);
        if (uid != null) {
            sockets.put(ws, uid);
            tokens.put(ws, token);
        }
    }

    private void forget(WebSocket ws) {
        lastSeen.remove(ws);
        sockets.remove(ws);
        tokens.remove(ws);
    }

    private void receive(WebSocket ws, ByteString bytes) {
        lastSeen.put(ws, System.currentTimeMillis());
        ByteBuffer in = ByteBuffer.wrap(bytes.toByteArray());
        in.getShort();
        in.getInt();
        byte[] body = new byte[in.getInt()];
        int messageId = in.getInt();
        int command = in.getInt();
        in.get(body);
        String text = new String(body, StandardCharsets.UTF_8);
        JsonObject json = text.trim().startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        switch (command) {
            case PING:
                ws.send(frame(messageId, PONG, "{}"));
                break;
            case SUBSCRIBE:
                bind(ws, json.has("sToken") ? json.get("sToken").getAsString() : null);
                subscribes++;
                ws.send(frame(messageId, SUBSCRIBE_ACK, Json.obj("code", sockets.get(ws) != 0L ? 0 : ApiError.NOT_LOGGED_IN).toString()));
                break;
            case UNSUBSCRIBE:
                sockets.put(ws, 0L);
                tokens.remove(ws);
                break;
            case POLLING:
                long id = json.has("command") ? json.get("command").getAsLong() : 0;
                Poller poller = pollers.get(id);
                if (poller != null && sockets.get(ws) != 0L) {
                    json.addProperty("messageId", messageId);
                    ws.send(frame(messageId, POLLING_ACK, notifyBody(id, poller.answer(sockets.get(ws), json))));
                }
                break;
            default:
                break;
        }
    }

    /** Sends a notify to every socket of the user. */
    public void toUser(long uid, long notifyId, Object payload) {
        String body = notifyBody(notifyId, payload);
        sockets.forEach((ws, bound) -> {
            if (bound == uid) {
                ws.send(frame(0, NOTIFY, body));
            }
        });
    }

    /** Sends a notify to everyone in the room. */
    public void toRoom(long roomId, long notifyId, Object payload) {
        for (long uid : state.room(roomId).members().toArray(new Long[0])) {
            toUser(uid, notifyId, payload);
        }
    }

    /** Sends a notify to everyone in the room but the one user. */
    public void toRoomBut(long roomId, long but, long notifyId, Object payload) {
        for (long uid : state.room(roomId).members().toArray(new Long[0])) {
            if (uid != but) {
                toUser(uid, notifyId, payload);
            }
        }
    }

    /** A new login of the user ends the sockets of the user's other sessions. */
    void forceLogout(long uid, String newToken) {
        sockets.forEach((ws, bound) -> {
            if (bound == uid && !newToken.equals(tokens.get(ws))) {
                ws.send(frame(0, FORCE_LOGOUT, Json.obj("sGuid", newToken, "iTime", System.currentTimeMillis() / 1000).toString()));
            }
        });
    }

    /** Drops every socket at once (a server side socket can't be cut, so it is closed). */
    public void dropAll() {
        for (WebSocket ws : sockets.keySet()) {
            ws.close(1001, "dropped");
            forget(ws);
        }
    }

    void closeAll() {
        reaper.shutdownNow();
        for (WebSocket ws : sockets.keySet()) {
            ws.close(1001, "server stops");
        }
    }

    static String notifyBody(long notifyId, Object payload) {
        return Json.obj("uri", notifyId, "command", payload).toString();
    }

    static ByteString frame(int messageId, int command, String body) {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        return new Buffer().writeShort(1).writeInt(18).writeInt(b.length).writeInt(messageId)
                .writeInt(command).write(b).readByteString();
    }
}
