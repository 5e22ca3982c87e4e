/*
 * Drives the login page against the local server through each way in: phone and password, an SMS
 * code for a new phone, a third-party credential, and two sign-in buttons whose outside service
 * gives no login. Each test builds a fresh page, fills its fields directly and clicks. It then
 * reads the outcome from the next activity started, the latest toast and the session kept by
 * UserSessionHelper and AppState. Those are cross-checked with the server's token and SMS code
 * tables. Each refusal must leave no session behind.
 */
package com.melnotia.maimai.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;

import com.dallevex.keke.R;
import com.dallevex.keke.server.State;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.login.bean.LoginType;
import com.melnotia.maimai.module.main.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** Each way of the login page to a session, and the refusals it shows. */
@RunWith(RobolectricTestRunner.class)
public class LoginPageTest extends LoginTestBase {

    /**
     * Builds and fully sets up a new page on each call, so no two tests share one.
     */
    private static LoginMainActivity page() {
        return Robolectric.buildActivity(LoginMainActivity.class).setup().get();
    }

    @Test
    public void phoneAndPasswordLogInAndGoHome() throws Exception {
        LoginMainActivity page = page();
        type(page, R.id.et_login_phone, "1000001");
        type(page, R.id.iv_pwdlayout_et, "secret1");
        page.findViewById(R.id.btn_login_next).performClick();
        awaitStarted(HomePageActivity.class);

        // The stored token must be one the server issued to 10001, not just any non-empty value.
        assertEquals(Long.valueOf(10001), server.state.uidOf(UserSessionHelper.getToken2()));
        assertEquals(10001, UserSessionHelper.getUid());
        assertTrue(UserSessionHelper.isLoggedIn());
        assertEquals("Amira", AppState.currentUser.get().sNick);
    }

    @Test
    public void aWrongPasswordIsRefusedWithItsMessage() throws Exception {
        LoginMainActivity page = page();
        type(page, R.id.et_login_phone, "1000001");
        type(page, R.id.iv_pwdlayout_et, "guess");
        page.findViewById(R.id.btn_login_next).performClick();
        // The refusal arrives later as a toast, so the test waits for one before checking its
        // text.
        await(5000, () -> lastToast() != null);

        assertEquals("Wrong password, please enter it again", lastToast());
        assertFalse(UserSessionHelper.isLoggedIn());
    }

    @Test
    public void anEmptyPhoneFieldAsksForTheNumberAndSendsNothing() {
        LoginMainActivity page = page();
        type(page, R.id.iv_pwdlayout_et, "secret1");
        // Both buttons are clicked with no phone typed. The empty SMS code table afterwards shows
        // that no code was requested from the server.
        page.findViewById(R.id.btn_login_next).performClick();
        page.findViewById(R.id.tv_login_send_sms).performClick();

        assertEquals("Please enter your phone number", lastToast());
        assertTrue(server.state.smsCodes.isEmpty());
        assertFalse(UserSessionHelper.isLoggedIn());
    }

    @Test
    public void anSmsCodeLogsANewPhoneInAndOpensTheProfilePage() throws Exception {
        LoginMainActivity page = page();
        type(page, R.id.et_login_phone, "5550100");
        page.findViewById(R.id.tv_login_send_sms).performClick();
        await(5000, () -> server.state.smsCodes.containsKey("5550100"));
        // The code is read from the server's table, as a user would read it from the text message.
        type(page, R.id.et_login_sms_code, server.state.smsCodes.get("5550100"));
        page.findViewById(R.id.btn_login_sms).performClick();
        awaitStarted(ProfileActivity.class);

        State.User user = server.state.userByPhone("5550100");
        assertEquals(user.uid, UserSessionHelper.getUid());
        // After the login the server no longer holds the code, so a used code cannot log in again.
        assertNull(server.state.smsCodes.get("5550100"));
    }

    @Test
    public void aWrongSmsCodeIsRefusedWithTheServersMessage() throws Exception {
        LoginMainActivity page = page();
        type(page, R.id.et_login_phone, "1000002");
        page.findViewById(R.id.tv_login_send_sms).performClick();
        await(5000, () -> server.state.smsCodes.containsKey("1000002"));
        type(page, R.id.et_login_sms_code, "wrong");
        page.findViewById(R.id.btn_login_sms).performClick();
        // The expected toast text is the server's own message, so the wait also checks its
        // wording.
        await(5000, () -> "wrong verification code".equals(lastToast()));

        assertFalse(UserSessionHelper.isLoggedIn());
    }

    @Test
    public void aThirdPartyCredentialLogsInByItsOpenId() throws Exception {
        LoginMainActivity page = page();
        LoginType google = new LoginType(LoginType.Google);
        // The claims segment is URL-safe Base64 without padding or line breaks, as JWT segments
        // are. Its sub, g-4711, is the open id the server looks the user up by.
        String claims = Base64.encodeToString("{\"sub\":\"g-4711\"}".getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        google.accessToken = "eyJhbGciOiJSUzI1NiJ9." + claims + ".signature";
        // Calls the page's success callback directly, so no provider screen is involved.
        page.onLoginSuccess(google);
        awaitStarted(ProfileActivity.class);

        State.User user = server.state.userByOpenId("g-4711", null);
        assertEquals(user.uid, UserSessionHelper.getUid());
        assertEquals(user.uid, AppState.currentUser.get().lUid);
    }

    @Test
    public void theSnapchatButtonWithItsServiceOutsideEndsAsAFailedLogin() throws Exception {
        LoginMainActivity page = page();
        // The button is the view of an embedded fragment, so it is reached through the fragment
        // manager.
        View snapchat = page.getSupportFragmentManager().findFragmentById(R.id.fragment_login_snapchat).getView();
        assertTrue(snapchat.isShown());
        snapchat.performClick();
        await(5000, () -> lastToast() != null);

        // With its service out of reach, the flow ends in the generic Failed toast and no session.
        assertEquals("Failed", lastToast());
        assertFalse(UserSessionHelper.isLoggedIn());
    }

    @Test
    public void theGoogleButtonAsksGoogleSignInAndAnUnansweredSignInFails() throws Exception {
        LoginMainActivity page = page();
        page.findViewById(R.id.btn_login_google).performClick();
        // The click must start the Google Sign-In hub activity for a result.
        Intent signIn = shadowOf(page).getNextStartedActivityForResult().intent;
        assertTrue(signIn.getComponent().getClassName().contains("SignInHubActivity"));

        // Feeds a cancelled result back to the fragment, as when the sign-in is closed without an
        // answer.
        page.getSupportFragmentManager().findFragmentById(R.id.fragment_login_google).onActivityResult(9001, Activity.RESULT_CANCELED, null);
        await(2000, () -> lastToast() != null);
        assertFalse(UserSessionHelper.isLoggedIn());
    }
}
