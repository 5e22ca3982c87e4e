/*
 * Answers named component calls for the app. onCall maps each action name to opening a screen,
 * posting an event or answering a query, and sends one result back by call id for every call;
 * unknown names get an unsupported-action error. Screens owned by other modules are addressed by
 * class name through byName, so this module needs no compile-time reference to them. Every launch
 * goes through start, which adds a new-task flag when the calling context is not an activity.
 */
package com.melnotia.maimai.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.blankj.utilcode.util.ActivityUtils;
import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.common.AppGlobals.AppContext;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.RoomBoxEvent;
import com.melnotia.maimai.events.RoomIconRotateEvent;
import com.melnotia.maimai.login.ProfileActivity;
import com.melnotia.maimai.module.chatroom.ChatRoomNavigator;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.chatroom.dialog.RoomUserInfoDialog;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.module.task.UserTaskActivity;
import com.melnotia.maimai.ui.widget.webview.PTWebViewActivity;

/**
 * The app component (RouteKeys' "App..." actions): the home page, web pages, recharge, user pages,
 * rooms, logout, the new user's profile and the room's icons. A page that another part of the app
 * owns is started by its class name.
 */
public class AppComponent implements IComponent {
    /** The screens of other parts of the app that the actions open, by class name. */
    static final String USER_PAGE = "com.melnotia.maimai.module.user.UserZoneActivity";
    static final String RECHARGE_PAGE = "com.melnotia.maimai.wallet.RechargeActivity";
    /** The room's game to open on entering (RoomMultiStyleFragment reads it); 15 is Ludo. */
    private static final String ACTION_TYPE = "ActionType";
    private static final int ACTION_LUDO = 15;

    @Override
    public String getName() {
        return "AppComponent";
    }

    @Override
    public boolean onCall(CC cc) {
        // A call without its own context falls back to the app context, and launches from it then
        // rely on the flag that start adds.
        Context context = cc.getContext() != null ? cc.getContext() : AppContext.getContext();
        // Every branch except the default keeps this success result, even when the action ends up
        // doing nothing.
        CCResult result = CCResult.success();
        switch (cc.getActionName()) {
            case "AppGoHomePage":
                // NEW_TASK with CLEAR_TASK drops every activity in the task, so the home page
                // becomes the only screen and back leaves the app.
                start(context, new Intent(context, HomePageActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                break;
            case "AppOpenWeb":
                openWeb(context, cc.getParamItem("url"));
                break;
            case "AppGoFAQ":
                // The FAQ address arrives under the action's own name as the parameter key, as do
                // the ids read by the dialog, room and event actions below.
                openWeb(context, cc.getParamItem("AppGoFAQ"));
                break;
            case "AppOpenServicePage":
                openWeb(context, UrlConfig.Companion.SERVICE_URL);
                break;
            case "AppOpenPrivacyPage":
                openWeb(context, UrlConfig.Companion.PRIVACY_URL);
                break;
            case "AppOpenPrivacyEuroPage":
                openWeb(context, UrlConfig.Companion.EURO_PRIVACY_URL);
                break;
            case "AppGoRecharge":
                start(context, byName(context, RECHARGE_PAGE));
                break;
            case "AppGoPersonalPage":
                // A missing uid defaults to 0, which is passed on to the user page as it is.
                openUserPage(context, cc.getParamItem("uid", 0L));
                break;
            case "AppGoUserEdit":
                openUserPage(context, UserSessionHelper.getUid());
                break;
            case "AppOpenRoomUserDialog":
                // activity(context) is null when the context is not a FragmentActivity, and that
                // null goes straight to the dialog and to the room navigator.
                RoomUserInfoDialog.Companion.show(activity(context), cc.getParamItem("AppOpenRoomUserDialog", 0L));
                break;
            case "AppGoRoom":
                ChatRoomNavigator.enterRoom(activity(context), cc.getParamItem("AppGoRoom", 0L));
                break;
            case "AppGoRoomWithLudo":
                Bundle ludo = new Bundle();
                // The bundle asks the room to open the Ludo game once it is entered.
                ludo.putInt(ACTION_TYPE, ACTION_LUDO);
                ChatRoomNavigator.enterRoomWithAction(activity(context), cc.getParamItem("AppGoRoomWithLudo", 0L), ludo);
                break;
            case "AppIsRoomActivity":
                Activity top = ActivityUtils.getTopActivity();
                // This action answers with data instead of navigating: true only when the topmost
                // activity is the voice chat room.
                result.addData("AppIsRoomActivity", top instanceof VoiceChatActivity);
                break;
            case "AppRoomIconRotate":
                EventBusHelper.post(new RoomIconRotateEvent(cc.getParamItem("AppRoomIconRotate", 0)));
                break;
            case "AppRoomBox":
                EventBusHelper.post(new RoomBoxEvent(cc.getParamItem("AppRoomBox", false)));
                break;
            case "AppRedPackage":
                RedPackageComponentUtils.Companion.createRedPackage();
                break;
            case "AppLogout":
                ModuleLauncher.logout(context);
                break;
            case "AppNewUser":
                ProfileActivity.start(context);
                break;
            case "ANAME_App_GoTask":
                start(context, new Intent(context, UserTaskActivity.class));
                break;
            default:
                result = CCResult.errorUnsupportedActionName();
        }
        // The result is sent here, synchronously, for every action, before onCall returns.
        CC.sendCCResult(cc.getCallId(), result);
        return false;
    }

    private static void openUserPage(Context context, long uid) {
        // The uid goes as a long extra; for AppGoUserEdit it is the signed-in user's own uid.
        start(context, byName(context, USER_PAGE).putExtra("USER_ZONE_UID", uid));
    }

    /** A web page opens in the app's web page. */
    private static void openWeb(Context context, String url) {
        // A null or empty url opens nothing, and the call still reports success.
        if (url != null && !url.isEmpty()) {
            start(context, new Intent(context, PTWebViewActivity.class).putExtra(PTWebViewActivity.KEY_URL, url));
        }
    }

    private static Intent byName(Context context, String className) {
        // The class is resolved inside the context's own package; if no such activity exists,
        // startActivity throws at launch.
        return new Intent().setClassName(context, className);
    }

    private static FragmentActivity activity(Context context) {
        return context instanceof FragmentActivity ? (FragmentActivity) context : null;
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // The platform rejects an activity start from a non-activity context, such as the
            // application, unless NEW_TASK is set.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
