/*
 * Writes a session through UserSessionHelper and AppState properties, then reads it back through
 * fresh objects on the same keys. That is what a restarted process would see. The tests also check
 * that logout clears the uid but keeps the last phone number, and that the skip flags use separate
 * keys.
 */
package com.melnotia.maimai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.property.BooleanProperty;
import com.melnotia.maimai.property.ObjectProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login session and the app's settings live in storage, so a restarted process finds them. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void sessionAndSettingsOutliveTheProcess() {
        UserSessionHelper.setUid2(1001);
        UserSessionHelper.setLastUid2(1001);
        UserSessionHelper.setToken2("token-1001");
        UserInfo user = new UserInfo();
        user.lUid = 1001;
        user.sNick = "Mia";
        AppState.currentUser.set(user);
        AppState.mixVoice.set(70);

        // What a new process sees: the stored session file and fresh properties on the same keys.
        Context app = RuntimeEnvironment.getApplication();
        // The last uid is read straight from the "UserInfoPreference" preferences file to prove it
        // reached storage.
        assertEquals(1001L, app.getSharedPreferences("UserInfoPreference", Context.MODE_PRIVATE).getLong("lastUid", 0));
        assertTrue(UserSessionHelper.isLoggedIn());
        assertEquals(1001L, UserSessionHelper.getUid());
        assertEquals("token-1001", UserSessionHelper.getToken2());
        // A new ObjectProperty on "_userInfo" returns the stored user, not its empty default.
        UserInfo restored = new ObjectProperty<>("_userInfo", UserInfo.class, new UserInfo()).get();
        assertEquals(1001L, restored.lUid);
        assertEquals("Mia", restored.sNick);
        // mixVoiceProperty reads the 70 written through AppState.mixVoice, so both read and write
        // the same stored value.
        assertEquals(70, (int) AppGlobals.mixVoiceProperty.get());
    }

    @Test
    public void logoutEndsTheSessionButKeepsThePhoneNumber() {
        UserSessionHelper.setLastUid2(7);
        UserSessionHelper.setLastPhoneNum2("5550100");
        // clearUserInfo makes isLoggedIn false and the uid 0, but leaves the last phone number
        // stored.
        UserSessionHelper.clearUserInfo();
        assertFalse(UserSessionHelper.isLoggedIn());
        assertEquals(0L, UserSessionHelper.getUid2());
        assertEquals("5550100", UserSessionHelper.getLastPhoneNum2());
    }

    @Test
    public void skipFlagsAreSeparateAndFromFbReadsWithoutAValue() {
        AppState.isSkip.set(true);
        AppGlobals.isSkipTipProperty.set(false);
        // "__isSkip__" still reads true after isSkipTipProperty was set false, so the two flags
        // use separate keys.
        assertTrue(new BooleanProperty("__isSkip__", false).get());
        assertTrue(AppState.isSkip.get());
        // fromFbProperty, never written here, falls back to false.
        assertFalse(AppGlobals.fromFbProperty.get());
    }
}
