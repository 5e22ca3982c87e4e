/*
 * Drives the settings screens in Robolectric against the local test server and checks both what
 * the screens show and what the server state records. Each test first calls me(10001), which sets
 * the session and AppState.currentUser from the server's user, so screens and requests run as that
 * user. Navigation is read back from the application's started-activity queue through
 * nextStarted(), while server effects are waited for after each click. The tests cover the
 * settings links and logout, the feedback counter, its sent fields and the refusal of empty text,
 * the room and vibrate switches, and the case where system notifications are off.
 */
package com.melnotia.maimai.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.dallevex.keke.R;
import com.google.gson.JsonObject;
import com.melnotia.maimai.PrefKeys;
import com.melnotia.maimai.module.setnotify.SetNotifyActivity;
import com.melnotia.maimai.module.user.UserTestBase;
import com.melnotia.maimai.ui.widget.SettingItemView;
import com.melnotia.maimai.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings' pages against the server: feedback (an empty one refused) and the notification switches. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends UserTestBase {

    @Test
    public void settingsOpenTheirPagesAndLogOut() throws Exception {
        me(10001);
        // The token is read before logging out so that, afterwards, the server can be asked
        // whether it still maps this token to a user.
        String token = com.melnotia.maimai.UserSessionHelper.getToken2();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_notify).performClick();
        // Each click queues one started intent, and nextStarted() takes them in order, so each
        // assertion matches the click just before it.
        assertEquals(SetNotifyActivity.class.getName(), nextStarted().getComponent().getClassName());
        settings.findViewById(R.id.settings_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), nextStarted().getComponent().getClassName());
        settings.findViewById(R.id.settings_about).performClick();
        // About is compared with the SettingsActivity.ABOUT class-name constant rather than with a
        // class literal.
        assertEquals(SettingsActivity.ABOUT, nextStarted().getComponent().getClassName());

        settings.findViewById(R.id.settings_logout).performClick();
        await(5000, () -> !com.melnotia.maimai.UserSessionHelper.isLoggedIn());
        assertEquals(null, server.state.uidOf(token));
    }

    @Test
    public void feedbackIsCountedSentAndKeptByTheServer() throws Exception {
        me(10001);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The send button starts disabled while the text is empty.
        assertFalse(feedback.findViewById(R.id.feedback_btn).isEnabled());
        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("The room froze");
        ((EditText) feedback.findViewById(R.id.feedback_qq)).setText("12345");
        // The counter is the typed length over the limit: "The room froze" is 14 characters,
        // giving 14/400.
        assertEquals("14/400", text(feedback, R.id.feedback_count));

        feedback.findViewById(R.id.feedback_btn).performClick();
        await(5000, () -> server.state.feedbacks.size() == 1);
        JsonObject sent = server.state.feedbacks.get(0);
        assertEquals("The room froze", sent.get("content").getAsString());
        // The user name is the logged-in user's nick, which me() copied from the server state for
        // 10001.
        assertEquals("Amira", sent.get("userName").getAsString());
        assertEquals("12345", sent.get("qq").getAsString());
        // No mobile was entered, and the body has no mobile key at all rather than an empty one.
        assertFalse(sent.has("mobile"));
        await(5000, feedback::isFinishing);
    }

    @Test
    public void emptyFeedbackIsNotSent() throws Exception {
        me(10001);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("x");
        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("");
        // Typing and then clearing fires a text change with an empty value, so the button is
        // disabled by that change and not only by the initial state.
        assertFalse(feedback.findViewById(R.id.feedback_btn).isEnabled());
        feedback.findViewById(R.id.feedback_btn).performClick();
        // A click on a disabled view does nothing; the sleep and main-looper idle give any request
        // and its callback time to land before the server is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.state.feedbacks.isEmpty());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void theOpenedRoomSwitchTellsTheServerAndTheOthersAreKept() throws Exception {
        me(10001);
        SetNotifyActivity notify = Robolectric.buildActivity(SetNotifyActivity.class).setup().get();
        SettingItemView openRoom = notify.findViewById(R.id.notify_open_room);
        // The open-room switch starts checked for this user.
        assertTrue(openRoom.getSwitchButton().isChecked());

        openRoom.getSwitchButton().performClick();
        await(5000, () -> !server.state.user(10001).followJoin);
        // The preference is read with a default of true, so it reads false only once the switch
        // has written it.
        await(5000, () -> !SpUtils.getBoolean(RuntimeEnvironment.getApplication(), PrefKeys.KEY_OPEN_ROOM, true));
        assertFalse(openRoom.getSwitchButton().isChecked());
        // A second click turns the switch back on, and the server's followJoin follows.
        openRoom.getSwitchButton().performClick();
        await(5000, () -> server.state.user(10001).followJoin);

        SettingItemView vibrate = notify.findViewById(R.id.notify_vibrate);
        vibrate.getSwitchButton().performClick();
        // The vibrate change is asserted straight after the click, with no wait, against the local
        // preference.
        assertFalse(SpUtils.getBoolean(RuntimeEnvironment.getApplication(), PrefKeys.KEY_VIBRATE, true));
    }

    @Test
    public void withSystemNotificationsOffThePushSwitchShowsOffAndOpensTheSystemSettings() {
        me(10001);
        // Notifications are disabled on the shadow manager before the activity is built, so the
        // page reads them as off when it sets up its switches.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class))
                .setNotificationsEnabled(false);
        SetNotifyActivity notify = Robolectric.buildActivity(SetNotifyActivity.class).setup().get();
        SettingItemView push = notify.findViewById(R.id.notify_item);
        assertFalse(push.getSwitchButton().isChecked());
        push.getSwitchButton().performClick();
        // This intent is taken from the activity's own shadow, not the application's queue, and
        // asks for the app details settings screen.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(notify).getNextStartedActivity().getAction());
    }
}
