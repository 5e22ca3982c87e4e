package com.dallevex.keke.server;

import com.google.gson.JsonObject;
import com.melnotia.maimai.notify.NotifyIds;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The paid one-to-one call: the caller's request rings the host (notify 120005), the host accepts
 * or refuses, and every state change is sent to both sides (notify 120006). An accepted call bills
 * the caller the host's price at the start of each minute and ends when the balance can't pay the
 * next one; either side may hang up.
 */
public final class SingleChatEndpoints implements LocalServer.Endpoints {
    public static final long CHAT_REQUEST = NotifyIds.SINGLE_CHAT_REQUEST;
    public static final long CHAT_STATE = NotifyIds.SINGLE_CHAT_STATE;
    static final int ACCEPTING = 1, CHATTING = 2, CLOSED = 3;
    static final int VISIT_OFF = 1, HOST_OFF = 2, BALANCE_NOT_ENOUGH = 5, VISIT_CANCEL = 6, HOST_REFUSED = 8;

    /** The length of a billed minute, shorter in tests. */
    public volatile long minuteMs = 60_000;
    private final Map<Long, Order> orders = new ConcurrentHashMap<>();
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "single-chat-billing");
        t.setDaemon(true);
        return t;
    });
    private long nextId = 1;
    private LocalServer server;

    static final class Order {
        long orderId, visit, host, price, startMs;
        int status = ACCEPTING, closeReason, minutesPaid;
        String channel, text;
        ScheduledFuture<?> billing;
    }

    @Override
    public void register(LocalServer server) {
        this.server = server;
        server.route("/singlechat/connect", call -> connect(call, call.uid(), call.requireLong("uid")));
        server.route("/singlechat/accept", call -> accept(call, mine(call, true)));
        server.route("/singlechat/refuse", call -> close(call.state, mine(call, true), HOST_REFUSED, "The host is busy now"));
        server.route("/singlechat/cancel", call -> close(call.state, mine(call, false), VISIT_CANCEL, "The call was cancelled"));
        server.route("/singlechat/close", call -> {
            Order o = mine(call, null);
            return close(call.state, o, o.host == call.uid() ? HOST_OFF : VISIT_OFF, "The call has ended");
        });
        server.route("/singlechat/order", call -> view(call.state, mine(call, null)));
        server.route("/singlechat/chatoff", call -> {
            call.uid();
            return null;
        });
    }

    private synchronized JsonObject connect(Call call, long visit, long hostUid) {
        State.Host host = call.state.host(hostUid);
        if (!host.orderSwitch || hostUid == visit) {
            throw new ApiError(ApiError.PERMISSION_DENIED, "the host takes no calls now");
        }
        if (call.state.user(visit).gold < host.price) {
            throw new ApiError(ApiError.NOT_ENOUGH_GOLD, "not enough gold");
        }
        Order o = new Order();
        o.orderId = nextId++;
        o.visit = visit;
        o.host = hostUid;
        o.price = host.price;
        orders.put(o.orderId, o);
        JsonObject view = view(call.state, o);
        server.push.toUser(hostUid, CHAT_REQUEST, Json.obj("orderId", o.orderId, "price", o.price, "visit", view.get("visit")));
        return view;
    }

    private synchronized JsonObject accept(Call call, Order o) {
        if (o.status != ACCEPTING) {
            throw new ApiError(400, "the call is over");
        }
        o.status = CHATTING;
        o.channel = "single_" + o.orderId;
        o.startMs = System.currentTimeMillis();
        bill(call.state, o);
        if (o.status == CHATTING) {
            o.billing = clock.scheduleAtFixedRate(() -> bill(call.state, o), minuteMs, minuteMs, TimeUnit.MILLISECONDS);
            notifyBoth(call.state, o);
        }
        return view(call.state, o);
    }

    /** Takes the next minute's price from the caller, or ends the call when it can't be paid. */
    private synchronized void bill(State state, Order o) {
        if (o.status != CHATTING) {
            return;
        }
        try {
            state.debit(o.visit, o.price);
            o.minutesPaid++;
            state.credit(o.host, o.price, "1v1 call", "diamond");
        } catch (ApiError e) {
            close(state, o, BALANCE_NOT_ENOUGH, "The call ended: the balance is not enough");
        }
    }

    private synchronized JsonObject close(State state, Order o, int reason, String text) {
        if (o.status == CLOSED) {
            return view(state, o);
        }
        o.status = CLOSED;
        o.closeReason = reason;
        o.text = text;
        if (o.billing != null) {
            o.billing.cancel(false);
        }
        notifyBoth(state, o);
        return view(state, o);
    }

    private void notifyBoth(State state, Order o) {
        JsonObject view = view(state, o);
        for (long uid : new long[]{o.visit, o.host}) {
            server.push.toUser(uid, CHAT_STATE, Json.obj("status", o.status, "orderId", o.orderId, "order", view));
        }
    }

    /** The order of the call's id; host true: only its host may act, false: only its caller. */
    private Order mine(Call call, Boolean host) {
        long uid = call.uid();
        Order o = orders.get(call.requireLong("orderId"));
        if (o == null || (host == null ? uid != o.host && uid != o.visit : uid != (host ? o.host : o.visit))) {
            throw new ApiError(404, "no such call");
        }
        return o;
    }

    private static JsonObject user(State state, long uid) {
        State.User u = state.user(uid);
        return Json.obj("uid", uid, "mmid", u.mmId, "nickname", u.nick, "avatar", u.avatar, "balance", u.gold);
    }

    private static JsonObject view(State state, Order o) {
        JsonObject v = Json.obj("orderId", o.orderId, "price", o.price, "status", o.status, "closeReason", o.closeReason,
                "visit", user(state, o.visit), "host", user(state, o.host),
                "balanceInsufficient", state.user(o.visit).gold < o.price ? 1 : 0);
        if (o.status == CHATTING) {
            v.addProperty("streamChannel", o.channel);
            v.addProperty("accessToken", UUID.nameUUIDFromBytes(o.channel.getBytes()).toString());
        }
        if (o.startMs > 0) {
            v.addProperty("durationSeconds", (System.currentTimeMillis() - o.startMs) / 1000);
        }
        if (o.text != null) {
            v.add("dialog", Json.obj("body", o.text));
        }
        return v;
    }
}
