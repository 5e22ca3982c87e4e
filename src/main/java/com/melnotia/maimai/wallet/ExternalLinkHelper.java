package com.melnotia.maimai.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melnotia.maimai.components.AppRouter;

/** The wallet's links: the feedback page, and the web pages of its extra links. */
public class ExternalLinkHelper {

    public static void openFeedback(Context context) {
        // The feedback page belongs to the settings, started by its class name.
        context.startActivity(new Intent().setClassName(context, "com.melnotia.maimai.module.setting.FeedbackActivity"));
    }

    public static void openLink(Context context, String url, String title) {
        AppRouter.openWeb(context, title, url);
    }

    public static void openPage(Activity activity, String url, String title) {
        AppRouter.openWeb(activity, title, url);
    }
}
