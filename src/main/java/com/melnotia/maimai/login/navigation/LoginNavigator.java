/*
 * Starts the login page as the only activity of a new task, and finishes the caller when it is an
 * activity.
 */
package com.melnotia.maimai.login.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melnotia.maimai.login.LoginMainActivity;

/** Opens the login page in place of the screens that were open. */
public final class LoginNavigator {

    private LoginNavigator() {
    }

    public static void openLoginPage(Context context) {
        // NEW_TASK lets a non-activity context start the page, and CLEAR_TASK removes the screens
        // already in that task.
        Intent intent = new Intent(context, LoginMainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
