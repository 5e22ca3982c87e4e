package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melnotia.maimai.notify.NotifyIds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The lucky wheel: a room's owner creates a wheel at one of the entry amounts (taking part when
 * asked); users join paying the entry and may leave with it back. The owner's start spins it: the
 * wheel stops at one player, drawn at random, who takes every entry. The owner's cancel gives the
 * entries back. Each change is pushed to the room.
 */
final class LuckWheelEndpoints implements LocalServer.Endpoints {
    static final int WAITING = 0;
    static final int FINISHED = 1;
    static final int CANCELLED = 2;

    private static final class Wheel {
        long gameId;
        long roomId;
        long owner;
        int consumeType;
        int consumeAmount;
        boolean includeOwner;
        int status;
        final List<Long> players = new ArrayList<>();
        long winner;
        long amount;
    }

    private final Random random = new Random();
    private final Map<Long, Wheel> wheels = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public void register(LocalServer server) {
        server.route("/activity/game/luckwheel/get", call -> {
            call.uid();
            Wheel w = wheels.get(call.requireLong("roomId"));
            return Json.obj("game", w == null ? null : view(call.state, w),
                    "amounts", call.state.config.getAsJsonObject("luckwheel").get("amounts"));
        });
        server.route("/activity/game/luckwheel/create", call -> {
            long uid = call.uid();
            State.Room room = call.state.roomOf(uid);
            if (room == null || room.owner != uid) {
                throw new ApiError(ApiError.PERMISSION_DENIED, "only the room's owner");
            }
            Wheel open = wheels.get(room.roomId);
            if (open != null && open.status == WAITING) {
                throw new ApiError(400, "a wheel is open");
            }
            int amount = call.getInt("consumeAmount", 0);
            if (!call.state.config.getAsJsonObject("luckwheel").getAsJsonArray("amounts").contains(Json.GSON.toJsonTree(amount))) {
                throw new ApiError(400, "no such amount");
            }
            Wheel w = new Wheel();
            w.gameId = nextId++;
            w.roomId = room.roomId;
            w.owner = uid;
            w.consumeType = call.getInt("consumeType", 1);
            w.consumeAmount = amount;
            w.includeOwner = call.get("includeOwner") != null && call.get("includeOwner").getAsBoolean();
            if (w.includeOwner) {
                call.state.debit(uid, amount);
                w.players.add(uid);
            }
            wheels.put(room.roomId, w);
            return push(call, w);
        });
        server.route("/activity/game/luckwheel/apply", call -> {
            long uid = call.uid();
            Wheel w = waiting(call);
            if (w.players.contains(uid)) {
                throw new ApiError(400, "already joined");
            }
            call.state.debit(uid, w.consumeAmount);
            w.players.add(uid);
            push(call, w);
            return null;
        });
        server.route("/activity/game/luckwheel/leave", call -> {
            long uid = call.uid();
            Wheel w = waiting(call);
            if (!w.players.remove(uid)) {
                throw new ApiError(400, "not in the game");
            }
            call.state.credit(uid, w.consumeAmount);
            push(call, w);
            return null;
        });
        server.route("/activity/game/luckwheel/start", call -> {
            Wheel w = owned(call);
            if (w.players.size() < 2) {
                throw new ApiError(400, "two players at least");
            }
            w.winner = w.players.get(random.nextInt(w.players.size()));
            w.amount = (long) w.consumeAmount * w.players.size();
            call.state.credit(w.winner, w.amount);
            w.status = FINISHED;
            push(call, w);
            return null;
        });
        server.route("/activity/game/luckwheel/cancel", call -> {
            Wheel w = owned(call);
            w.players.forEach(uid -> call.state.credit(uid, w.consumeAmount));
            w.status = CANCELLED;
            wheels.remove(w.roomId);
            push(call, w);
            return null;
        });
    }

    private Wheel waiting(Call call) {
        long id = call.requireLong("gameId");
        return wheels.values().stream().filter(w -> w.gameId == id && w.status == WAITING).findFirst()
                .orElseThrow(() -> new ApiError(400, "no such wheel"));
    }

    private Wheel owned(Call call) {
        Wheel w = waiting(call);
        if (w.owner != call.uid()) {
            throw new ApiError(ApiError.PERMISSION_DENIED, "only the room's owner");
        }
        return w;
    }

    private static JsonObject view(State state, Wheel w) {
        JsonArray players = new JsonArray();
        for (long uid : w.players) {
            State.User u = state.user(uid);
            players.add(Json.obj("uid", u.uid, "nickname", u.nick, "avatar", u.avatar));
        }
        return Json.obj("gameId", w.gameId, "roomId", w.roomId, "owner", w.owner, "consumeType", w.consumeType,
                "consumeAmount", w.consumeAmount, "includeOwner", w.includeOwner, "status", w.status,
                "players", players, "winner", w.winner, "amount", w.amount);
    }

    private static JsonObject push(Call call, Wheel w) {
        JsonObject view = view(call.state, w);
        call.server.push.toRoom(w.roomId, NotifyIds.ROULETTE_STATE, view);
        return view;
    }
}
