package com.melnotia.maimai.module.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.melnotia.maimai.components.AppRouter;
import com.melnotia.maimai.components.ModuleLauncher;
import com.melnotia.maimai.net.model.jce.UsrPhoto;

import java.util.List;

/** Opens pages from the home and room screens: web pages, a user's page, photos, recharge and plain intents. */
public final class LaunchHelper {

    private LaunchHelper() {
    }

    public static void open(Activity activity, String title, String url, boolean forResult) {
        AppRouter.openWeb(activity, title, url);
    }

    public static void openWebPage(Activity activity, String title, String url, Bundle options) {
        AppRouter.openWeb(activity, title, url);
    }

    public static void openWebView(Activity activity, String title, String url, Bundle options) {
        AppRouter.openWeb(activity, title, url);
    }

    public static void openUrl(Activity activity, String title, String url, Bundle options) {
        AppRouter.openWeb(activity, title, url);
    }

    public static void launch(Activity activity, String title, String url, Bundle options) {
        AppRouter.openWeb(activity, title, url);
    }

    /** A user's page, under the four names the screens use. */
    public static void openUserHome(Activity activity, long uid) {
        AppRouter.goPersonalPage(activity, uid);
    }

    public static void openUserProfile(Activity activity, long uid) {
        AppRouter.goPersonalPage(activity, uid);
    }

    public static void openProfile(Activity activity, long uid) {
        AppRouter.goPersonalPage(activity, uid);
    }

    public static void launchUserPage(Activity activity, long uid) {
        AppRouter.goPersonalPage(activity, uid);
    }

    public static void openUserInfo(Activity activity, long uid) {
        AppRouter.goPersonalPage(activity, uid);
    }

    public static void openRecharge(Activity activity, Bundle options) {
        AppRouter.goRecharge(activity);
    }

    /** The photo at the position, in the image viewer (opened by its class name, with its "imgUrl"). */
    public static void openPhotos(Activity activity, List<UsrPhoto> photos, int position) {
        if (activity != null && photos != null && position >= 0 && position < photos.size()) {
            activity.startActivity(new Intent().setClassName(activity, "com.melnotia.maimai.oversea.ui.media.ImageViewActivity")
                    .putExtra("imgUrl", photos.get(position).sUrl));
        }
    }

    /** The kito draw: the room lottery on its kito tab (1), where the online-time tasks' kito is spent. */
    public static void start(Activity activity) {
        if (activity instanceof FragmentActivity) {
            ModuleLauncher.toggleLottery((FragmentActivity) activity, 1);
        }
    }

    public static void start(Context context, Intent intent, Bundle options) {
        context.startActivity(intent, options);
    }

    public static void openActivity(Context context, Intent intent, Bundle options) {
        context.startActivity(intent, options);
    }
}
