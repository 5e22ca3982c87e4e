/*
 * Reads the user's aristocracy level, icon and name from JSON, writes them into the global current
 * UserInfo and stores it back. It then posts a UserInfoChangedEvent to announce the change. Empty
 * input or malformed JSON returns without any update or callback reply.
 */
package com.melnotia.maimai.ui.widget.webview.handler;

import android.text.TextUtils;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.ui.widget.webview.handler.base.BaseWebViewHandler;
import com.melnotia.maimai.user.login.LoginInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新当前用户的贵族信息并通知用户信息变更
 */
public final class UpdateAristocracyHandler extends BaseWebViewHandler {
    @Override
    public String handleName() {
        return "updateAristocracy";
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        if (TextUtils.isEmpty(data)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(data);
            // All three keys are required, for example
            // {"aristocracyLevel":3,"aristocracyIcon":"a","aristocracyName":"b"}. A missing key
            // throws before UserInfo is touched, so no partial update happens.
            int aristocracyLevel = object.getInt("aristocracyLevel");
            String aristocracyIcon = object.getString("aristocracyIcon");
            String aristocracyName = object.getString("aristocracyName");
            UserInfo userInfo = AppGlobals.userInfoProperty.get();
            userInfo.aristocracyLevel = aristocracyLevel;
            userInfo.aristocracyIcon = aristocracyIcon;
            userInfo.aristocracyName = aristocracyName;
            AppGlobals.userInfoProperty.set(userInfo);
            // The event is posted only after set, so listeners see the new values.
            EventBusHelper.post(new LoginInterface.UserInfoChangedEvent());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
