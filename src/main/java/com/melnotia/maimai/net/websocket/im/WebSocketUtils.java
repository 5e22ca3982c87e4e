/*
 * The class monitor guards all mutable state: socket, wanted, both scheduled futures and both
 * counters. Callers' threads, OkHttp's listener threads and the single WORKER thread all touch
 * that state. onOpened, beat and onEnded each start by checking that their socket is still the
 * current one, so late events from a replaced or closed socket change nothing. connect() and
 * disconnect() bracket the session. The private open() and close() expect the lock to be held
 * already, and onEnded feeds back into open() through the reconnect timer.
 */
package com.melnotia.maimai.net.websocket.im;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.net.NetChangeObserver;
import com.melnotia.maimai.net.NetUtils;
import com.melnotia.maimai.net.http.OkHttps;
import com.melnotia.maimai.net.http.RequestUtil;
import com.melnotia.maimai.net.model.jce.OtherLoginNotify;
import com.melnotia.maimai.net.model.jce.TubeId;
import com.melnotia.maimai.net.model.remoteconfig.NetConfig;
import com.melnotia.maimai.net.websocket.ReserveCommand;
import com.melnotia.maimai.net.websocket.WebSocketRequest;
import com.melnotia.maimai.net.websocket.WebSocketResponse;
import com.melnotia.maimai.notify.NotifyRegistry;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import org.greenrobot.eventbus.EventBus;

/**
 * The push connection, open while the user is logged in. Frames are WebSocketRequest's (18-byte
 * header, JSON body). On open it subscribes with the session token; a PING goes out at each
 * heartbeat interval and a PONG must come back, or after the allowed misses the socket is dropped.
 * A dropped socket is opened again after a growing delay, or at once when the network returns.
 * Pushes are handed, on the main thread, to NotifyRegistry.
 */
public final class WebSocketUtils {
    private static final String TAG = "WebSocketUtils";
    private static final int DEFAULT_HEARTBEAT_SECONDS = 30;
    /**
     * Used when heartbeatMaxFailure is not positive. With 3, PINGs one to three go out, and the
     * fourth beat without a PONG cancels the socket.
     */
    private static final int DEFAULT_MAX_FAILURE = 3;
    /**
     * The backoff cap. 1000 << 5 is 32000, so from the sixth try on every wait is 30000 ms.
     */
    private static final long MAX_RECONNECT_DELAY_MS = 30_000L;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * One daemon thread runs both the heartbeats and the reconnect timer, so these never run at
     * the same time, and the thread does not keep the process alive.
     */
    private static final ScheduledExecutorService WORKER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });
    /** Its own client: the calls' interceptors read whole bodies, which a socket never ends. */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();
    private static final AtomicInteger MESSAGE_ID = new AtomicInteger(1);

    /**
     * Set in open() before the handshake and cleared by close() or onEnded(), so isConnected() is
     * already true while still connecting.
     */
    private static WebSocket socket;
    /** Whether the connection is wanted: from connect() until disconnect() or a forced logout. */
    private static boolean wanted;
    private static ScheduledFuture<?> heartbeat;
    private static ScheduledFuture<?> reconnect;
    private static int unansweredPings;
    private static int reconnects;

    private static final NetChangeObserver NET_OBSERVER = new NetChangeObserver() {
        @Override
        public void onNetConnected(NetUtils.NetType type) {
            synchronized (WebSocketUtils.class) {
                // The null check keeps a second socket from opening while one exists, even one
                // that is still connecting.
                if (wanted && socket == null) {
                    open();
                }
            }
        }

        @Override
        public void onNetDisConnect() {
        }
    };

    private WebSocketUtils() {
    }

    /** Opens the connection for the logged-in session and keeps it open. */
    public static synchronized void connect() {
        wanted = true;
        NetUtils.registerObserver(NET_OBSERVER);
        if (socket == null) {
            open();
        }
    }

    public static synchronized void disconnect() {
        // Cleared first, so a pending reconnect task or a network callback finds wanted false
        // under the lock and opens nothing.
        wanted = false;
        NetUtils.unregisterObserver(NET_OBSERVER);
        cancel(reconnect);
        close();
    }

    public static synchronized boolean isConnected() {
        return socket != null;
    }

    /** Asks the server for the current state of a polled notify; the answer comes as that notify. */
    public static boolean polling(String json, int messageId) {
        return send(ReserveCommand.POLLING, messageId, json);
    }

    /**
     * Synchronized because another thread may swap or clear socket. OkHttp's send returns false
     * when it will not queue the frame, for example while closing.
     */
    private static synchronized boolean send(ReserveCommand command, int messageId, String body) {
        return socket != null && socket.send(new WebSocketRequest().setCommand(command.getCommand())
                .setMessageId(messageId).setBody(body).build());
    }

    /**
     * The caller must hold the class lock. Without a token it clears wanted, so no timer or
     * network callback retries until connect() is called again.
     */
    private static void open() {
        cancel(reconnect);
        String token = RequestUtil.commonParam();
        if (TextUtils.isEmpty(token)) {
            wanted = false;
            return;
        }
        Request request = new Request.Builder().url(AppConfig2.ServerConfig.WS_URL).header(OkHttps.TOKEN_HEADER, token).build();
        Logger.tag(TAG).info("connect %s", request.url());
        // Assigned before the handshake finishes, so this socket's own callbacks pass their ws !=
        // socket checks.
        socket = CLIENT.newWebSocket(request, new Listener());
    }

    /**
     * The caller must hold the lock. Clearing socket here makes the later onClosing or onFailure
     * for the old socket fail its ws != socket check, so no reconnect is scheduled.
     */
    private static void close() {
        cancel(heartbeat);
        if (socket != null) {
            socket.close(1000, null);
            socket = null;
        }
    }

    private static void cancel(ScheduledFuture<?> future) {
        if (future != null) {
            // false means a running heartbeat or reconnect task is not interrupted; both check the
            // state again under the lock before acting.
            future.cancel(false);
        }
    }

    private static NetConfig netConfig() {
        NetConfig config = AppGlobals.netConfigProperty.get();
        return config == null ? new NetConfig() : config;
    }

    /** Sends a PING, or drops the socket when too many went unanswered. */
    private static synchronized void beat(WebSocket ws) {
        if (ws != socket) {
            return;
        }
        // Read on every beat, so a config change takes effect from the next beat without
        // reconnecting.
        int maxFailure = netConfig().heartbeatMaxFailure > 0 ? netConfig().heartbeatMaxFailure : DEFAULT_MAX_FAILURE;
        if (unansweredPings >= maxFailure) {
            Logger.tag(TAG).info("no PONG for %s PINGs, dropping the socket", unansweredPings);
            // cancel() drops the connection at once. OkHttp then reports onFailure, and onEnded
            // schedules the reconnect.
            ws.cancel();
            return;
        }
        // Counted before sending, so a PING that send() refuses still counts as unanswered.
        unansweredPings++;
        send(ReserveCommand.PING, MESSAGE_ID.incrementAndGet(), null);
    }

    private static synchronized void onOpened(WebSocket ws) {
        if (ws != socket) {
            return;
        }
        // A successful open resets the backoff, so the next drop waits only 1000 ms.
        reconnects = 0;
        unansweredPings = 0;
        TubeId id = new TubeId();
        id.lUserid = UserSessionHelper.getUid2();
        id.sToken = RequestUtil.commonParam();
        send(ReserveCommand.SUBSCRIBE, MESSAGE_ID.incrementAndGet(), new Gson().toJson(id));
        int seconds = netConfig().heartbeatInterval > 0 ? netConfig().heartbeatInterval : DEFAULT_HEARTBEAT_SECONDS;
        // The lambda captures this ws, so a beat left over from an earlier socket sees the
        // mismatch and returns; the first PING waits a full interval after SUBSCRIBE.
        heartbeat = WORKER.scheduleWithFixedDelay(() -> beat(ws), seconds, seconds, TimeUnit.SECONDS);
    }

    /** The socket ended: open another after a delay that doubles with each failed try. */
    private static synchronized void onEnded(WebSocket ws, String why) {
        if (ws != socket) {
            return;
        }
        Logger.tag(TAG).info("socket ended: %s", why);
        cancel(heartbeat);
        socket = null;
        if (wanted) {
            // reconnects 0 to 4 give 1000, 2000, 4000, 8000 and 16000 ms. From 5 on, the shift
            // stays at 5 (32000 ms), and the cap brings that to 30000 ms.
            long delay = Math.min(1000L << Math.min(reconnects++, 5), MAX_RECONNECT_DELAY_MS);
            reconnect = WORKER.schedule(() -> {
                synchronized (WebSocketUtils.class) {
                    // Checked again under the lock, because disconnect() or the network observer
                    // may have acted since the task was scheduled.
                    if (wanted && socket == null) {
                        open();
                    }
                }
            }, delay, TimeUnit.MILLISECONDS);
        }
    }

    private static void onFrame(WebSocket ws, WebSocketResponse frame) {
        switch (ReserveCommand.commandOf(frame.header.command)) {
            case PONG:
                synchronized (WebSocketUtils.class) {
                    unansweredPings = 0;
                }
                break;
            case CHAT_NOTIFY:
                // Acknowledged with the notify's own messageId on the socket that delivered it,
                // before the dispatch.
                ws.send(new WebSocketRequest().setCommand(ReserveCommand.CHAT_NOTIFY_ACK.getCommand())
                        .setMessageId(frame.header.messageId).build());
                // fall through: a queued notify is dispatched as any other
            case NOTIFY:
            case POLLING_ACK:
                String body = frame.body.string();
                MAIN.post(() -> NotifyRegistry.dispatch(body));
                break;
            case FORCE_LOGOUT:
                OtherLoginNotify notify = new Gson().fromJson(frame.body.string(), OtherLoginNotify.class);
                // Clears wanted, so no reconnect undoes the server's logout; connect() must be
                // called again for a new session.
                disconnect();
                MAIN.post(() -> EventBus.getDefault().post(notify));
                break;
            default:
                Logger.tag(TAG).info("frame %s", frame);
                break;
        }
    }

    private static final class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket ws, Response response) {
            onOpened(ws);
        }

        @Override
        public void onMessage(WebSocket ws, ByteString bytes) {
            onFrame(ws, new WebSocketResponse(bytes.asByteBuffer()));
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            // Replies to the server's close so the handshake completes; onEnded then treats the
            // close as a drop and reconnects if the socket is still wanted.
            ws.close(1000, null);
            onEnded(ws, "closed " + code);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            onEnded(ws, String.valueOf(t));
        }
    }
}
