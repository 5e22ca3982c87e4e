/*
 * Ends a stored session in two ways and checks that each leads back to the login page. One is an
 * explicit logout through ModuleLauncher from a bare activity. The other is a second password
 * login to the same account while the first session holds a push subscription.
 */
package com.melnotia.maimai.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.FragmentActivity;

import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.components.ModuleLauncher;
import com.melnotia.maimai.login.net.LoginApiClient;
import com.melnotia.maimai.net.http.MaiMaiAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A session ends by logout or by a login elsewhere; both return to the login page. */
@RunWith(RobolectricTestRunner.class)
public class SessionEndTest extends LoginTestBase {

    @Test
    public void logoutEndsTheSessionOnTheServerAndHereAndOpensTheLoginPage() throws Exception {
        String token = session(10001);
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Logout only needs some activity to start from, and a plain FragmentActivity serves.
        ModuleLauncher.logout(screen);
        awaitStarted(LoginMainActivity.class);

        assertNull(server.state.uidOf(token));
        assertFalse(UserSessionHelper.isLoggedIn());
        // The local token is cleared to an empty string, not null.
        assertEquals("", UserSessionHelper.getToken2());
        assertNull(AppState.currentUser.get());
    }

    @Test
    public void aLoginElsewhereEndsTheSessionWithItsMessage() throws Exception {
        session(10002);
        Robolectric.buildActivity(FragmentActivity.class).setup();
        MaiMaiAgent.userLogin().subscribe();
        // The second login is made only after the server counts exactly one push subscription for
        // the first session.
        await(5000, () -> server.push.subscribes == 1);

        // A new password login of user 10002 is what ends the first session.
        LoginApiClient.passwordLogin(20, "1000002", "secret2").subscribe();
        awaitStarted(LoginMainActivity.class);

        assertEquals("Your account has logged in on another device", lastToast());
        assertFalse(UserSessionHelper.isLoggedIn());
    }
}
