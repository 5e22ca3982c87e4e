/*
 * Checks the month card page reached from the Me tab, and the reward claims behind it, for user
 * 10001, who has no card. open() selects the Me tab, taps its month card item, builds
 * MonthCardActivity from the started intent and waits until the rewards list lays out two rows.
 * The second test calls MonthCardRepository directly to see the server's refusal codes and that
 * gold is left unchanged.
 */
package com.melnotia.maimai.monthcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.module.main.HomeTestBase;
import com.melnotia.maimai.module.main.tab.widget.BottomNavBarView;
import com.melnotia.maimai.monthcard.api.MonthCardRepository;
import com.melnotia.maimai.monthcard.ui.MonthCardActivity;
import com.melnotia.maimai.monthcard.ui.MonthCardOpenCardDialog;
import com.melnotia.maimai.net.http.HttpResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The month card from the Me tab's item: locked without the card, free rewards claimable. */
@RunWith(RobolectricTestRunner.class)
public class MonthCardTest extends HomeTestBase {
    /**
     * The response code expected when reward 2 is claimed without the card.
     */
    private static final int MONTH_CARD_NOT_OPEN = 12001;

    /** The month card page from the item that Me shows. */
    private MonthCardActivity open() throws Exception {
        logIn(10001);
        HomePageActivity home = home();
        ((BottomNavBarView) home.findViewById(R.id.home_nav)).select(HomePageActivity.TAB_ME);
        View item = tab(home, HomePageActivity.TAB_ME).requireView().findViewById(R.id.mine_month_card);
        assertTrue(item.isShown());
        item.performClick();
        Intent intent = started(started(), MonthCardActivity.class.getName());
        MonthCardActivity card = Robolectric.buildActivity(MonthCardActivity.class, intent).setup().get();
        RecyclerView rewards = card.findViewById(R.id.content_rv);
        await(5000, () -> {
            // Measuring and laying out inside the wait creates rows as data arrives, and two rows
            // mean the rewards have loaded.
            rewards.measure(1080, 1920);
            rewards.layout(0, 0, 1080, 1920);
            return rewards.getChildCount() == 2;
        });
        return card;
    }

    private static View reward(MonthCardActivity card, int row, int id) {
        return ((RecyclerView) card.findViewById(R.id.content_rv)).getChildAt(row).findViewById(id);
    }

    @Test
    public void lockedCardOpensTheBuyDialogAndAFreeRewardIsClaimed() throws Exception {
        MonthCardActivity card = open();
        // The open-card prompt is visible because the user has no card.
        assertEquals(View.VISIBLE, card.findViewById(R.id.open_month_card_tv).getVisibility());

        reward(card, 0, R.id.month_card_free_reward).performClick();
        // The free reward adds 50 to the starting 5000 gold, giving 5050.
        await(5000, () -> server.state.user(10001).gold == 5050);

        reward(card, 0, R.id.month_card_reward1).performClick();
        await(2000, () -> card.getSupportFragmentManager()
                .findFragmentByTag(MonthCardOpenCardDialog.class.getSimpleName()) != null);
        // A locked reward only opens the buy dialog, and gold stays at 5050.
        assertEquals(5050, server.state.user(10001).gold);
    }

    @Test
    public void aPaidClaimIsRefusedWithoutTheCardAndAMilestoneNeedsItsPoints() throws Exception {
        loginAs(10001);
        Object[] refused = new Object[2];
        // The result and the error go into the same slot, so the wait ends either way; an error
        // stored there would then fail the cast to HttpResponse.
        MonthCardRepository.receiveReward(2).subscribe(r -> refused[0] = r, e -> refused[0] = e);
        MonthCardRepository.receiveReward(3).subscribe(r -> refused[1] = r, e -> refused[1] = e);
        await(5000, () -> refused[0] != null && refused[1] != null);
        assertEquals(MONTH_CARD_NOT_OPEN, ((HttpResponse<?>) refused[0]).code);
        // Reward 3 is refused with code 400.
        assertEquals(400, ((HttpResponse<?>) refused[1]).code);
        // Neither refusal changed the gold.
        assertEquals(5000, server.state.user(10001).gold);
    }
}
