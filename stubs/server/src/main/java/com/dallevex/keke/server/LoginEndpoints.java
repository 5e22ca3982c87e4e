package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * Login: a credential step issues a session token (any third-party token is taken as proof, the
 * server can't check it); /user/login answers with the user that the token belongs to.
 */
final class LoginEndpoints implements LocalServer.Endpoints {
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(LocalServer server) {
        server.route("/api/phonePasswordLogin", call -> {
            State.User u = call.state.userByPhone(call.getString("phone", null));
            if (u == null || u.password == null || !u.password.equals(call.getString("password", null))) {
                throw new ApiError(ApiError.WRONG_PASSWORD, "wrong phone or password");
            }
            return token(call, u);
        });
        // An SMS code for the phone; no SMS leaves this machine, the code waits in smsCodes.
        server.route("/api/sendSms2", call -> {
            String phone = phone(call);
            call.state.smsCodes.put(phone, String.format("%06d", RANDOM.nextInt(1_000_000)));
            return new JsonObject();
        });
        server.route("/api/smsLogin2", call -> {
            String phone = phone(call);
            String code = call.getString("code", null);
            if (code == null || !code.equals(call.state.smsCodes.get(phone))) {
                throw new ApiError(ApiError.WRONG_SMS_CODE, "wrong verification code");
            }
            call.state.smsCodes.remove(phone);
            State.User u = call.state.userByPhoneOrNew(phone);
            return result(call, u);
        });
        server.route("/api/openIdOauthLogin", call -> {
            String openId = call.getString("openId", null);
            if (openId == null || openId.isEmpty()) {
                openId = subject(call.getString("accessToken", null));
            }
            if (openId == null || openId.isEmpty()) {
                throw new ApiError(400, "missing openId");
            }
            return result(call, call.state.userByOpenId(openId, call.getString("nickName", null)));
        });
        server.route("/user/login", call -> {
            State.User u = call.user();
            long left = u.bannedUntil - System.currentTimeMillis() / 1000;
            if (left > 0) {
                throw new ApiError(ApiError.BANNED, "account banned", Json.obj("iTime", left));
            }
            State.Room room = call.state.ownRoom(u.uid);
            return Json.obj("tUserInfo", Views.userInfo(u), "lRoomId", room == null ? 0 : room.roomId);
        });
        // The profile of a user made at its first login; the first registration earns the new-user reward.
        server.route("/user/info/registerUser", call -> {
            State.User u = call.user();
            String nickname = call.getString("nickname", null);
            if (nickname == null || nickname.trim().isEmpty()) {
                throw new ApiError(400, "missing nickname");
            }
            u.nick = nickname.trim();
            u.gender = call.getInt("gender", u.gender);
            boolean reward = u.fresh;
            u.fresh = false;
            if (reward) {
                u.rewardStatus = 1;
                u.rewardEnd = System.currentTimeMillis() / 1000 + 24 * 3600 * newUserReward(call).get("days").getAsLong();
            }
            return Json.obj("hasReward", reward);
        });
        // net/model NewUserRewordItem: the recharge bonus wheel that registering earned.
        server.route("/user/newReward/info", call -> {
            State.User u = call.user();
            if (u.rewardStatus == 0) {
                throw new ApiError(400, "no new-user reward");
            }
            JsonObject item = newUserReward(call).deepCopy();
            item.remove("days");
            item.addProperty("open", true);
            item.addProperty("showRoulette", true);
            item.addProperty("status", u.rewardStatus);
            item.addProperty("index", u.rewardIndex);
            item.addProperty("endTime", u.rewardEnd);
            item.addProperty("leaveSecond", Math.max(0, u.rewardEnd - System.currentTimeMillis() / 1000));
            return item;
        });
        // The draw: one slot of the wheel, once.
        server.route("/user/newReward", call -> {
            State.User u = call.user();
            if (u.rewardStatus != 1) {
                throw new ApiError(400, "the reward was drawn already");
            }
            JsonArray percents = newUserReward(call).getAsJsonArray("percentList");
            u.rewardIndex = RANDOM.nextInt(percents.size());
            u.rewardStatus = 2;
            return Json.obj("index", u.rewardIndex, "percent", percents.get(u.rewardIndex).getAsInt());
        });
        server.route("/api/logout", call -> {
            call.state.logout(call.token);
            return "";
        });
    }

    private static JsonObject newUserReward(Call call) {
        return call.state.config.getAsJsonObject("newUserReward");
    }

    private static String phone(Call call) {
        String phone = call.getString("phone", null);
        if (phone == null || phone.isEmpty()) {
            throw new ApiError(400, "missing phone");
        }
        return phone;
    }

    /** login/bean LoginResultBean: the account, its session, and whether it was made just now. */
    private static JsonObject result(Call call, State.User u) {
        JsonArray users = new JsonArray();
        users.add(Json.obj("sessionUid", u.uid, "mmId", u.mmId, "nickname", u.nick, "mcoin", u.gold));
        return Json.obj("users", users, "token", token(call, u), "newUser", u.fresh);
    }

    /** The subject ("sub") of a signed-in user's ID token (a JWT); its signature can't be checked here. */
    private static String subject(String idToken) {
        String[] parts = idToken == null ? new String[0] : idToken.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            JsonObject claims = JsonParser.parseString(payload).getAsJsonObject();
            return claims.has("sub") ? claims.get("sub").getAsString() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** login/bean LoginTokenBean */
    private static JsonObject token(Call call, State.User u) {
        String token = call.state.login(u.uid);
        call.server.push.forceLogout(u.uid, token);
        return Json.obj("token", token, "issueTime", System.currentTimeMillis(), "timeout", 30 * 24 * 3600, "uid", u.uid);
    }
}
