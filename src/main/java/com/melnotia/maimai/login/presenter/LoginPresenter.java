/*
 * Logs the user in and fetches the account and room details that the rest of the app reads from
 * shared state. login() subscribes to the login request. Its callback accepts two server codes as
 * handled outcomes, then handleResponse either resets the session and reacts to the failure code,
 * or stores the user id, room, user info and jump targets before notifying the listener and
 * broadcasting a user-change event. loadLoginStatus() is a separate request whose only effect is
 * the session refresh in its finish hook.
 */
package com.melnotia.maimai.login.presenter;

import android.content.Context;

import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.ErrorMessages;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpCallback;
import com.melnotia.maimai.events.ForbiddenEvent;
import com.melnotia.maimai.events.UserChangedEvent;
import com.melnotia.maimai.login.R;
import com.melnotia.maimai.login.navigation.LoginNavigator;
import com.melnotia.maimai.login.net.LoginApiClient;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.http.RequestUtil;
import com.melnotia.maimai.net.model.jce.HostNotify;
import com.melnotia.maimai.net.model.jce.LoginGetUserRsp;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.utils.ToastUtils;

public class LoginPresenter {
    //登录并获取userinfo
    public static void login(final Context context, final LoginGetUserListener callback) {
        // The anonymous callback captures context and callback, so both must stay usable until the
        // request completes; a null callback is allowed and is checked before each use.
        MaiMaiAgent.userLogin().subscribe(new HttpCallback<HttpResponse<LoginGetUserRsp>>(){
            @Override
            public void onSuccess(HttpResponse<LoginGetUserRsp> data){
                handleResponse(data);
            }

            @Override
            public void onFailure(BaseException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onFailed();
                }
                // A generic toast is shown only when the exception has not already displayed the
                // server's own message, so the user never sees two messages.
                if (!e.showServerMsg()) {
                    ToastUtils.show(R.string.something_is_wrong);
                }
            }

            @Override
            public boolean isOk(int code) {
                // Codes 2 and 59 are accepted here so that handleResponse, which has a branch for
                // each, can react to them instead of them ending in the generic failure path.
                if (code == 2
                        || code == 59) {
                    return true;
                }
                return super.isOk(code);
            }

            void handleResponse(HttpResponse<LoginGetUserRsp> loginData) {

                Logger.tag("MaiMaiAgent").info("/user/login %s", loginData);
                if (!loginData.success) {
                    // Any unsuccessful response clears the current session id to -1 before the
                    // specific code is handled.
                    UserSessionHelper.setCurrent(-1L);
                    String tips = ErrorMessages.getErrorMessageWithSubcode(loginData.code, 0);
                    if (loginData.code == 2) {
                        ToastUtils.show(tips);
                        LoginNavigator.openLoginPage(context);
                    } else if (loginData.code == 59) {
                        long banTime = loginData.data.iTime;
                        ForbiddenEvent event = new ForbiddenEvent();
                        // iTime is added to the current time in seconds, so it is a remaining
                        // duration in seconds: iTime 600 with currentTimeMillis 1,000,000,000,000
                        // gives 1,000,000,000 + 600 = 1,000,000,600.
                        event.endTime = banTime + System.currentTimeMillis() / 1000;
                        event.message = loginData.message;
                        EventBusHelper.send(event);
                    } else {
                        ToastUtils.show(tips);
                    }

                    if (callback != null) {
                        callback.onFailed();
                    }

                    // Returning here keeps the failure path from touching the room id, current
                    // user or jump targets set below.
                    return;
                }
                UserSessionHelper.setCurrent(RequestUtil.commonParam());
                // A room id of zero or less from the server keeps the previously stored room id.
                UserSessionHelper.setRoomId(
                        loginData.data.lRoomId > 0 ? loginData.data.lRoomId : UserSessionHelper.getRoomId());

                UserInfo userInfo = loginData.data.tUserInfo;
                // Current user and voice permission are updated only when the response carries
                // user info; jump targets below are copied either way.
                if (userInfo != null) {
                    AppState.currentUser.set(userInfo);

                    HostNotify notify = new HostNotify();
                    notify.canPublishVoice = userInfo.canPublishVoice;
                    EventBusHelper.send(notify);
                }

                AppState.jumpRoomId = loginData.data.jumpRoomId;
                AppState.jumpPage = loginData.data.jumpPage;

                if (callback != null) {
                    callback.onSuccess();
                }

                // The user-change broadcast goes out after the listener's onSuccess has run.
                EventBusHelper.broadcast(new UserChangedEvent());
            }
        });
    }

    public static void loadLoginStatus() {
        // The response body is ignored; the only effect of this call is refreshing login state in
        // onFinish, which does not depend on the response content.
        LoginApiClient.fetchLoginStatus().subscribe(new HttpCallback<HttpResponse<String>>(){
            @Override
            public void onSuccess(HttpResponse<String> data){
                handleResponse(data);
            }

            @Override
            public void onFailure(BaseException e) {
                e.printStackTrace();
            }

            @Override
            public void onFinish() {
                super.onFinish();

                UserSessionHelper.refreshLoginState();
            }

            void handleResponse(HttpResponse<String> loginInfoResp) {
            }
        });
    }

    /**
     * Receives the outcome of login(); onFailed is called both for transport failures and for
     * unsuccessful server responses.
     */
    public interface LoginGetUserListener {
        public void onSuccess();
        public void onFailed();
    }

    private static final String tag = LoginPresenter.class.getSimpleName();
}
