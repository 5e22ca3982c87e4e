package com.melnotia.maimai.components;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Every call here goes to "AppComponent" except goLogin, which goes to "LoginComponent".
 */
public class AppRouter {

    /**
     * 登录页
     */
    public static void goLogin(Context context) {
        // This is the same call as ModuleLauncher.goLogin, so keep both in step.
        com.billy.cc.core.component.O00000o0.
                O000000o("LoginComponent")
                .O000000o("LoginGoLogin")
                .O000000o(context)
                .O00000o()
                .O0000oOo();
    }


    /**
     * 充值页
     */
    public static void goRecharge(Context context) {
        com.billy.cc.core.component.O00000o0.
                O000000o("AppComponent")
                .O000000o(context)
                .O000000o("AppGoRecharge")
                .O00000o()
                .O0000oOo();
    }

    /**
     * 个人资料页
     */
    public static void goPersonalPage(Context context, long uid) {
        com.billy.cc.core.component.O00000o0.
                O000000o("AppComponent")
                .O000000o(context)
                .O000000o("AppGoPersonalPage")
                .O000000o("uid", uid)
                .O00000o()
                .O0000oOo();
    }

    /**
     * 编辑个人资料页
     */
    public static void goUserEdit(Context context) {
        com.billy.cc.core.component.O00000o0.
                O000000o("AppComponent")
                .O000000o(context)
                .O000000o("AppGoUserEdit")
                .O00000o()
                .O0000oOo();
    }

    /**
     * 房间个人资料弹窗
     */
    public static void openRoomUserDialog(FragmentActivity faActivity, long uid) {
        // The uid is sent under a parameter key equal to the action name, "AppOpenRoomUserDialog".
        // goFaq, goRoom and goRoomWithLudo follow the same pattern with their own action names.
        com.billy.cc.core.component.O00000o0.
                O000000o("AppComponent")
                .O000000o(faActivity)
                .O000000o("AppOpenRoomUserDialog")
                .O000000o("AppOpenRoomUserDialog", uid)
                .O00000o()
                .O0000oOo();
    }

    /**
     * 跳转FAQ
     */
    public static void goFaq(FragmentActivity faActivity, String url) {
        com.billy.cc.core.component.O00000o0.
                O000000o("AppComponent")
                .O000000o(faActivity)
                .O000000o("AppGoFAQ")
                .O000000o("AppGoFAQ", url)
                .O00000o()
                .O0000oOo();
    }

    public static void openWeb(Context context,String title,String url){
        // The page receives its arguments as one map with "url" and "title" entries, not as
        // separate named parameters. A null url or title is stored as is, since HashMap accepts
        // null values.
        Map<String,Object> webMap = new HashMap<String,Object>();
        webMap.put("url",url);
        webMap.put("title",title);
        com.billy.cc.core.component.O00000o0.
                O000000o("AppComponent")
                .O000000o(context)
                .O000000o("AppOpenWeb")
                .O000000o(webMap)
                .O00000o()
                .O0000oOo();


    }
    /**
     * 跳转房间
     */
    public static void goRoom(FragmentActivity fa, long roomId) {
        com.billy.cc.core.component.O00000o0.
                O000000o("AppComponent")
                .O000000o(fa)
                .O000000o("AppGoRoom")
                .O000000o("AppGoRoom", roomId)
                .O00000o()
                .O0000oOo();
    }

    /**
     * 跳转房间
     */
    public static void goRoomWithLudo(FragmentActivity fa, long roomId) {
        com.billy.cc.core.component.O00000o0.
                O000000o("AppComponent")
                .O000000o(fa)
                .O000000o("AppGoRoomWithLudo")
                .O000000o("AppGoRoomWithLudo", roomId)
                .O00000o()
                .O0000oOo();
    }


    /**
     * Returns false when the result carries no "AppIsRoomActivity" value.
     */
    public static boolean isRoomActivity(Context context) {
        return com.billy.cc.core.component.O00000o0.O000000o("AppComponent")
                .O000000o(context)
                .O000000o("AppIsRoomActivity")
                .O00000o()
                .O0000oOo()
                .O00000o0("AppIsRoomActivity", false);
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
}
