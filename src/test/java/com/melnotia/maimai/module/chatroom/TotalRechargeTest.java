/*
 * Tests of the cumulative-recharge reward dialog opened inside a room. Each test sets the user's
 * recharged amount on the server, and the first-open flag in AppState, before entering. It then
 * opens the dialog with open and reads each row's status text with status. Claims and refusals go
 * through the server, so their results are awaited, while the second row's tap starts
 * RechargeActivity directly.
 */
package com.melnotia.maimai.module.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.module.chatroom.dialog.TotalRechargeDialog;
import com.melnotia.maimai.net.RoomTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The cumulative-recharge rewards (config type 1) shown in a room: a reached one claimed once, the others lead to recharge. */
@RunWith(RobolectricTestRunner.class)
public class TotalRechargeTest extends RoomTestBase {

    private TotalRechargeDialog open(VoiceChatActivity room) throws Exception {
        // Builds the dialog through its companion factory and shows it under the tag that shown
        // looks up.
        TotalRechargeDialog.Companion.create().showAllowingStateLoss(room.getSupportFragmentManager(), "TotalRechargeDialog");
        TotalRechargeDialog dialog = shown(room, "TotalRechargeDialog");
        RecyclerView list = dialog.requireView().findViewById(R.id.recycler_view);
        // Waits for exactly two rows, which is the number of rewards the server's config gives.
        // Any other count makes the wait time out.
        await(5000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        return dialog;
    }

    private static TextView status(TotalRechargeDialog dialog, int row) {
        RecyclerView list = dialog.requireView().findViewById(R.id.recycler_view);
        // Measures and lays out the list at 1080 by 1920 exactly. Without this,
        // findViewHolderForAdapterPosition returns no holder for a detached list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.status);
    }

    @Test
    public void aReachedRewardIsClaimedOnceAndAnotherLeadsToRecharge() throws Exception {
        // With 500 recharged, row 0 reads Claim and row 1 reads Recharge.
        server.state.user(AMIRA).recharged = 500;
        // A true flag makes the dialog show its guide. Tapping guide_know hides the guide and sets
        // the flag to false.
        AppState.firstOpenTotalRecharge.set(true);
        VoiceChatActivity room = enter(AMIRA, 0, TALK);
        TotalRechargeDialog dialog = open(room);
        // the first look explains the page until it is dismissed
        View guide = dialog.requireView().findViewById(R.id.guide_total);
        assertEquals(View.VISIBLE, guide.getVisibility());
        dialog.requireView().findViewById(R.id.guide_know).performClick();
        assertEquals(View.GONE, guide.getVisibility());
        assertFalse((Boolean) AppState.firstOpenTotalRecharge.get());

        assertEquals("Claim", status(dialog, 0).getText().toString());
        assertEquals("Recharge", status(dialog, 1).getText().toString());
        status(dialog, 0).performClick();
        // Claiming goes through the server, so the row's text changes to Claimed only after the
        // reply.
        await(5000, () -> "Claimed".equals(status(dialog, 0).getText().toString()));
        assertEquals("Done", ShadowToast.getTextOfLatestToast());

        status(dialog, 1).performClick();
        // The second row starts the wallet's RechargeActivity, which is checked by class name.
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals("com.melnotia.maimai.wallet.RechargeActivity", next.getComponent().getClassName());
    }

    @Test
    public void theBarsRechargeIconShowsWithTheRoomConfigAndOpensTheRewards() throws Exception {
        VoiceChatActivity room = enter(AMIRA, 0, TALK);
        View icon = room.findViewById(R.id.iv_bottom_first_recharge);
        // The bar's recharge icon shows only once the room's config has loaded.
        await(5000, () -> icon.getVisibility() == View.VISIBLE);
        icon.performClick();
        shownWithView(room, "TotalRechargeDialog");
    }

    @Test
    public void aClaimTheServerRefusesIsReported() throws Exception {
        server.state.user(AMIRA).recharged = 100;
        // A false flag keeps the guide hidden on the first open.
        AppState.firstOpenTotalRecharge.set(false);
        VoiceChatActivity room = enter(AMIRA, 0, TALK);
        TotalRechargeDialog dialog = open(room);
        assertEquals(View.GONE, dialog.requireView().findViewById(R.id.guide_total).getVisibility());
        // the period ended between the list and the tap
        server.state.user(AMIRA).recharged = 0;
        status(dialog, 0).performClick();
        await(5000, () -> "Failed".equals(ShadowToast.getTextOfLatestToast()));
        // After a refused claim, the row still offers Claim.
        assertEquals("Claim", status(dialog, 0).getText().toString());
    }
}
