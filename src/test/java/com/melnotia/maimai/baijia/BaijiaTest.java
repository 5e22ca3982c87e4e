/*
 * Plays baccarat as the room's game grid opens it, on RoomTestBase's local server. @Before
 * shortens each phase so a whole round fits inside the play waits. open shows the board for a user
 * and waits until it has loaded. bet taps a side and confirms the spend when asked. The tests
 * check gold on the server, the result fragment, the dealt hands, the slot totals, the recharge
 * dialog and the history, record and rank dialogs.
 */
package com.melnotia.maimai.baijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.bj.R;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.net.RoomTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Baccarat as the room's game grid opens it: bets on the board, a round on the server's clock, its result, rank and records. */
@RunWith(RobolectricTestRunner.class)
public class BaijiaTest extends RoomTestBase {
    /**
     * Set by open; text and bet read the board through these fields.
     */
    private FragmentActivity activity;
    private BJFragment board;

    @Before
    public void shortRounds() {
        // A round is 2 s of betting, 1 s of dealing and 3 s showing the result.
        phaseSeconds("baijia", "betSeconds", 2, "dealSeconds", 1, "resultSeconds", 3);
    }

    private void open(long uid) throws Exception {
        activity = openGame(uid, TALK, 14);
        board = shown(activity, "BJFragment");
        // betnum2 showing "100" marks a loaded board; each bet costs 100.
        await(5000, () -> board.getView() != null && "100".equals(text(R.id.betnum2)));
    }

    private String text(int id) {
        // Trimmed, because the labels may carry padding spaces.
        return ((TextView) board.getView().findViewById(id)).getText().toString().trim();
    }

    /**
     * Returns the first PTPowerDialog that is added, or null; fragments already removed are
     * skipped.
     */
    private static PTPowerDialog powerDialog(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof PTPowerDialog && f.isAdded()) {
                return (PTPowerDialog) f;
            }
        }
        return null;
    }

    /** Taps a side while the board takes bets, confirming the spend when asked. */
    private void bet(int side) throws InterruptedException {
        // A side has a click listener only while the board takes bets, so waiting for one waits
        // for that phase.
        play(10000, () -> board.getView().findViewById(side).hasOnClickListeners());
        board.getView().findViewById(side).performClick();
        // Idling lets a confirmation dialog be added before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        PTPowerDialog confirm = powerDialog(activity.getSupportFragmentManager());
        // No confirmation may appear; the bet then goes through without one.
        if (confirm != null) {
            confirm.getDialog().findViewById(R.id.btn_dialog_ok).performClick();
        }
    }

    @Test
    public void betsOnEachSideAreDebitedAndTheWinningSideIsPaid() throws Exception {
        open(10002);
        // Waits for the betting phase with the starting 20000 gold, so a round already underway
        // does not skew the totals.
        play(10000, () -> board.getView().findViewById(R.id.left_bet).hasOnClickListeners()
                && server.state.user(10002).gold == 20000);
        bet(R.id.left_bet);
        bet(R.id.mid_bet);
        bet(R.id.right_bet);
        // Three bets of 100 leave 20000 - 300 = 19700: first on the server, then in the gold
        // label.
        await(5000, () -> server.state.user(10002).gold == 19700);
        await(2000, () -> "19700".equals(text(R.id.gold)));

        play(15000, () -> board.getChildFragmentManager().findFragmentByTag("ResultFragment") != null);
        ResultFragment result = (ResultFragment) board.getChildFragmentManager().findFragmentByTag("ResultFragment");
        assertTrue(result.isWin());
        // The payout is either 200 or 800, depending on which side won, and the result shows the
        // same amount.
        long paid = server.state.user(10002).gold - 19700;
        assertTrue(paid == 200 || paid == 800);
        assertEquals(paid, result.getNum());
        // the hands stand under their labels: the banker's on the left, the player's on the right
        JsonObject dealt = as(10002, "/activity/baijia/info").getAsJsonObject("data").getAsJsonObject("result");
        // The second child of bjview reads "banker cards point : point player cards"; splitting on
        // " : " separates the two hands.
        String[] hands = ((TextView) ((android.view.ViewGroup) board.getView().findViewById(R.id.bjview)).getChildAt(1)).getText().toString().split(" : ");
        // The banker half has one token per card plus one for its point.
        assertEquals(dealt.getAsJsonArray("bankerList").size() + 1, hands[0].split(" ").length);
        assertTrue(hands[0].endsWith(" " + dealt.get("bankerPoint").getAsInt()));
        assertTrue(hands[1].startsWith(dealt.get("playerPoint").getAsInt() + " "));
    }

    @Test
    public void theSlotsShowTheBetTotalsAtTheResult() throws Exception {
        AppState.hideReminder.set(true);
        open(10002);
        bet(R.id.left_bet);
        bet(R.id.left_bet);
        bet(R.id.right_bet);
        // Two left bets show 200 and one right bet shows 100; the check repeats at the result to
        // prove the totals stay.
        play(5000, () -> "200".equals(text(R.id.left_name)) && "100".equals(text(R.id.right_name)));
        play(15000, () -> board.getChildFragmentManager().findFragmentByTag("ResultFragment") != null);
        assertEquals("200", text(R.id.left_name));
        assertEquals("100", text(R.id.right_name));
    }

    @Test
    public void aBetWithTooLittleGoldOffersARecharge() throws Exception {
        AppState.hideReminder.set(true);
        // User 10004 has no gold, so the bet is refused.
        open(10004);
        bet(R.id.left_bet);
        await(5000, () -> powerDialog(activity.getSupportFragmentManager()) != null);
        PTPowerDialog refused = powerDialog(activity.getSupportFragmentManager());
        // The fragment's dialog is created after the fragment is added, so wait for it before
        // reading its text.
        await(2000, () -> refused.getDialog() != null);
        assertEquals("Not enough gold",
                ((TextView) refused.getDialog().findViewById(R.id.tv_dialog_content)).getText().toString());
        // The refused bet took nothing from the 0 balance.
        assertEquals(0, server.state.user(10004).gold);

        // with no round played, his records show the empty view
        board.getView().findViewById(R.id.recordme).performClick();
        FragmentManager fm = activity.getSupportFragmentManager();
        // The records list shows its empty view because no round was played.
        await(5000, () -> fm.findFragmentByTag("BaijiaRecordDialog") != null && fm.findFragmentByTag("BaijiaRecordDialog").getView() != null
                && ((BaseQuickAdapter<?, ?>) ((RecyclerView) fm.findFragmentByTag("BaijiaRecordDialog").getView().findViewById(R.id.rcv_dice_record)).getAdapter()).hasEmptyView());
    }

    @Test
    public void historyRankAndRecordsShowThePlayedRound() throws Exception {
        AppState.hideReminder.set(true);
        open(10002);
        bet(R.id.left_bet);
        bet(R.id.mid_bet);
        bet(R.id.right_bet);
        play(15000, () -> board.getChildFragmentManager().findFragmentByTag("ResultFragment") != null);
        FragmentManager fm = activity.getSupportFragmentManager();

        board.getView().findViewById(R.id.record).performClick();
        // The history dialog lists exactly the one round just played.
        await(3000, () -> fm.findFragmentByTag("BaijiaHistoryDialog") != null
                && ((RecyclerView) fm.findFragmentByTag("BaijiaHistoryDialog").getView().findViewById(R.id.rcv_history)).getAdapter().getItemCount() == 1);

        board.getView().findViewById(R.id.recordme).performClick();
        // The personal records hold one entry for that round.
        await(5000, () -> fm.findFragmentByTag("BaijiaRecordDialog") != null
                && fm.findFragmentByTag("BaijiaRecordDialog").getView() != null
                && ((BaseQuickAdapter<?, ?>) ((RecyclerView) fm.findFragmentByTag("BaijiaRecordDialog").getView().findViewById(R.id.rcv_dice_record)).getAdapter()).getData().size() == 1);

        board.getView().findViewById(R.id.rank).performClick();
        // The rank's header names Karim first, not the user who played here.
        await(5000, () -> fm.findFragmentByTag("BaijiaRankDialog") != null && fm.findFragmentByTag("BaijiaRankDialog").getView() != null
                && "Karim".equals(((TextView) ((BaseQuickAdapter<?, ?>) ((RecyclerView) fm.findFragmentByTag("BaijiaRankDialog").getView()).getAdapter())
                        .getHeaderLayout().findViewById(R.id.tv_top1_name)).getText().toString()));
    }
}
