/*
 * Registers a fresh user's profile through the profile page against the local server. The test
 * then checks both the server's user record and the reward that follows. A user is made by open id
 * and given a stored session first, so the page's requests run as that user. After the page
 * finishes, the server's User object is read directly. The second test shows that a blank nickname
 * is refused, the user stays fresh and no home page starts.
 */
package com.melnotia.maimai.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dallevex.keke.R;
import android.widget.TextView;

import com.dallevex.keke.server.State;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.module.launch.rewards.NewRewardDialog;
import com.melnotia.maimai.module.main.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A new user's profile page registers the profile on the server, then goes home with the new-user reward. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends LoginTestBase {

    @Test
    public void aNewUsersProfileIsRegisteredAndTheUserGoesHomeWithTheReward() throws Exception {
        // A user known only by an open id; it stays marked fresh until a profile is saved.
        State.User fresh = server.state.userByOpenId("snap-new", "snapper");
        session(fresh.uid);
        ProfileActivity page = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        type(page, R.id.et_profile_nickname, "Nadia");
        page.findViewById(R.id.rb_profile_female).performClick();
        page.findViewById(R.id.btn_profile_done).performClick();
        awaitStarted(HomePageActivity.class);

        assertEquals("Nadia", fresh.nick);
        // Picking the female radio button is stored on the server as gender 1.
        assertEquals(1, fresh.gender);
        assertFalse(fresh.fresh);

        // The reward dialog appears on the profile page itself, after the home page has already
        // been started.
        await(5000, () -> page.getSupportFragmentManager().findFragmentByTag("NewRewardDialog") != null);
        NewRewardDialog reward = (NewRewardDialog) page.getSupportFragmentManager().findFragmentByTag("NewRewardDialog");
        await(2000, () -> reward.getView() != null);
        assertEquals("Spin the wheel for a bonus on your next recharge", ((TextView) reward.getView().findViewById(R.id.tips)).getText().toString());
        reward.getView().findViewById(R.id.gogogo).performClick();
        // gogogo spins the wheel. Status 2 on both the server and the client, with the same index,
        // shows the client took the server's result.
        await(5000, () -> fresh.rewardStatus == 2 && AppState.newUserRewordItem.get().status == 2);
        assertEquals(fresh.rewardIndex, AppState.newUserRewordItem.get().index);
    }

    @Test
    public void anEmptyNicknameIsRefusedWithTheServersMessage() throws Exception {
        State.User fresh = server.state.userByOpenId("snap-empty", null);
        session(fresh.uid);
        ProfileActivity page = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // A nickname of a single blank. The refusal toast is checked only for being non-empty.
        type(page, R.id.et_profile_nickname, " ");
        page.findViewById(R.id.btn_profile_done).performClick();
        await(5000, () -> lastToast() != null);

        assertTrue(lastToast().length() > 0);
        assertTrue(fresh.fresh);
        assertFalse(homeStarted());
    }
}
