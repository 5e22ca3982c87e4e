package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melnotia.maimai.notify.NotifyIds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The room flow task: the gold of the gifts sent in a room (its turnover) fills three levels (config
 * "flowTask" of the seed); each level reached lets everyone in the room claim its rewards once,
 * for claimSeconds. Each move of the turnover is pushed to the room (130003). A gift sending
 * endpoint reports its gifts through {@link #giftsSent}.
 */
public final class FlowTaskEndpoints implements LocalServer.Endpoints {
    static final int STATUS_CLAIM = 1;
    static final int STATUS_RUNNING = 2;

    private static final class Task {
        long turnover;
        /** When each level (1-3) was reached, in milliseconds. */
        final Map<Integer, Long> reachedAt = new HashMap<>();
        /** Who sent how much, for the ranking of a full level. */
        final Map<Long, Long> senders = new LinkedHashMap<>();
        final Map<Long, Set<Integer>> claimed = new HashMap<>();
    }

    private final Map<Long, Task> tasks = new HashMap<>();
    private LocalServer server;

    @Override
    public void register(LocalServer server) {
        this.server = server;
        server.route("/activity/roomFlowTask/progress", call -> {
            long uid = call.uid();
            return progress(call.state, uid, call.requireLong("roomId"));
        });
        server.route("/activity/roomFlowTask/draw", call -> {
            long uid = call.uid();
            long roomId = call.requireLong("roomId");
            Task t = task(roomId);
            JsonArray rewards = new JsonArray();
            for (int pos : claimable(call.state, t, uid)) {
                t.claimed.computeIfAbsent(uid, k -> new HashSet<>()).add(pos);
                for (var r : level(call.state, pos).getAsJsonArray("rewards")) {
                    if (r.getAsJsonObject().get("rewardType").getAsInt() == 0) {
                        call.state.credit(uid, r.getAsJsonObject().get("amount").getAsLong());
                    }
                    rewards.add(Json.obj("taskPos", pos, "reward", r));
                }
            }
            if (rewards.size() == 0) {
                throw new ApiError(400, "nothing to claim");
            }
            return Json.obj("rewardList", rewards);
        });
        server.route("/activity/roomFlowTask/detail", call -> {
            call.uid();
            Task t = task(call.requireLong("roomId"));
            JsonArray levels = new JsonArray();
            JsonArray ranking = new JsonArray();
            t.senders.entrySet().stream().sorted((a, b) -> Long.compare(b.getValue(), a.getValue())).limit(3)
                    .forEach(e -> ranking.add(Json.obj("nick", call.state.user(e.getKey()).nick,
                            "avatar", call.state.user(e.getKey()).avatar)));
            for (int pos = 1; pos <= levels(call.state).size(); pos++) {
                boolean full = t.reachedAt.containsKey(pos);
                levels.add(Json.obj("status", full ? 2 : 1, "percent", percent(call.state, t, pos),
                        "rewardList", level(call.state, pos).get("rewards"), "rankingList", full ? ranking : new JsonArray()));
            }
            return Json.obj("desc", config(call.state).get("desc").getAsString(), "taskDetailList", levels,
                    "currentPos", current(call.state, t));
        });
    }

    /** Gifts worth gold were sent by the user in the room: the turnover moves and the room is told. */
    public void giftsSent(long roomId, long uid, long gold) {
        synchronized (server.state) {
            Task t = task(roomId);
            t.turnover += gold;
            t.senders.merge(uid, gold, Long::sum);
            long target = 0;
            for (int pos = 1; pos <= levels(server.state).size(); pos++) {
                target += level(server.state, pos).get("target").getAsLong();
                if (t.turnover >= target) {
                    t.reachedAt.putIfAbsent(pos, System.currentTimeMillis());
                }
            }
        }
        server.push.toRoom(roomId, NotifyIds.FLOW_TASK_PROGRESS, Json.obj("roomId", roomId));
    }

    private JsonObject progress(State state, long uid, long roomId) {
        Task t = task(roomId);
        java.util.List<Integer> claim = claimable(state, t, uid);
        if (!claim.isEmpty()) {
            int pos = claim.get(0);
            long end = t.reachedAt.get(pos) + config(state).get("claimSeconds").getAsLong() * 1000;
            return Json.obj("status", STATUS_CLAIM, "taskPos", pos, "percent", 100,
                    "leaveTime", Math.max(1, (end - System.currentTimeMillis()) / 1000));
        }
        int pos = current(state, t);
        return Json.obj("status", STATUS_RUNNING, "taskPos", pos, "percent", percent(state, t, pos), "leaveTime", 0);
    }

    /** The reached levels the user may still claim, lowest first. */
    private java.util.List<Integer> claimable(State state, Task t, long uid) {
        java.util.List<Integer> out = new java.util.ArrayList<>();
        long now = System.currentTimeMillis();
        for (int pos = 1; pos <= levels(state).size(); pos++) {
            Long at = t.reachedAt.get(pos);
            if (at != null && now < at + config(state).get("claimSeconds").getAsLong() * 1000
                    && !t.claimed.getOrDefault(uid, Set.of()).contains(pos)) {
                out.add(pos);
            }
        }
        return out;
    }

    /** The level being filled: the first not reached, or the last. */
    private static int current(State state, Task t) {
        for (int pos = 1; pos <= levels(state).size(); pos++) {
            if (!t.reachedAt.containsKey(pos)) {
                return pos;
            }
        }
        return levels(state).size();
    }

    private static int percent(State state, Task t, int pos) {
        long before = 0;
        for (int p = 1; p < pos; p++) {
            before += level(state, p).get("target").getAsLong();
        }
        long target = level(state, pos).get("target").getAsLong();
        return (int) Math.max(0, Math.min(100, (t.turnover - before) * 100 / target));
    }

    private Task task(long roomId) {
        return tasks.computeIfAbsent(roomId, k -> new Task());
    }

    private static JsonObject config(State state) {
        return state.config.getAsJsonObject("flowTask");
    }

    private static JsonArray levels(State state) {
        return config(state).getAsJsonArray("levels");
    }

    private static JsonObject level(State state, int pos) {
        return levels(state).get(pos - 1).getAsJsonObject();
    }
}
