package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Login: a credential step issues a session token (any third-party token is taken as proof, the
 * server can't check it); /user/login answers with the user that the token belongs to.
 */
final class LoginEndpoints implements LocalServer.Endpoints {

    @Override
    public void register(LocalServer server) {
        server.route("/api/phonePasswordLogin", call -> {
            State.User u = call.state.userByPhone(call.getString("phone", null));
            if (u == null || u.password == null || !u.password.equals(call.getString("password", null))) {
                throw new ApiError(ApiError.WRONG_PASSWORD, "wrong phone or password");
            }
            return token(call, u);
        });
        server.route("/api/openIdOauthLogin", call -> {
            String openId = call.getString("openId", null);
            if (openId == null || openId.isEmpty()) {
                throw new ApiError(400, "missing openId");
            }
            boolean known = call.state.users.values().stream().anyMatch(u -> openId.equals(u.openId));
            State.User u = call.state.userByOpenId(openId, call.getString("nickName", null));
            JsonArray users = new JsonArray();
            users.add(Json.obj("sessionUid", u.uid, "mmId", u.mmId, "nickname", u.nick, "mcoin", u.gold));
            return Json.obj("users", users, "token", token(call, u), "newUser", !known);
        });
        server.route("/user/login", call -> {
            State.User u = call.user();
            State.Room room = call.state.roomOf(u.uid);
            return Json.obj("tUserInfo", Views.userInfo(u), "lRoomId", room == null ? 0 : room.roomId);
        });
        server.route("/api/logout", call -> {
            call.state.logout(call.token);
            return "";
        });
    }

    /** login/bean LoginTokenBean */
    private static JsonObject token(Call call, State.User u) {
        String token = call.state.login(u.uid);
        call.server.push.forceLogout(u.uid, token);
        return Json.obj("token", token, "issueTime", System.currentTimeMillis(), "timeout", 30 * 24 * 3600, "uid", u.uid);
    }
}
