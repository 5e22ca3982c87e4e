/*
 * Opens the app's service terms, privacy and EU privacy pages by calling an action on
 * "AppComponent" over the CC component bus; each public method only picks the action name and
 * hands it to open.
 */
package com.melnotia.maimai.login.util;

import android.content.Context;

/** The terms and privacy pages, opened by the app component. */
public final class AgreementNavigator {

    private AgreementNavigator() {
    }

    public static void openServiceTerms(Context context) {
        open(context, "AppOpenServicePage");
    }

    public static void openPrivacy(Context context) {
        open(context, "AppOpenPrivacyPage");
    }

    public static void openEuPrivacy(Context context) {
        open(context, "AppOpenPrivacyEuroPage");
    }

    /**
     * Builds the call with the given context and runs it; the call's result is not read.
     */
    private static void open(Context context, String action) {
        com.billy.cc.core.component.CC.obtainBuilder("AppComponent")
                .setContext(context)
                .setActionName(action)
                .build()
                .call();
    }
}
