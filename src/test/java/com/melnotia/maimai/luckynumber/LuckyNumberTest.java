/*
 * Plays the lucky-number game as a room user against the test base's server. open logs in, enters
 * the talk room, opens the game from its grid and waits for the page and the repository's info. It
 * then pauses frames, so play moves the clock on in 500 ms steps. Tests set the number on the seek
 * bar, tap a coin to bet, fix the server's draw and roll. They then check the page's texts, the
 * server's gold and the record and rank dialogs. The page is found anew through page() each time,
 * as closing and opening again replaces it.
 */
package com.melnotia.maimai.luckynumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.maimai.components.LuckyNumberComponentUtils;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.luckynumber.bean.LuckyNumberRecord;
import com.melnotia.maimai.luckynumber.dialog.LuckyNumberRankDialog;
import com.melnotia.maimai.luckynumber.dialog.LuckyNumberRecordDialog;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.net.RoomTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The lucky-number game, opened from the room's game grid. */
@RunWith(RobolectricTestRunner.class)
public class LuckyNumberTest extends RoomTestBase {
    /**
     * Set by open; page() and anyPowerDialog read its fragment manager.
     */
    private VoiceChatActivity room;

    @After
    public void clearGame() {
        LuckyNumberComponentUtils.Companion.clearLuckyNumber();
        // the page goes, and its guide with it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Enters the room as the user, opens the game from its grid, and waits for its info. */
    private View open(long uid) throws Exception {
        logIn(uid);
        room = openRoom(TALK);
        // Called before the game opens, so it holds for the first coin tap.
        LuckyNumberRepository.Companion.getInstance().skipBetReminder();
        openGame(room, 12);
        await(5000, () -> page() != null && page().getView() != null && LuckyNumberRepository.Companion.getInstance().getInfo() != null);
        // The game's guide (a hand tapping the coins) plays on until the player bets, and with
        // frames run as soon as they are asked for (each moving the clock on) a main looper idled
        // until empty would never be: in the game, frames wait and the clock is run on in steps.
        ShadowChoreographer.setPaused(true);
        return page().getView();
    }

    /**
     * The game is the fragment in the room's top layout; this returns null once it has closed,
     * which the close step polls for.
     */
    private Fragment page() {
        return room.getSupportFragmentManager().findFragmentById(com.dallevex.keke.R.id.fl_room_toplayout);
    }

    /** Taps the coin of the given place in the bet row. */
    private static void bet(View page, int place) {
        // The coin row is a recycler, measured 1080 wide and up to 200 high, then laid out so its
        // children exist for getChildAt. Place 0 bets 10 and place 1 bets 100, as the tests show.
        RecyclerView coins = ((com.melnotia.maimai.luckynumber.widget.CoinSelectLayout) page.findViewById(R.id.coin_layout)).getRecyclerView();
        coins.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        coins.layout(0, 0, 1080, 200);
        coins.getChildAt(place).performClick();
    }

    /** Runs the clock on in steps until the condition holds. */
    private static void play(BooleanSupplier condition) throws Exception {
        // Bounded by wall-clock time: with 500 ms of looper time a pass, a condition that never
        // holds fails after 15 real seconds.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (condition.getAsBoolean()) {
                return;
            }
            // A short real sleep lets other threads run between the steps.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Rolls and runs the clock past the roll's animation until the number is shown. */
    private void roll(View page) throws Exception {
        page.findViewById(R.id.btn_roll).performClick();
        // The number text is empty until the roll's result shows, so a non-empty text marks the
        // roll's end.
        play(() -> !text(page, R.id.tv_win_num_1).isEmpty());
    }

    @Test
    public void aBetThatWinsPaysByTheRangeAndIsWithdrawnIntoGold() throws Exception {
        View page = open(AMIRA);
        ((SeekBar) page.findViewById(R.id.lucky_seekbar)).setProgress(50);
        // The second coin stakes 100.
        bet(page, 1);
        // The bet text changes after the server's answer, so it is polled.
        play(() -> "100".equals(text(page, R.id.itl_bet)));
        // 5000 less the 100 stake.
        assertEquals(4900, server.state.user(AMIRA).gold);
        assertEquals("4900", text(page, R.id.itl_balance).replace(",", ""));

        server.luckyNumber.draw = () -> 10;
        roll(page);
        assertEquals("10", text(page, R.id.tv_win_num_1));
        assertEquals(page.getContext().getString(R.string.you_win), text(page, R.id.tv_win_tip_1));
        // 100 staked at a chance of 49%: 100 * 0.95 / 0.49
        assertEquals(193.87, LuckyNumberRepository.Companion.getInstance().getInfo().income, 0);
        // The round ends with no stake left on the table.
        assertEquals("0", text(page, R.id.itl_bet));

        // closed and opened again, the page shows the income kept by the server, to withdraw
        page.findViewById(R.id.btn_close).performClick();
        play(() -> page() == null);
        // frames come again, and the one asked for while they were paused is run, before the grid is opened
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Same grid item as in open, but with no new log-in and no new bet-reminder skip.
        openGame(room, 12);
        // Paused again at once, as in open, so the guide can't keep the looper busy.
        ShadowChoreographer.setPaused(true);
        // Polled with play rather than await, since frames are paused and the clock must be moved
        // on.
        play(() -> page() != null && page().getView() != null && LuckyNumberRepository.Companion.getInstance().getInfo() != null);
        View again = page().getView();
        // The server kept the 193.87 won in the first round.
        assertEquals("193.87", text(again, R.id.itl_profit));
        // Called before the withdraw tap, as the bet reminder is skipped in open.
        LuckyNumberRepository.Companion.getInstance().skipWithdrawReminder();
        again.findViewById(R.id.btn_withdraw).performClick();
        // Gold rises by 193, the income with its .87 dropped: 4900 + 193 = 5093.
        play(() -> server.state.user(AMIRA).gold == 4900 + 193);
        // The balance text has thousands separators, which are removed before comparing.
        play(() -> text(again, R.id.itl_balance).replace(",", "").equals("5093"));
    }

    @Test
    public void aRollAtOrAboveTheNumberLosesTheStakeAndTheRankAndRecordsShowTheRounds() throws Exception {
        View page = open(AMIRA);
        ((SeekBar) page.findViewById(R.id.lucky_seekbar)).setProgress(30);
        // The first coin stakes 10; a draw of 30 at a number of 30 loses.
        bet(page, 0);
        play(() -> "10".equals(text(page, R.id.itl_bet)));
        server.luckyNumber.draw = () -> 30;
        roll(page);
        assertEquals(page.getContext().getString(R.string.you_lose), text(page, R.id.tv_win_tip_1));
        // A loss leaves no income.
        assertEquals(0.0, LuckyNumberRepository.Companion.getInstance().getInfo().income, 0);

        bet(page, 0);
        play(() -> "10".equals(text(page, R.id.itl_bet)));
        server.luckyNumber.draw = () -> 1;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ((TextView) page.findViewById(R.id.tv_win_num_1)).setText("");
        roll(page);
        assertEquals("1", text(page, R.id.tv_win_num_1));
        // Two stakes of 10 are gone: 5000 - 20.
        assertEquals(4980, server.state.user(AMIRA).gold);

        page.findViewById(R.id.btn_record).performClick();
        // The record dialog is a child of the game page; its list is polled until both rounds are
        // in it.
        play(() -> {
            LuckyNumberRecordDialog d = (LuckyNumberRecordDialog) page().getChildFragmentManager().findFragmentByTag("LuckyNumberRecordDialog");
            RecyclerView list = d == null || d.getDialog() == null ? null : d.getDialog().findViewById(R.id.rcv_dice_record);
            return list != null && ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 2;
        });
        LuckyNumberRecordDialog records = (LuckyNumberRecordDialog) page().getChildFragmentManager().findFragmentByTag("LuckyNumberRecordDialog");
        @SuppressWarnings("unchecked")
        List<LuckyNumberRecord> rounds = ((com.chad.library.adapter.base.BaseQuickAdapter<LuckyNumberRecord, ?>)
                ((RecyclerView) records.getDialog().findViewById(R.id.rcv_dice_record)).getAdapter()).getData();
        // Newest first: the winning 1 comes before the losing 30.
        assertTrue(rounds.get(0).win);
        assertEquals(1, rounds.get(0).number);
        assertEquals(30, rounds.get(1).number);

        page.findViewById(R.id.btn_rank).performClick();
        // The first place of the rank is in the adapter's header layout, not in its rows, so the
        // header's name is polled.
        play(() -> {
            LuckyNumberRankDialog d = (LuckyNumberRankDialog) page().getChildFragmentManager().findFragmentByTag("LuckyNumberRankDialog");
            RecyclerView list = d == null || d.getDialog() == null ? null : d.getDialog().findViewById(R.id.rcv_rank);
            View header = list == null || list.getAdapter() == null ? null
                    : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getHeaderLayout();
            TextView top = header == null ? null : header.findViewById(R.id.tv_top1_name);
            return top != null && "Amira".contentEquals(top.getText());
        });
    }

    @Test
    public void aBetBeyondTheBalanceOffersARechargeAndARollWithoutABetIsRefused() throws Exception {
        // 50 gold is less than the second coin's stake of 100.
        server.state.user(AMIRA).gold = 50;
        View page = open(AMIRA);
        // A roll with no bet: after 100 ms the server's gold is unchanged.
        page.findViewById(R.id.btn_roll).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(50, server.state.user(AMIRA).gold);

        bet(page, 1);
        // The dialog is looked for by tag and, failing that, among all fragments that show a
        // dialog.
        play(() -> room.getSupportFragmentManager().findFragmentByTag("PTPowerDialog") != null
                || anyPowerDialog() != null);
        PTPowerDialog dialog = anyPowerDialog();
        assertEquals(page.getContext().getString(R.string.not_enough_pay),
                ((TextView) dialog.getDialog().findViewById(com.dallevex.keke.R.id.tv_dialog_content)).getText().toString());
        assertEquals(50, server.state.user(AMIRA).gold);
        // The refused bet leaves the bet at 0.
        assertEquals("0", text(page, R.id.itl_bet));
    }

    /**
     * Returns the first PTPowerDialog whose dialog exists, whatever its tag, or null.
     */
    private PTPowerDialog anyPowerDialog() {
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            if (f instanceof PTPowerDialog && ((PTPowerDialog) f).getDialog() != null) return (PTPowerDialog) f;
        }
        return null;
    }
}
