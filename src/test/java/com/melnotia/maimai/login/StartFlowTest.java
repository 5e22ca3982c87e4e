/*
 * Runs the launch activity against four kinds of stored session and reads which page it opens
 * next. With no session it goes straight to the login page. A session the server knows loads the
 * user and goes home. A token the server never issued ends in logout and the login page. A banned
 * user sees the ban dialog and no home page.
 */
package com.melnotia.maimai.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.module.launch.LaunchActivity;
import com.melnotia.maimai.module.main.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start page goes on by the stored session: the login page, the home page, or the ban. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest extends LoginTestBase {

    @Test
    public void withoutAStoredSessionTheLoginPageOpens() {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // Read with no wait: the login page must already be started during setup itself.
        assertEquals(LoginMainActivity.class.getName(), nextStarted());
    }

    @Test
    public void aStoredSessionLoadsTheUserAndGoesHome() throws Exception {
        session(10001);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        awaitStarted(HomePageActivity.class);

        assertEquals("Amira", AppState.currentUser.get().sNick);
        assertEquals(10001, UserSessionHelper.getUid());
        // Loading the user also stores a room id, 20003 for this user.
        assertEquals(20003, UserSessionHelper.getRoomId());
        assertTrue(UserSessionHelper.isLoggedIn());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsOpensTheLoginPage() throws Exception {
        // Stores a uid with a token the server never issued, so only the server's answer can end
        // this session.
        UserSessionHelper.setCurrent(10001);
        UserSessionHelper.setCurrent("stale-token");
        Robolectric.buildActivity(LaunchActivity.class).setup();
        await(5000, () -> !UserSessionHelper.isLoggedIn());
        assertEquals(LoginMainActivity.class.getName(), nextStarted());
    }

    @Test
    public void aBannedAccountSeesTheBanAndStaysLoggedOut() throws Exception {
        // Banned until an hour from now, in seconds since the epoch.
        server.state.user(10003).bannedUntil = System.currentTimeMillis() / 1000 + 3600;
        session(10003);
        LaunchActivity page = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        await(5000, () -> page.getSupportFragmentManager().findFragmentByTag("PTPowerDialog") != null);

        PTPowerDialog dialog = (PTPowerDialog) page.getSupportFragmentManager().findFragmentByTag("PTPowerDialog");
        await(2000, () -> dialog.getDialog() != null);
        TextView title = dialog.getDialog().findViewById(R.id.tv_dialog_title);
        TextView content = dialog.getDialog().findViewById(R.id.tv_dialog_content);
        // Only the start of the title is checked, since the rest depends on when the ban ends.
        assertTrue(title.getText().toString().startsWith("Your account is banned until"));
        assertEquals("account banned", content.getText().toString());
        assertFalse(UserSessionHelper.isLoggedIn());
        // homeStarted drains every activity started so far, so it proves that no home page was
        // started at any point.
        assertFalse(homeStarted());
    }
}
