package com.melnotia.maimai.module.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.components.AppRouter;
import com.melnotia.maimai.ui.widget.webview.PTWebViewActivity;

/**
 * Opens the pages of the Me tab: its own screens, web pages (through the app component) and the
 * screens of other parts of the app, which are started by their class names.
 */
public final class LaunchRouter {
    public static final String USER_ZONE = "com.melnotia.maimai.module.user.UserZoneActivity";
    public static final String FRIENDSHIP = "com.melnotia.maimai.module.friendship.FriendShipActivity";
    public static final String COUPLE = "com.melnotia.maimai.module.friendship.CoupleActivity";
    public static final String HOST_SKILL = "com.melnotia.maimai.module.user.hostskill.HostSkillActivity";
    public static final String SETTINGS = "com.melnotia.maimai.module.setting.SettingsActivity";
    public static final String RECHARGE = "com.melnotia.maimai.wallet.RechargeActivity";
    public static final String RANK = "com.melnotia.maimai.module.chatroom.rank.RankActivity";

    private LaunchRouter() {
    }

    /** An intent for the screen of that class name. */
    public static Intent page(Context context, String className) {
        return new Intent().setClassName(context, className);
    }

    public static void startActivity(Activity activity, Intent intent, Bundle options) {
        if (activity != null) {
            activity.startActivity(intent, options);
        }
    }

    public static void openWallet(Activity activity, Bundle options) {
        startActivity(activity, page(activity, RECHARGE), options);
    }

    public static void openSetting(Activity activity, Bundle options) {
        startActivity(activity, page(activity, SETTINGS), options);
    }

    public static void openWeb(Activity activity, String title, String url, Bundle options) {
        AppRouter.openWeb(activity, title, url);
    }

    public static void startWebActivity(Activity activity, String title, String url, Bundle options) {
        openWeb(activity, title, url, options);
    }

    /** The user's level page, on the web. */
    public static void openUserLevel(Activity activity, long uid) {
        AppRouter.openWeb(activity, activity.getString(R.string.mine_level), AppConfig2.ServerConfig.baseUrl + "h5/level?uid=" + uid);
    }

    /** A web page whose closing the fragment hears about under the request code. */
    public static void openWebForResult(Activity activity, Fragment fragment, String title, String url, int requestCode) {
        fragment.startActivityForResult(new Intent(activity, PTWebViewActivity.class)
                .putExtra(PTWebViewActivity.KEY_URL, url).putExtra(PTWebViewActivity.KEY_TITLE, title), requestCode);
    }
}
