/*
 * Sends navigation requests to other modules through the CC component bus instead of starting
 * their screens directly, so this module holds no direct reference to them. Each routing method
 * builds a call from a component name ("LoginComponent" or "AppComponent") and an action name,
 * attaches the context and any parameters, then runs it with call(); the receiving component
 * decides which screen or dialog opens. isRoomActivity is the only method here that reads a value
 * back from the call's result. The later group of methods forwards to goPersonalPage, goRoom,
 * openWeb or goRecharge, while show and isLoggedIn work without the bus.
 */
package com.melnotia.maimai.components;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

public class AppRouter {

    /**
     * 登录页
     */
    public static void goLogin(Context context) {
        // The component and action strings equal RouteKeys.loginComponent and
        // RouteKeys.loginGoLogin, and ModuleLauncher.goLogin sends this same call; a call only
        // reaches its target when both strings match the receiver exactly.
        com.billy.cc.core.component.CC.obtainBuilder("LoginComponent")
                .setActionName("LoginGoLogin")
                .setContext(context)
                .build()
                .call();
    }


    /**
     * 首页
     */
    public static void goHomePage(Context context) {
        com.billy.cc.core.component.CC.obtainBuilder("AppComponent")
                .setContext(context)
                .setActionName("AppGoHomePage")
                .build()
                .call();
    }

    /**
     * 充值页
     */
    public static void goRecharge(Context context) {
        com.billy.cc.core.component.CC.obtainBuilder("AppComponent")
                .setContext(context)
                .setActionName("AppGoRecharge")
                .build()
                .call();
    }

    /**
     * 个人资料页
     */
    public static void goPersonalPage(Context context, long uid) {
        // The uid travels under the plain key "uid". The dialog, FAQ and room calls below instead
        // use their own action name as the key, so each receiver must read the key its sender
        // writes.
        com.billy.cc.core.component.CC.obtainBuilder("AppComponent")
                .setContext(context)
                .setActionName("AppGoPersonalPage")
                .addParam("uid", uid)
                .build()
                .call();
    }

    /**
     * 编辑个人资料页
     */
    public static void goUserEdit(Context context) {
        com.billy.cc.core.component.CC.obtainBuilder("AppComponent")
                .setContext(context)
                .setActionName("AppGoUserEdit")
                .build()
                .call();
    }

    /**
     * 房间个人资料弹窗
     */
    public static void openRoomUserDialog(FragmentActivity faActivity, long uid) {
        // The uid is stored under a key equal to the action name, "AppOpenRoomUserDialog", so that
        // one string serves as both action and parameter key.
        com.billy.cc.core.component.CC.obtainBuilder("AppComponent")
                .setContext(faActivity)
                .setActionName("AppOpenRoomUserDialog")
                .addParam("AppOpenRoomUserDialog", uid)
                .build()
                .call();
    }

    /**
     * 跳转FAQ
     */
    public static void goFaq(FragmentActivity faActivity, String url) {
        // The url goes under the key "AppGoFAQ", the same string as the action, matching the
        // pattern of the dialog and room routes.
        com.billy.cc.core.component.CC.obtainBuilder("AppComponent")
                .setContext(faActivity)
                .setActionName("AppGoFAQ")
                .addParam("AppGoFAQ", url)
                .build()
                .call();
    }

    /**
     * Unlike the other routes, this one passes two values in a single addParams call with a map
     * rather than chained addParam calls.
     */
    public static void openWeb(Context context,String title,String url){
        // The url and title go as the "url" and "title" parameters. A null url or title is
        // stored as is, since HashMap accepts null values.
        Map<String,Object> webMap = new HashMap<String,Object>();
        webMap.put("url",url);
        webMap.put("title",title);
        com.billy.cc.core.component.CC.obtainBuilder("AppComponent")
                .setContext(context)
                .setActionName("AppOpenWeb")
                .addParams(webMap)
                .build()
                .call();


    }
    /**
     * 跳转房间
     */
    public static void goRoom(FragmentActivity fa, long roomId) {
        // The room id goes under the key "AppGoRoom", the same string as the action name.
        com.billy.cc.core.component.CC.obtainBuilder("AppComponent")
                .setContext(fa)
                .setActionName("AppGoRoom")
                .addParam("AppGoRoom", roomId)
                .build()
                .call();
    }

    /**
     * 跳转房间
     */
    public static void goRoomWithLudo(FragmentActivity fa, long roomId) {
        // This is a separate action from goRoom with its own key "AppGoRoomWithLudo", so the app
        // component can tell the two entries apart by action name alone.
        com.billy.cc.core.component.CC.obtainBuilder("AppComponent")
                .setContext(fa)
                .setActionName("AppGoRoomWithLudo")
                .addParam("AppGoRoomWithLudo", roomId)
                .build()
                .call();
    }


    public static boolean isRoomActivity(Context context) {
        // call() runs the action synchronously and returns its result, which is then read under
        // "AppIsRoomActivity". If that item is absent, getDataItem returns the default false, so a
        // missing answer counts as not being in a room.
        return com.billy.cc.core.component.CC.obtainBuilder("AppComponent")
                .setContext(context)
                .setActionName("AppIsRoomActivity")
                .build()
                .call()
                .getDataItem("AppIsRoomActivity", false);
    }

    /** The profile, room, web and recharge pages under the names that the game screens use. */
    public static void openProfile(Context context, long uid) {
        goPersonalPage(context, uid);
    }

    public static void openUserProfile(Context context, long uid) {
        goPersonalPage(context, uid);
    }

    public static void navigateToProfile(Context context, long uid) {
        goPersonalPage(context, uid);
    }

    public static void enterRoom(FragmentActivity fa, long roomId) {
        goRoom(fa, roomId);
    }

    public static void openRoom(FragmentActivity fa, long roomId) {
        goRoom(fa, roomId);
    }

    public static void openUrl(Context context, String title, String url) {
        openWeb(context, title, url);
    }

    public static void openWebPage(Context context, String title, String url) {
        openWeb(context, title, url);
    }

    public static void navigate(Context context, String title, String url) {
        openWeb(context, title, url);
    }

    public static void openRecharge(Context context) {
        goRecharge(context);
    }

    public static void toRecharge(Context context) {
        goRecharge(context);
    }

    public static void openTopUp(Context context) {
        goRecharge(context);
    }

    public static boolean isLoggedIn(Context context) {
        return com.melnotia.maimai.UserSessionHelper.isLoggedIn();
    }

    /** Opens the feedback page with text as what the user asks for. */
    public static void show(Context context, String text) {
        // With a null context nothing is started, since an Intent cannot be built without one. The
        // text is sent under Intent.EXTRA_TEXT, the key FeedbackActivity has to read to get it.
        if (context != null) {
            context.startActivity(new Intent(context, com.melnotia.maimai.module.setting.FeedbackActivity.class)
                    .putExtra(Intent.EXTRA_TEXT, text));
        }
    }
}
