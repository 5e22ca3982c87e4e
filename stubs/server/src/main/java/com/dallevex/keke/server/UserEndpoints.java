package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Set;

/**
 * Users' pages and relations: a user's card, follow and blacklist (relation types 3 and 1), the
 * counts and lists of friends (both follow), follows and fans, the couple and its release, the garage, host skills, the
 * private chat session and the followed-user-opened-a-room setting; fans since the user last looked
 * are new; the one-time reward for rating the app.
 */
final class UserEndpoints implements LocalServer.Endpoints {
    static final int RELA_BLACK = 1;
    static final int RELA_FOLLOW = 3;
    /** The lists of /user/relation/list, by the app's RelationInfo types. */
    static final int LIST_FOLLOWING = 1, LIST_FANS = 2, LIST_FRIENDS = 3;

    @Override
    public void register(LocalServer server) {
        server.route("/user/profile", call -> {
            State.User me = call.user();
            State.User u = call.state.user(call.requireLong("uid"));
            int rela = me.blacklist.contains(u.uid) ? RELA_BLACK : me.follows.contains(u.uid) ? RELA_FOLLOW : 0;
            return Json.obj("tUserInfo", Views.userInfo(u), "eRela", rela);
        });
        server.route("/user/relation/update", call -> {
            State.User me = call.user();
            int type = call.getInt("relaType", 0);
            Set<Long> set = type == RELA_FOLLOW ? me.follows : type == RELA_BLACK ? me.blacklist : null;
            if (set == null) {
                throw new ApiError(400, "no such relation: " + type);
            }
            for (long uid : ids(call.get("adds"))) {
                if (uid != me.uid) {
                    set.add(call.state.user(uid).uid);
                }
            }
            for (long uid : ids(call.get("dels"))) {
                set.remove(uid);
            }
            return Json.obj("eCode", 0);
        });
        server.route("/user/relation/statistic", call -> {
            long uid = call.requireLong("uid");
            State.User u = call.state.user(uid);
            int fans = 0, friends = 0;
            for (State.User other : call.state.users.values()) {
                if (other.follows.contains(uid)) {
                    fans++;
                    friends += u.follows.contains(other.uid) ? 1 : 0;
                }
            }
            int newFans = Math.max(fans - u.fansSeen, 0);
            if (uid == call.uid()) {
                u.fansSeen = fans;
            }
            return Json.obj("iFriendNum", friends, "iAttentionNum", u.follows.size(), "iFansNum", fans,
                    "iNewFanNum", newFans, "familyRed", false);
        });
        server.route("/user/relation/list", call -> {
            long uid = call.state.user(call.requireLong("uid")).uid;
            int type = call.getInt("type", 0);
            if (type != LIST_FOLLOWING && type != LIST_FANS && type != LIST_FRIENDS) {
                throw new ApiError(400, "no such list: " + type);
            }
            JsonArray list = new JsonArray();
            for (State.User other : call.state.users.values()) {
                boolean followed = call.state.user(uid).follows.contains(other.uid), fan = other.follows.contains(uid);
                if (type == LIST_FOLLOWING ? followed : type == LIST_FANS ? fan : followed && fan) {
                    list.add(Views.userInfo(other));
                }
            }
            return list;
        });
        server.route("/user/grade/reward", call -> {
            State.User user = call.user();
            if (user.rated) {
                throw new ApiError(400, "already rewarded");
            }
            user.rated = true;
            return Json.obj("gold", call.state.credit(user.uid, call.state.config.get("ratingReward").getAsLong()));
        });
        server.route("/relation/intro", call -> {
            State.User u = call.state.user(call.requireLong("uid"));
            JsonArray list = new JsonArray();
            if (u.couple != 0) {
                list.add(Json.obj("visitor", Views.userInfo(u), "target", Views.userInfo(call.state.user(u.couple)),
                        "relationValue", u.coupleValue, "type", 1, "giftId", call.state.config.get("ringGiftId").getAsLong()));
            }
            return list;
        });
        server.route("/relation/release", call -> {
            State.User me = call.user();
            if (me.couple == 0) {
                throw new ApiError(400, "no couple");
            }
            State.User other = call.state.user(me.couple);
            me.couple = other.couple = 0;
            me.coupleValue = other.coupleValue = 0;
            return "";
        });
        server.route("/user/zone/garage", call -> {
            State.User u = call.state.user(call.requireLong("uid"));
            int offset = Math.max(call.getInt("offset", 0), 0);
            JsonArray list = new JsonArray();
            u.garage.stream().skip(offset).limit(call.getInt("size", 7)).forEach(car -> {
                JsonObject c = car.deepCopy();
                c.addProperty("deadline", System.currentTimeMillis() + c.remove("days").getAsLong() * 86_400_000L);
                list.add(c);
            });
            return Json.obj("list", list, "total", u.garage.size());
        });
        server.route("/user/host/skill/list", call -> skills(call, call.state.user(call.requireLong("uid"))));
        server.route("/user/host/skill/add", call -> {
            State.User me = call.user();
            String name = call.getString("name", "").trim();
            if (name.isEmpty()) {
                throw new ApiError(400, "the skill needs a name");
            }
            State.Skill s = new State.Skill();
            s.giftId = gift(call, call.requireLong("giftId")).get("gid").getAsLong();
            s.name = name;
            s.skillId = call.state.nextSkillId++;
            me.skills.add(s);
            return Json.obj("skillId", s.skillId);
        });
        server.route("/user/host/skill/delete", call -> {
            long id = call.requireLong("skillId");
            if (!call.user().skills.removeIf(s -> s.skillId == id)) {
                throw new ApiError(ApiError.PERMISSION_DENIED, "not your skill");
            }
            return "";
        });
        server.route("/user/host/skill/system", call -> call.state.config.get("skillNames"));
        server.route("/im/session/create", call -> {
            long me = call.uid();
            long other = call.state.user(call.requireLong("uid")).uid;
            if (call.state.user(other).blacklist.contains(me)) {
                throw new ApiError(ApiError.PERMISSION_DENIED, "blacklisted");
            }
            String pair = Math.min(me, other) + ":" + Math.max(me, other);
            long gid = call.state.chatSessions.computeIfAbsent(pair, k -> 30000L + call.state.chatSessions.size() + 1);
            return Json.obj("gid", gid, "uid", other);
        });
        server.route("/user/followJoin/config/update", call -> {
            // the app sends the switch's new state (1 on)
            call.user().followJoin = call.getInt("on", 1) == 1;
            return "";
        });
    }

    /** The user's host skills, each with its gift. */
    static JsonArray skills(Call call, State.User u) {
        JsonArray list = new JsonArray();
        for (State.Skill s : u.skills) {
            JsonObject gift = gift(call, s.giftId);
            list.add(Json.obj("skillId", s.skillId, "name", s.name, "reward", Json.obj("rewardId", s.giftId,
                    "rewardName", gift.get("name").getAsString(), "amount", gift.get("price").getAsInt())));
        }
        return list;
    }

    private static long[] ids(JsonElement list) {
        if (list == null || !list.isJsonArray()) {
            return new long[0];
        }
        long[] ids = new long[list.getAsJsonArray().size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.getAsJsonArray().get(i).getAsLong();
        }
        return ids;
    }

    /** The gift of the catalogue (config "gifts"); code 400 for another id. */
    static JsonObject gift(Call call, long gid) {
        for (JsonElement g : call.state.config.getAsJsonArray("gifts")) {
            if (g.getAsJsonObject().get("gid").getAsLong() == gid) {
                return g.getAsJsonObject();
            }
        }
        throw new ApiError(400, "no such gift: " + gid);
    }
}
