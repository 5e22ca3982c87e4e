package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The task page: daily tasks (type 0, counted from today's wallet records) and growth tasks (type 1,
 * counted from what the user has). A finished task pays its gold once, a daily task once a day.
 */
final class TaskEndpoints implements LocalServer.Endpoints {
    /** The app's TaskItem.userStatus and TaskAward.Type_Gold. */
    static final int UNCLAIMED = 1;
    static final int CLAIMED = 2;
    static final int UNFINISHED = 4;
    static final int AWARD_GOLD = 3;

    private static final class Task {
        final long id;
        final int type;
        final String content;
        final int total;
        final int gold;

        Task(long id, int type, String content, int total, int gold) {
            this.id = id;
            this.type = type;
            this.content = content;
            this.total = total;
            this.gold = gold;
        }
    }

    private static final List<Task> TASKS = List.of(
            new Task(1, 0, "Spend 100 gold today", 100, 10),
            new Task(2, 1, "Follow 3 users", 3, 50));
    /** Claims: uid -> task id and day ("1:2024-05-01"; a growth task's without a day). */
    private final Map<Long, Set<String>> claimed = new HashMap<>();

    @Override
    public void register(LocalServer server) {
        server.route("/task/list", call -> {
            long uid = call.uid();
            int type = call.getInt("type", 0);
            JsonArray list = new JsonArray();
            for (Task t : TASKS) {
                if (t.type == type) {
                    list.add(item(call.state, uid, t));
                }
            }
            return list;
        });
        server.route("/task/award/receive", call -> {
            long uid = call.uid();
            long id = call.requireLong("taskId");
            Task t = TASKS.stream().filter(task -> task.id == id).findFirst()
                    .orElseThrow(() -> new ApiError(404, "no such task: " + id));
            synchronized (this) {
                if (progress(call.state, uid, t) < t.total) {
                    throw new ApiError(400, "the task is not finished");
                }
                if (!claimed.computeIfAbsent(uid, k -> new HashSet<>()).add(key(t))) {
                    throw new ApiError(400, "already claimed");
                }
            }
            call.state.credit(uid, t.gold, "Task reward", "gold");
            return item(call.state, uid, t);
        });
    }

    private synchronized JsonObject item(State state, long uid, Task t) {
        int progress = Math.min(progress(state, uid, t), t.total);
        int status = claimed.getOrDefault(uid, Set.of()).contains(key(t)) ? CLAIMED : progress < t.total ? UNFINISHED : UNCLAIMED;
        return Json.obj("id", t.id, "content", t.content, "progress", progress, "totalProgress", t.total, "userStatus", status,
                "award", Json.obj("taskId", t.id, "awardType", AWARD_GOLD, "awardNum", t.gold, "name", "Gold"));
    }

    private static int progress(State state, long uid, Task t) {
        if (t.type == 1) {
            return state.following(uid).size();
        }
        long dayStart = LocalDate.now(ZoneOffset.UTC).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
        long spent = 0;
        for (JsonObject r : new ArrayList<>(state.walletRecords.getOrDefault(uid, List.of()))) {
            if (r.get("oper").getAsInt() == 2 && r.get("createTime").getAsLong() >= dayStart) {
                spent += r.get("value").getAsLong();
            }
        }
        return (int) Math.min(spent, Integer.MAX_VALUE);
    }

    private static String key(Task t) {
        return t.type == 0 ? t.id + ":" + LocalDate.now(ZoneOffset.UTC) : String.valueOf(t.id);
    }
}
