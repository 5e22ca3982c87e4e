package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melnotia.maimai.notify.NotifyIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A room's vote: created on a room's users with a gift; each of the vote gift sent to a candidate
 * (GiftEndpoints' /room/gift/send) is a vote, at most perVoteNum per user; it ends when its time is
 * up (on the server's clock) or when its creator or the room's owner ends it. Every change is
 * pushed to the room (NotifyIds.VOTE).
 */
public final class VoteEndpoints implements LocalServer.Endpoints {
    static final int RUNNING = 2, NONE = 3;
    private static final int[] PER_VOTE = {1, 3, 10, Integer.MAX_VALUE};
    private static final int[] END_AFTER = {0, 60, 300, 600};

    /** The length of a second of a vote's time, shorter in tests. */
    public volatile long secondMs = 1000;
    private final Map<Long, Vote> votes = new HashMap<>();
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "vote-clock");
        t.setDaemon(true);
        return t;
    });
    private long nextId = 1;
    private LocalServer server;

    static final class Vote {
        long gameId, roomId, creator, giftId, endAt;
        int perVoteNum, state = RUNNING;
        final Map<Long, Integer> candidates = new LinkedHashMap<>();
        final Map<Long, Integer> votesOf = new HashMap<>();
        ScheduledFuture<?> end;
    }

    @Override
    public void register(LocalServer server) {
        this.server = server;
        server.route("/room/vote/info", call -> info(call.state, call.requireLong("roomId"), call.uid()));
        server.route("/room/vote/create", call -> create(call));
        server.route("/room/vote/abort", call -> {
            long uid = call.uid();
            Vote vote = running(call.requireLong("roomId"));
            if (vote == null || !canFinish(call.state, vote, uid)) {
                throw new ApiError(400, "no vote to end");
            }
            end(call.state, vote);
            return null;
        });
    }

    private synchronized JsonObject create(Call call) {
        long uid = call.uid();
        State.Room room = ChatEndpoints.member(call, uid);
        if (running(room.roomId) != null) {
            throw new ApiError(400, "a vote is already running");
        }
        List<Long> users = new ArrayList<>();
        JsonElement ids = call.get("userIds");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement e : ids.getAsJsonArray()) {
                users.add(e.getAsLong());
            }
        }
        if (users.size() < 2 || call.getLong("giftId", 0) <= 0) {
            throw new ApiError(400, "at least two users and a gift");
        }
        Vote vote = new Vote();
        vote.gameId = nextId++;
        vote.roomId = room.roomId;
        vote.creator = uid;
        vote.giftId = call.requireLong("giftId");
        vote.perVoteNum = call.getInt("perVoteNum", 1);
        for (long user : users) {
            vote.candidates.put(user, 0);
        }
        int seconds = call.getInt("endAfterSecond", 0);
        if (seconds > 0) {
            vote.endAt = System.currentTimeMillis() + seconds * secondMs;
            vote.end = clock.schedule(() -> end(call.state, vote), seconds * secondMs, TimeUnit.MILLISECONDS);
        }
        votes.put(room.roomId, vote);
        notifyRoom(call.state, vote);
        return info(call.state, room.roomId, uid);
    }

    /** Refuses a vote gift to a candidate past the sender's limit (before it is paid). */
    public synchronized void checkLimit(long roomId, long uid, long giftId, int num, List<Long> uids) {
        Vote vote = running(roomId);
        if (vote != null && vote.giftId == giftId && vote.candidates.keySet().containsAll(uids)
                && (long) vote.votesOf.getOrDefault(uid, 0) + (long) num * uids.size() > vote.perVoteNum) {
            throw new ApiError(400, "you have used all your votes");
        }
    }

    /** Counts a paid vote gift to the candidates. */
    public synchronized void count(State state, long roomId, long uid, long giftId, int num, List<Long> uids) {
        Vote vote = running(roomId);
        if (vote == null || vote.giftId != giftId) {
            return;
        }
        boolean counted = false;
        for (long to : uids) {
            if (vote.candidates.containsKey(to)) {
                vote.candidates.merge(to, num, Integer::sum);
                vote.votesOf.merge(uid, num, Integer::sum);
                counted = true;
            }
        }
        if (counted) {
            notifyRoom(state, vote);
        }
    }

    private synchronized void end(State state, Vote vote) {
        if (vote.state != RUNNING) {
            return;
        }
        vote.state = NONE;
        if (vote.end != null) {
            vote.end.cancel(false);
        }
        notifyRoom(state, vote);
    }

    private Vote running(long roomId) {
        Vote vote = votes.get(roomId);
        return vote != null && vote.state == RUNNING ? vote : null;
    }

    private static boolean canFinish(State state, Vote vote, long uid) {
        return uid == vote.creator || uid == state.room(vote.roomId).owner;
    }

    private synchronized JsonObject info(State state, long roomId, long uid) {
        Vote vote = votes.get(roomId);
        JsonObject defaultGift = state.config.getAsJsonArray("gifts").get(0).getAsJsonObject();
        JsonArray perVote = new JsonArray();
        for (int n : PER_VOTE) {
            perVote.add(n);
        }
        JsonArray endAfter = new JsonArray();
        for (int s : END_AFTER) {
            endAfter.add(s);
        }
        JsonObject info = Json.obj("state", vote == null ? NONE : vote.state, "voteConfig", Json.obj(
                "voteDefaultGift", Json.obj("gid", defaultGift.get("gid").getAsLong(), "giftName",
                        defaultGift.get("name").getAsString(), "picture", "gift.png"),
                "perVoteNumList", perVote, "endAfterSecondList", endAfter));
        if (vote != null) {
            info.addProperty("gameId", vote.gameId);
            info.addProperty("voteGiftId", vote.giftId);
            info.addProperty("perVoteNum", vote.perVoteNum);
            info.addProperty("userControl", vote.endAt == 0);
            info.addProperty("canFinish", canFinish(state, vote, uid));
            info.addProperty("countDown", vote.endAt == 0 ? 0 : Math.max(0, (vote.endAt - System.currentTimeMillis()) / secondMs));
            info.add("rankList", rank(state, vote));
            info.addProperty("myVote", vote.votesOf.getOrDefault(uid, 0));
        }
        return info;
    }

    /** The candidates, most votes first. */
    private static JsonArray rank(State state, Vote vote) {
        List<Map.Entry<Long, Integer>> entries = new ArrayList<>(vote.candidates.entrySet());
        entries.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray list = new JsonArray();
        for (Map.Entry<Long, Integer> e : entries) {
            State.User user = state.user(e.getKey());
            list.add(Json.obj("uid", user.uid, "avatar", user.avatar, "nick", user.nick, "num", e.getValue()));
        }
        return list;
    }

    private void notifyRoom(State state, Vote vote) {
        server.push.toRoom(vote.roomId, NotifyIds.VOTE, Json.obj("gameId", vote.gameId, "state", vote.state,
                "rankList", rank(state, vote)));
    }
}
