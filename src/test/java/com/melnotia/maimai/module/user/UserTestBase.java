package com.melnotia.maimai.module.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.net.LocalServerTestBase;
import com.melnotia.maimai.net.model.jce.UserInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The local server and a logged-in user, with helpers to find and tap views by their text. */
public abstract class UserTestBase extends LocalServerTestBase {

    /** Logs the user in as the login page leaves it: the session, and the user the screens read. */
    protected void me(long uid) {
        loginAs(uid);
        UserSessionHelper.setCurrent(uid);
        UserInfo info = new UserInfo();
        info.lUid = uid;
        info.sNick = server.state.user(uid).nick;
        AppState.currentUser.set(info);
    }

    /** The first view under the root whose text is the given one, or null. */
    protected static View withText(View root, CharSequence text) {
        if (root instanceof TextView && text.toString().contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next activity started from the app, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
