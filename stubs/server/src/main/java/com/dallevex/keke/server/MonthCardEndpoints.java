package com.dallevex.keke.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The month card: the reward track of point milestones, each with a free reward and the card's
 * reward, the tasks, and the claims. A card reward needs the card (bought through a wallet order);
 * a milestone needs its points; each reward is claimed once, its gold credited.
 */
final class MonthCardEndpoints implements LocalServer.Endpoints {
    static final int CARD_NOT_OPEN = 12001;
    /** Rewards each user has claimed: uid -> reward ids. */
    private final Map<Long, Set<Long>> claimed = new HashMap<>();

    @Override
    public void register(LocalServer server) {
        server.route("/activity/month/card/reward/info", call -> {
            long uid = call.uid();
            JsonObject card = config(call).deepCopy();
            Set<Long> mine = claimed.getOrDefault(uid, Set.of());
            for (JsonElement e : card.getAsJsonArray("items")) {
                for (String kind : new String[]{"freeUserReward", "cardUserReward"}) {
                    JsonObject reward = e.getAsJsonObject().getAsJsonObject(kind);
                    reward.addProperty("received", mine.contains(reward.get("rewardId").getAsLong()));
                }
            }
            card.addProperty("openCard", call.state.monthCards.contains(uid));
            card.addProperty("totalPoint", card.remove("startPoint").getAsInt());
            card.addProperty("countDown", secondsLeft());
            card.remove("taskBlockList");
            return card;
        });
        server.route("/activity/month/card/receive/reward", call -> receive(call, call.uid(), call.requireLong("rewardId")));
        server.route("/activity/month/card/task/info", call -> {
            call.uid();
            JsonObject tasks = new JsonObject();
            tasks.add("taskBlockList", config(call).getAsJsonArray("taskBlockList").deepCopy());
            for (JsonElement e : tasks.getAsJsonArray("taskBlockList")) {
                e.getAsJsonObject().addProperty("countDown", secondsLeft());
            }
            return tasks;
        });
    }

    private synchronized JsonObject receive(Call call, long uid, long rewardId) {
        JsonObject card = config(call);
        for (JsonElement e : card.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            for (String kind : new String[]{"freeUserReward", "cardUserReward"}) {
                JsonObject reward = item.getAsJsonObject(kind);
                if (reward.get("rewardId").getAsLong() != rewardId) {
                    continue;
                }
                if (kind.equals("cardUserReward") && !call.state.monthCards.contains(uid)) {
                    throw new ApiError(CARD_NOT_OPEN, "the month card is not open");
                }
                if (card.get("startPoint").getAsInt() < item.get("point").getAsInt()) {
                    throw new ApiError(400, "not enough points");
                }
                if (!claimed.computeIfAbsent(uid, k -> new HashSet<>()).add(rewardId)) {
                    throw new ApiError(400, "already claimed");
                }
                for (JsonElement r : reward.getAsJsonArray("rewards")) {
                    JsonObject thing = r.getAsJsonObject();
                    if (thing.has("gold")) {
                        call.state.credit(uid, thing.get("num").getAsLong(), "Month card reward", "gold");
                    }
                }
                return Json.obj("rewardId", rewardId);
            }
        }
        throw new ApiError(404, "no such reward: " + rewardId);
    }

    private static JsonObject config(Call call) {
        return call.state.config.getAsJsonObject("monthCard");
    }

    /** Seconds until this month ends (UTC): the card's countdown. */
    private static long secondsLeft() {
        LocalDate next = LocalDate.now(ZoneOffset.UTC).withDayOfMonth(1).plusMonths(1);
        return next.atStartOfDay().toEpochSecond(ZoneOffset.UTC) - System.currentTimeMillis() / 1000;
    }
}
