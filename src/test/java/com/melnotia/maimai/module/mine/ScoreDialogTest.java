/*
 * Tests the rating prompt. The first test sets the stored launch count to 2 before the home is
 * built, then waits for MineFragment's scoreDialog. Rating now marks the prompt done and starts
 * the market intent. After the home pauses and resumes, the server records the rating, adds 100
 * gold and a thanks toast appears. The second test shows ScoreDialogFragment directly: "later"
 * stores today's day of year and leaves the prompt not done, and "no" marks it done.
 */
package com.melnotia.maimai.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.module.main.HomeTestBase;
import com.melnotia.maimai.module.main.tab.widget.BottomNavBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The rate dialog: offered on Me at the third launch; rate now, later, or no. */
@RunWith(RobolectricTestRunner.class)
public class ScoreDialogTest extends HomeTestBase {

    @Test
    public void theThirdLaunchOffersItAndRatingNowOpensTheStoreAndPaysTheReward() throws Exception {
        AppGlobals.scoreLauncherTimeProperty.set(2);
        // scoreDone is persisted, so it is cleared in case an earlier run left it set.
        AppState.scoreDone.set(false);
        logIn(10001);
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
        HomePageActivity home = controller.get();
        ((BottomNavBarView) home.findViewById(R.id.home_nav)).select(HomePageActivity.TAB_ME);
        MineFragment me = tab(home, HomePageActivity.TAB_ME);
        await(2000, () -> me.scoreDialog != null && me.scoreDialog.getView() != null);
        // Gold is read before the click so the reward can be checked as a difference of 100.
        long gold = server.state.user(10001).gold;
        // Drains earlier launches so the market intent is the first one started after the click.
        started();

        me.scoreDialog.getView().findViewById(R.id.ok1).performClick();
        assertTrue(AppState.scoreDone.get());
        Intent store = started().get(0);
        assertEquals("market://details?id=com.dallevex.keke", store.getDataString());

        // Pausing and resuming the home, as returning from the store would, leads to the reward
        // request.
        controller.pause().resume();
        await(5000, () -> server.state.user(10001).rated);
        assertEquals(gold + 100, server.state.user(10001).gold);
        await(2000, () -> "Thanks for rating us, your reward is on its way".equals(ShadowToast.getTextOfLatestToast()));
        // Once the reward is paid, the fragment has cleared its scoreDialog reference.
        assertNull(me.scoreDialog);
    }

    @Test
    public void laterAsksAgainInAWeekAndNoEndsIt() throws Exception {
        AppState.scoreDone.set(false);
        logIn(10001);
        HomePageActivity home = home();
        ScoreDialogFragment later = ScoreDialogFragment.Companion.newInstance();
        later.showAllowingStateLoss(home.getSupportFragmentManager(), "later");
        await(2000, () -> later.getView() != null);
        later.getView().findViewById(R.id.ok2).performClick();
        await(2000, () -> later.getDialog() == null || !later.getDialog().isShowing());
        // "Later" stores today's day of year as the remind day and does not mark the prompt done.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), (int) AppState.scoreRemindDay.get());
        assertFalse(AppState.scoreDone.get());

        ScoreDialogFragment no = ScoreDialogFragment.Companion.newInstance();
        no.showAllowingStateLoss(home.getSupportFragmentManager(), "no");
        await(2000, () -> no.getView() != null);
        no.getView().findViewById(R.id.ok3).performClick();
        // The wait ends once the dialog is gone or no longer showing.
        await(2000, () -> no.getDialog() == null || !no.getDialog().isShowing());
        assertTrue(AppState.scoreDone.get());
    }
}
