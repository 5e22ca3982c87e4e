package com.dallevex.keke.server;

import com.google.gson.JsonElement;

/**
 * A user's relations and rewards: following others (friends are mutual follows, fans follow the
 * user; fans since the user last looked are new), and the one-time reward for rating the app.
 */
final class UserEndpoints implements LocalServer.Endpoints {
    /** ERelaType.ERelaAttention: following. */
    static final int FOLLOW = 1;

    @Override
    public void register(LocalServer server) {
        server.route("/user/relation/update", call -> {
            long me = call.uid();
            if (call.getInt("relaType", FOLLOW) != FOLLOW) {
                throw new ApiError(400, "unknown relation");
            }
            for (JsonElement e : call.params.getAsJsonArray("adds")) {
                long uid = e.getAsLong();
                if (uid == me) {
                    throw new ApiError(400, "can't follow yourself");
                }
                call.state.user(uid);
                call.state.following(me).add(uid);
            }
            for (JsonElement e : call.params.getAsJsonArray("dels")) {
                call.state.following(me).remove(e.getAsLong());
            }
            return Json.obj("eCode", 0);
        });
        server.route("/user/relation/statistic", call -> {
            State.User user = call.state.user(call.requireLong("uid"));
            int fans = 0;
            int friends = 0;
            for (State.User other : call.state.users.values()) {
                if (call.state.following(other.uid).contains(user.uid)) {
                    fans++;
                    if (call.state.following(user.uid).contains(other.uid)) {
                        friends++;
                    }
                }
            }
            int newFans = Math.max(fans - user.fansSeen, 0);
            if (user.uid == call.uid()) {
                user.fansSeen = fans;
            }
            return Json.obj("iFriendNum", friends, "iAttentionNum", call.state.following(user.uid).size(),
                    "iFansNum", fans, "iNewFanNum", newFans, "familyRed", false);
        });
        server.route("/user/grade/reward", call -> {
            State.User user = call.user();
            if (user.rated) {
                throw new ApiError(400, "already rewarded");
            }
            user.rated = true;
            return Json.obj("gold", call.state.credit(user.uid, call.state.config.get("ratingReward").getAsLong()));
        });
    }
}
