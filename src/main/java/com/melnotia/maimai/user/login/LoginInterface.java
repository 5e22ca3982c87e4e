package com.melnotia.maimai.user.login;

import com.melnotia.maimai.net.model.jce.UserInfo;

/** The current user's events: a query of the user's info and its result, and changes made to it. */
public final class LoginInterface {

    private LoginInterface() {
    }

    public enum EResult {
        SUCCESS,
        FAILED
    }

    /** Asks for the current user's info afresh (the home page answers with QueryUserInfoResult). */
    public static class QueryUserInfoRequest {
        public final int type;

        public QueryUserInfoRequest(int type) {
            this.type = type;
        }
    }

    public static class QueryUserInfoResult {
        public final EResult result;
        public final UserInfo userInfo;

        public QueryUserInfoResult(EResult result, UserInfo userInfo) {
            this.result = result;
            this.userInfo = userInfo;
        }
    }

    public static class UserInfoChangedEvent {
    }

    public static class ModifyNickSuccess {
    }

    public static class UpdateAvatarSuccess {
    }

    public static class LogoutSuccess {
        public boolean skipLogin;
    }
}
