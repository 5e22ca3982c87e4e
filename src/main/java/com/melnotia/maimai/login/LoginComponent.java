/*
 * A CC component that handles four actions by name and reports success for each, or an
 * unsupported-action error for any other. LoginInit registers it with the event bus, and only
 * after that call does it react to the other-device login push, by ending the session, and to a
 * ban event, by showing a dialog with the end time. Logout asks the server first and ends the
 * session in the finish callback.
 */
package com.melnotia.maimai.login;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.blankj.utilcode.util.ActivityUtils;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.base.ResponseCallback;
import com.melnotia.maimai.common.AppGlobals.AppContext;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.ForbiddenEvent;
import com.melnotia.maimai.login.navigation.LoginNavigator;
import com.melnotia.maimai.login.net.LoginApiClient;
import com.melnotia.maimai.login.presenter.LoginPresenter;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.jce.OtherLoginNotify;
import com.melnotia.maimai.net.websocket.im.WebSocketUtils;
import com.melnotia.maimai.utils.DateUtils;
import com.melnotia.maimai.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The login component: set-up, the login page, loading the user, logout; once set up it also shows
 * an account ban and ends the session when the account logs in elsewhere.
 */
public class LoginComponent implements IComponent {

    @Override
    public String getName() {
        return "LoginComponent";
    }

    @Override
    public boolean onCall(CC cc) {
        // Falls back to the application context when the caller gave none; openLoginPage then
        // starts the page as a new task.
        Context context = cc.getContext() != null ? cc.getContext() : AppContext.getContext();
        switch (cc.getActionName()) {
            case "LoginInit":
                EventBusHelper.register(this);
                break;
            case "LoginGoLogin":
                LoginNavigator.openLoginPage(context);
                break;
            case "LoginGetUser":
                LoginPresenter.login(context, null);
                break;
            case "LoginLogout":
                logout(context);
                break;
            default:
                CC.sendCCResult(cc.getCallId(), CCResult.errorUnsupportedActionName());
                return false;
        }
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        // Every path has already sent its result, so returning false tells CC not to wait for a
        // later one.
        return false;
    }

    /** Tells the server, then ends the session here whatever it answered. */
    private static void logout(Context context) {
        LoginApiClient.logout().subscribe(new ResponseCallback<HttpResponse<String>>() {
            @Override
            public void onFinish() {
                endSession(context, null);
            }
        });
    }

    /** Forgets the session and the user, closes the push socket and opens the login page. */
    static void endSession(Context context, String message) {
        UserSessionHelper.clearUserInfo();
        AppState.currentUser.set(null);
        // The session data, the user and the push socket are all dropped before the login page
        // opens.
        WebSocketUtils.disconnect();
        if (message != null) {
            ToastUtils.show(message);
        }
        LoginNavigator.openLoginPage(context);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtherLogin(OtherLoginNotify notify) {
        Activity top = ActivityUtils.getTopActivity();
        // The top activity is preferred because openLoginPage finishes it when it opens the login
        // page; with no activity the application context is used.
        endSession(top != null ? top : AppContext.getContext(),
                AppContext.getContext().getString(R.string.login_other_device));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onForbidden(ForbiddenEvent event) {
        Activity top = ActivityUtils.getTopActivity();
        // The ban dialog needs a FragmentActivity, so with any other top activity, or none,
        // nothing is shown.
        if (!(top instanceof FragmentActivity)) {
            return;
        }
        // endTime is in seconds and is multiplied by 1000 to get milliseconds: 1700000000 becomes
        // 1700000000000 before being formatted as year-month-day hour:minute.
        String until = DateUtils.format(event.endTime * 1000, "yyyy-MM-dd HH:mm");
        PTPowerDialog.Companion.create((FragmentActivity) top)
                .setTitle(top.getString(R.string.login_banned, until))
                .setContent(event.message)
                .setCancelTouchOutside(false)
                .showDialog();
    }
}
