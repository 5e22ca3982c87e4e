/*
 * Drives the room's flow task banner against the local server in two ways: by entering room 20003,
 * where the banner comes up without any call from the test, and by installing it by hand into the
 * TALK room's container through FlowTaskComponentUtils. Gifts move the banner's RoundProgressView
 * in whole percent of the current level. They come either from the room's gift panel or are
 * credited straight on the server. Clicking a full banner claims its reward.
 */
package com.melnotia.maimai.flowtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.maimai.components.FlowTaskComponentUtils;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.net.RoomTestBase;
import com.melnotia.maimai.ui.widget.RoundProgressView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The room's flow task banner, started through the component bus as the room does. */
@RunWith(RobolectricTestRunner.class)
public class FlowTaskTest extends RoomTestBase {

    /**
     * Runs after each test and clears the flow task that test started, so the next test does not
     * begin with it.
     */
    @After
    public void clearTask() {
        FlowTaskComponentUtils.Companion.clearFlowTask();
    }

    @Test
    public void theGamesRoomShowsItsFlowTaskMovedByItsGifts() throws Exception {
        VoiceChatActivity room = enter(KARIM, 0, 20003);
        FrameLayout container = room.findViewById(com.dallevex.keke.R.id.layout_room_flowtask);
        // The container must hold exactly one child, the banner, and that child must be visible
        // before its progress view is read.
        await(5000, () -> container.getChildCount() == 1 && container.getChildAt(0).getVisibility() == View.VISIBLE);
        RoundProgressView progress = container.getChildAt(0).findViewById(R.id.flowtask_room_progress_view);
        // a Rose (10 gold) to Amira, the owner, from the room's gift panel: 1 % of the first level's 1000
        sendGift(room, 0);
        await(5000, () -> progress.getProgress() == 1);
    }

    @Test
    public void theBannerMovesWithTheGiftsAndItsRewardIsClaimedOnce() throws Exception {
        logIn(AMIRA);
        VoiceChatActivity room = openRoom(TALK);
        FrameLayout container = room.findViewById(com.dallevex.keke.R.id.layout_room_flowtask);
        // Unlike the first test, the banner is installed here by hand into the room's container.
        FlowTaskComponentUtils.Companion.initFlowTask(room, container);
        await(5000, () -> container.getChildCount() == 1 && container.getChildAt(0).getVisibility() == View.VISIBLE);
        View banner = container.getChildAt(0);
        RoundProgressView progress = banner.findViewById(R.id.flowtask_room_progress_view);
        assertEquals(0, progress.getProgress());

        // Credited on the server, not through the panel: 500 of the first level's 1000 reads as
        // 50.
        server.flowTask.giftsSent(TALK, KARIM, 500);
        await(5000, () -> progress.getProgress() == 50);

        // Another 600 brings the total to 1100, past the level's 1000, yet the bar reads 100 until
        // the reward is claimed.
        server.flowTask.giftsSent(TALK, KARIM, 600);
        await(5000, () -> progress.getProgress() == 100);
        banner.performClick();
        await(5000, () -> room.getSupportFragmentManager().findFragmentByTag("FlowTaskRewardDialog") != null);

        // The claim pays the owner, user 10001, 50 gold: 5000 before, 5050 after.
        assertEquals(5050, server.state.user(AMIRA).gold);
        DialogFragment reward = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("FlowTaskRewardDialog");
        RecyclerView list = reward.requireDialog().findViewById(R.id.rcv_flowtask_reward);
        assertEquals(1, list.getAdapter().getItemCount());
        // the next level: 100 of its 5000
        await(5000, () -> progress.getProgress() == 2);
        // A second claim on the same level is refused by the server, so the reward is paid only
        // once.
        assertEquals("nothing to claim", as(AMIRA, "/activity/roomFlowTask/draw", "roomId", TALK).get("message").getAsString());
    }
}
