package com.melnotia.maimai.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.net.LocalServerTestBase;
import com.melnotia.maimai.net.websocket.im.WebSocketUtils;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The local server and the session as the login page keeps it. */
public abstract class LoginTestBase extends LocalServerTestBase {

    @After
    public void closeSocket() {
        WebSocketUtils.disconnect();
    }

    /** A stored session of the user, as a login leaves it. */
    protected String session(long uid) {
        String token = server.state.login(uid);
        UserSessionHelper.setCurrent(uid);
        UserSessionHelper.setCurrent(token);
        return token;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the activity is started (the ones started before it are passed over). */
    protected static void awaitStarted(Class<?> activity) throws InterruptedException {
        await(5000, () -> activity.getName().equals(nextStarted()));
    }

    /** Whether the home page was started (the activities started so far are passed over). */
    protected static boolean homeStarted() {
        for (String next = nextStarted(); next != null; next = nextStarted()) {
            if (HomePageActivity.class.getName().equals(next)) {
                return true;
            }
        }
        return false;
    }

    /** The class name of the next activity started, or null. */
    protected static String nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
