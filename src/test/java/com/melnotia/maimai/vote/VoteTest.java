/*
 * Runs a room vote end to end through its dialogs against the test server, with KARIM as owner and
 * AMIRA and LAYLA seated. create() opens the create dialog from grid slot 8, picks the two seated
 * users and waits for the floating vote view to attach. That floating view stays the signal that a
 * vote is running until it is detached. The shared vote manager and floating view are cleared
 * after each test, since both outlive a single test.
 */
package com.melnotia.maimai.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.net.RoomTestBase;
import com.melnotia.maimai.vote.float_.VoteFloatView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A room vote: created by the owner on two seated users, voted with its gift within each user's limit, ended. */
@RunWith(RobolectricTestRunner.class)
public class VoteTest extends RoomTestBase {
    private VoiceChatActivity room;

    @After
    public void clearVote() {
        VoteManager.Companion.getInstance().clear();
        VoteFloatView.getInstance().remove();
    }

    /** The owner in the room with Amira and Layla on seats. */
    private void enter() throws Exception {
        // KARIM logs in first and opens the room, so he is its owner.
        logIn(KARIM);
        room = openRoom(TALK);
        int seat = 1;
        for (long uid : new long[]{AMIRA, LAYLA}) {
            as(uid, "/room/effective/enter", "roomId", TALK);
            // Each user enters and is put on the next seat, 1 and then 2, through the server's own
            // endpoints.
            as(uid, "/room/seat/member/update", "targetUid", uid, "seatId", seat++, "op", 1);
        }
        // Waits until the client has applied both seat pushes, so the competitor picker will list
        // them.
        await(5000, () -> room.getSupportFragmentManager() != null && com.melnotia.maimai.utils.roomManager.RoomManager
                .getRoomInfo().mSeatUserInfos.size() == 2);
    }

    private static <T extends BaseDialogFragment> T dialog(FragmentManager fm, String tag) throws Exception {
        // A dialog is usable only once its view exists, not just when the fragment is added; the
        // cast is unchecked, so the caller's type must match the tag.
        await(5000, () -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null);
        return (T) fm.findFragmentByTag(tag);
    }

    /** The list's rows, laid out. */
    private static View row(RecyclerView list, int index) {
        // An unattached RecyclerView creates no children until it is measured and laid out: 1080
        // wide and up to 2000 tall.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 2000);
        // index is a child position in the laid-out list, so it matches the adapter position only
        // while nothing is scrolled.
        return list.getChildAt(index);
    }

    /** The grid's vote entry on a room without a vote: the create dialog, two competitors picked, created. */
    private void create(int deadlineOption) throws Exception {
        // With no vote running, grid slot 8 opens the create dialog; with one running, it opens
        // the info dialog.
        openGame(room, 8);
        Fragment create = dialog(room.getSupportFragmentManager(), "VoteCreateDialog");
        RecyclerView users = create.getView().findViewById(R.id.rcv_vote_user);
        ((android.view.ViewGroup) row(users, 0)).getChildAt(0).performClick();
        BaseDialogFragment picker = dialog(create.getChildFragmentManager(), "VoteCompetitorDialog");
        RecyclerView candidates = picker.findViewById(R.id.rcv_vote_competitor);
        // The picker's first row is the owner; rows 1 and 2 are the two seated users picked as
        // competitors.
        assertEquals("Karim", ((TextView) row(candidates, 0)).getText().toString());
        row(candidates, 1).performClick();
        row(candidates, 2).performClick();
        picker.findViewById(R.id.btn_vote_competitor_ok).performClick();
        // Option 0 keeps the dialog's default deadline; any other value picks that row of the time
        // list.
        if (deadlineOption > 0) {
            create.getView().findViewById(R.id.layout_vote_deadline).performClick();
            BaseDialogFragment times = dialog(room.getSupportFragmentManager(), "PTPowerDialog");
            row(times.findViewById(R.id.rcv_dialog_list), deadlineOption).performClick();
            times.findViewById(R.id.btn_dialog_ok).performClick();
        }
        create.getView().findViewById(R.id.btn_vote_create).performClick();
        // A successful create is seen as the floating view being attached to a parent.
        await(5000, () -> VoteFloatView.getInstance().getFloatView() != null
                && VoteFloatView.getInstance().getFloatView().getParent() != null);
    }

    private static int votes(Fragment info, int index) {
        // Reads a competitor's vote count from the number text on its rank row.
        return Integer.parseInt(((TextView) row(info.getView().findViewById(R.id.rcv_vote_ranklist), index)
                .findViewById(R.id.tv_vote_rank_num)).getText().toString());
    }

    @Test
    public void eachUserVotesWithTheGiftUpToTheLimit() throws Exception {
        enter();
        create(0);
        // A new vote starts at 0 on the floating view.
        assertEquals("0", ((TextView) VoteFloatView.getInstance().getFloatView().findViewById(R.id.tv_vote_float_num)).getText().toString());

        openGame(room, 8);
        BaseDialogFragment info = dialog(room.getSupportFragmentManager(), "VoteInfoDialog");
        row(info.findViewById(R.id.rcv_vote_ranklist), 0).performClick();
        BaseDialogFragment confirm = dialog(room.getSupportFragmentManager(), "PTPowerDialog");
        confirm.findViewById(R.id.btn_dialog_ok).performClick();
        await(5000, () -> votes(info, 0) == 1);
        // One gift vote costs KARIM 10 gold.
        assertEquals(19990, server.state.user(KARIM).gold);
        assertEquals("1", ((TextView) VoteFloatView.getInstance().getFloatView().findViewById(R.id.tv_vote_float_num)).getText().toString());

        // The reminder was left off; the open dialog still shows no vote of the user's own: the server refuses the second.
        row(info.findViewById(R.id.rcv_vote_ranklist), 1).performClick();
        await(5000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(19990, server.state.user(KARIM).gold);
        info.dismissAllowingStateLoss();

        ShadowToast.reset();
        openGame(room, 8);
        // Dismissing removes the old dialog without waiting, so this waits until the tag no longer
        // maps to it before picking up the new one.
        await(5000, () -> room.getSupportFragmentManager().findFragmentByTag("VoteInfoDialog") != info);
        BaseDialogFragment again = dialog(room.getSupportFragmentManager(), "VoteInfoDialog");
        assertEquals("My votes: 1", ((TextView) again.findViewById(R.id.tv_vote_myvote)).getText().toString());
        row(again.findViewById(R.id.rcv_vote_ranklist), 1).performClick();
        // The reopened dialog knows the user has voted, so the limit is enforced in the app with a
        // toast and no server call.
        assertEquals(room.getString(R.string.vote_reach_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(0, votes(again, 1));
    }

    @Test
    public void theVoteEndsOnTheServersClockAndByItsCreator() throws Exception {
        // Makes one second on the server's vote clock last 10 ms, so the short deadline passes
        // within the await.
        server.vote.secondMs = 10;
        enter();
        create(1);
        // The timed vote ends by itself, shown by the floating view being detached.
        await(5000, () -> VoteFloatView.getInstance().getFloatView().getParent() == null);

        create(0);
        openGame(room, 8);
        BaseDialogFragment info = dialog(room.getSupportFragmentManager(), "VoteInfoDialog");
        // The creator ends the second vote from the info dialog, then confirms.
        info.findViewById(R.id.btn_vote_end).performClick();
        dialog(room.getSupportFragmentManager(), "PTPowerDialog").findViewById(R.id.btn_dialog_ok).performClick();
        await(5000, () -> VoteFloatView.getInstance().getFloatView().getParent() == null);
        // Ending the vote also closes the info dialog, so its view is gone.
        assertNull(info.getView());
    }
}
