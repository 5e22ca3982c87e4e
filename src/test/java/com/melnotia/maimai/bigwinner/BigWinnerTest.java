/*
 * Runs the big winner game inside a voice room against the test server set up by RoomTestBase: the
 * user taps buttons on the game dialog while another user joins through server calls made with
 * as(). Helpers find the BigWinnerDialog by its tag, the state fragment it currently shows among
 * its child fragments, and buttons inside GameNormalFragment's view. await polls until both the UI
 * and BigWinnerManager have caught up with the server. Server-side gold balances confirm each
 * entry fee, refund and payout. BigWinnerManager is a single shared instance, so clearGame resets
 * it after every test so that no game carries into the next one.
 */
package com.melnotia.maimai.bigwinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.melnotia.maimai.bigwinner.bean.GamePlayer;
import com.melnotia.maimai.bigwinner.bean.GameResult;
import com.melnotia.maimai.bigwinner.dialog.BigWinnerDialog;
import com.melnotia.maimai.bigwinner.fragment.GameNormalFragment;
import com.melnotia.maimai.bigwinner.fragment.GameResultFragment;
import com.melnotia.maimai.bigwinner.widget.SeatLayout;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.net.RoomTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;


/** Big winner in a voice room, opened from the room's game grid: join, leave, start, result, cancel. */
@RunWith(RobolectricTestRunner.class)
public class BigWinnerTest extends RoomTestBase {

    @After
    public void clearGame() {
        // Without this, the game and joined flag of one test would still be current in the next
        // one.
        BigWinnerManager.getInstance().clear();
    }

    /** The game as the user opens it in the room. */
    private FragmentManager openGame(long uid) throws Exception {
        // Opens room TALK as the given user through the base class's game grid entry, then waits
        // for the game dialog.
        VoiceChatActivity room = openGame(uid, TALK, 13);
        FragmentManager fm = room.getSupportFragmentManager();
        // Waits for the dialog, its normal-state fragment and that fragment's view, because
        // button() reads the view without null checks.
        await(5000, () -> dialog(fm) != null && state(fm, GameNormalFragment.class) != null
                && state(fm, GameNormalFragment.class).getView() != null);
        return fm;
    }

    private static BigWinnerDialog dialog(FragmentManager fm) {
        return (BigWinnerDialog) fm.findFragmentByTag("BigWinnerDialog");
    }

    private static Fragment state(FragmentManager fm, Class<?> type) {
        // The dialog must already be showing; its child fragments switch between the normal and
        // result states.
        for (Fragment f : dialog(fm).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        // Null while a different state is shown, for example while GameResultFragment holds the
        // dialog.
        return null;
    }

    private static View button(FragmentManager fm, int id) {
        return state(fm, GameNormalFragment.class).getView().findViewById(id);
    }

    private static void confirm(FragmentManager fm) throws InterruptedException {
        // The OK button lives in the inner Dialog's window, so the wait covers that window as well
        // as the fragment.
        await(3000, () -> fm.findFragmentByTag("PTPowerDialog") != null
                && ((PTPowerDialog) fm.findFragmentByTag("PTPowerDialog")).getDialog() != null);
        ((PTPowerDialog) fm.findFragmentByTag("PTPowerDialog")).getDialog().findViewById(R.id.btn_dialog_ok).performClick();
    }

    private long gameId() {
        return BigWinnerManager.getInstance().getCurrentGame().gameId;
    }

    @Test
    public void theOwnerOpensAGameThatUsersJoinAndLeave() throws Exception {
        FragmentManager fm = openGame(KARIM);
        // Each entry costs 100, so Karim goes from 20000 to 19900 and Amira from 5000 to 4900.
        assertEquals(100, BigWinnerManager.getInstance().getCurrentGame().consumeAmount);
        assertEquals(View.VISIBLE, button(fm, R.id.btn_start).getVisibility());

        button(fm, R.id.btn_join).performClick();
        confirm(fm);
        // Waits for both the manager's joined flag and the exit button, since the view updates
        // after the manager does.
        await(5000, () -> BigWinnerManager.getInstance().isJoined() && button(fm, R.id.btn_exit).getVisibility() == View.VISIBLE);
        assertEquals(19900, server.state.user(KARIM).gold);

        // Amira must enter the room before the server accepts her apply for this game.
        as(AMIRA, "/room/effective/enter", "roomId", TALK);
        as(AMIRA, "/activity/game/bigwinner/apply", "gameId", gameId());
        await(5000, () -> BigWinnerManager.getInstance().getCurrentGame().players.size() == 2);
        assertEquals(4900, server.state.user(AMIRA).gold);

        button(fm, R.id.btn_exit).performClick();
        // Leaving needs no confirm here and refunds the entry, bringing Karim back to 20000.
        await(5000, () -> !BigWinnerManager.getInstance().isJoined() && button(fm, R.id.btn_join).getVisibility() == View.VISIBLE);
        assertEquals(20000, server.state.user(KARIM).gold);
    }

    @Test
    public void aStartedRoundPaysThePotShowsTheWinnerAndIsInRankAndRecords() throws Exception {
        FragmentManager fm = openGame(KARIM);
        // With the reminder hidden, the join tap below goes through without a confirm() step.
        BigWinnerManager.getInstance().hideJoinReminder();
        button(fm, R.id.btn_join).performClick();
        await(5000, () -> BigWinnerManager.getInstance().isJoined());
        as(AMIRA, "/room/effective/enter", "roomId", TALK);
        as(AMIRA, "/activity/game/bigwinner/apply", "gameId", gameId());
        await(5000, () -> BigWinnerManager.getInstance().getCurrentGame().players.size() == 2);

        button(fm, R.id.btn_start).performClick();
        await(5000, () -> state(fm, GameResultFragment.class) != null);
        // Both entries of 100 go to the winner, so after 19900 plus 4900 the two balances add up
        // to 25000 again whoever wins.
        assertEquals(25000, server.state.user(KARIM).gold + server.state.user(AMIRA).gold);
        // Up to 40 half-second steps, 20 seconds of looper time, for the result state to give way
        // to the normal one.
        for (int i = 0; i < 40 && state(fm, GameNormalFragment.class) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertNotNull(state(fm, GameNormalFragment.class));
        // The new round starts with no players.
        assertTrue(BigWinnerManager.getInstance().getCurrentGame().players.isEmpty());

        dialog(fm).getView().findViewById(R.id.btn_record).performClick();
        // One finished round gives exactly one record row and, on the rank dialog below, one rank
        // row.
        await(5000, () -> fm.findFragmentByTag("BigWinRecordDialog") != null && fm.findFragmentByTag("BigWinRecordDialog").getView() != null
                && adapter(fm.findFragmentByTag("BigWinRecordDialog").getView(), R.id.rcv_dice_record).getData().size() == 1);
        dialog(fm).getView().findViewById(R.id.btn_rank).performClick();
        await(5000, () -> fm.findFragmentByTag("BigWinRankDialog") != null && fm.findFragmentByTag("BigWinRankDialog").getView() != null
                && adapter(fm.findFragmentByTag("BigWinRankDialog").getView(), R.id.rcv_rank).getData().size() == 1);
    }

    private static BaseQuickAdapter<?, ?> adapter(View root, int id) {
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) root.findViewById(id)).getAdapter();
    }

    @Test
    public void theOwnersCancelReturnsTheEntriesAndClosesTheGame() throws Exception {
        FragmentManager fm = openGame(KARIM);
        as(AMIRA, "/room/effective/enter", "roomId", TALK);
        as(AMIRA, "/activity/game/bigwinner/apply", "gameId", gameId());
        // Only Amira joined, so the game holds a single player.
        await(5000, () -> BigWinnerManager.getInstance().getCurrentGame().players.size() == 1);
        assertEquals(4900, server.state.user(AMIRA).gold);

        button(fm, R.id.btn_off).performClick();
        confirm(fm);
        // Cancelling closes the dialog, so it is either gone from the manager or no longer added.
        await(5000, () -> dialog(fm) == null || !dialog(fm).isAdded());
        // Amira's 100 entry comes back, taking her to 5000, and the manager holds no current game.
        assertEquals(5000, server.state.user(AMIRA).gold);
        assertEquals(null, BigWinnerManager.getInstance().getCurrentGame());
    }

    @Test
    public void newPlayersDropThePendingBoxOfTheLastRound() {
        // A plain activity with no room or server, so the seat layout is tested on its own.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SeatLayout seats = new SeatLayout(activity);
        activity.setContentView(seats);
        GamePlayer player = new GamePlayer();
        player.uid = AMIRA;
        seats.setUser(Map.of(0, player));
        // A result that sets only the seat, parsed from JSON so every other field keeps its
        // default.
        seats.setResult(Map.of(0, new Gson().fromJson("{\"seat\":0}", GameResult.class)));

        // New seats arrive before the result is shown; after a second of looper time the reward
        // number must still be empty, so the old round's result is dropped.
        seats.setUser(Map.of());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", ((TextView) seats.getChildAt(0).findViewById(R.id.view_reward_num)).getText().toString());
    }
}
