package com.melnotia.maimai.dice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.maimai.dice.bean.DiceRecord;
import com.melnotia.maimai.net.RoundGameTestBase;

import com.melnotia.maimai.dice.notify.DiceResultNotify;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;

/** The dice game in a voice room, opened from the room's game grid: bets, a round on the server's clock, rank and records. */
@RunWith(RobolectricTestRunner.class)
public class DiceTest extends RoundGameTestBase {

    /** Bets are taken long enough for the room to open; the result comes soon after. */
    @Before
    public void rounds() {
        phaseSeconds("dice", "waitBet", 20, "shake", 2, "settle", 1, "showWin", 3);
    }

    /** What the room heard on push 120020. */
    public static class Pushes {
        final java.util.List<DiceResultNotify> heard = new java.util.ArrayList<>();

        @Subscribe
        public void on(DiceResultNotify notify) {
            heard.add(notify);
        }
    }

    private final Pushes pushes = new Pushes();

    @After
    public void closeGame() {
        EventBus.getDefault().unregister(pushes);
        DiceManager m = DiceManager.Companion.getInstance();
        m.close();
        m.clear();
    }

    @Override
    protected DiceFragment open(long uid) throws Exception {
        logIn(uid);
        return openIn(TALK);
    }

    /** The room entered and the dice opened from its grid, its bets laid out. */
    private DiceFragment openIn(long roomId) throws Exception {
        room = openRoom(roomId);
        return openRoundGame(room, 7, DiceFragment.class, page -> bets().getAdapter() != null && bets().getAdapter().getItemCount() == 17);
    }

    private DiceFragment page() {
        return page(room, DiceFragment.class);
    }

    private RecyclerView bets() {
        return ((com.melnotia.maimai.dice.widget.DiceSelectLayout) page().getView().findViewById(R.id.layout_dice_select))
                .getSelectRecyclerView();
    }

    private Fragment shown(String tag) {
        Fragment f = page().getChildFragmentManager().findFragmentByTag(tag);
        return f != null && f.getView() != null ? f : null;
    }

    @Override
    protected void bet(int position) throws InterruptedException {
        play(30000, () -> page().getDiceState() == DiceFragment.STATE_BET);
        play(2000, () -> bets().findViewHolderForAdapterPosition(position) != null);
        boolean asked = !DiceManager.Companion.getInstance().isHideRemind();
        bets().findViewHolderForAdapterPosition(position).itemView.performClick();
        if (asked) {
            play(3000, () -> shown("DiceBetConfirmDialog") != null);
            shown("DiceBetConfirmDialog").getView().findViewById(R.id.tv_confirm_ok).performClick();
        }
    }

    @Test
    public void aWinningBetIsPaidItsTimesAndTheResultShows() throws Exception {
        server.dice.draw = () -> new int[] {1, 2, 3};
        DiceFragment page = open(KARIM);
        EventBus.getDefault().register(pushes);
        bet(0); // small
        play(5000, () -> server.state.user(KARIM).gold == 19990);
        betTaken(2, () -> server.state.user(KARIM).gold == 19980); // big

        play(60000, () -> shown("DiceResultDialog") != null);
        View result = shown("DiceResultDialog").getView();
        assertEquals("Congratulations, you got", text(result, R.id.tv_result_msg));
        assertEquals("20", text(result, R.id.itl_result_gold));
        assertEquals(20000, server.state.user(KARIM).gold);
        assertEquals(1, ((RecyclerView) result.findViewById(R.id.rcv_dice_result_rank)).getAdapter().getItemCount());
        assertEquals("6 Small", com.melnotia.maimai.dice.bean.BetDiceConfig.transferBet(page.getDiceInfo().result.resultDetail));
        // the result was pushed to the bettor too, with what he won
        assertEquals(1, pushes.heard.size());
        assertEquals(20, pushes.heard.get(0).result.amount);
        assertEquals(page.getDiceInfo().round, pushes.heard.get(0).round);
    }

    @Test
    public void theTableAsksAgainUntilTheNextRoundIsIn() throws Exception {
        long start = System.currentTimeMillis() / 1000 * 1000 + 900;
        server.dice.clock = () -> start;
        as(KARIM, "/activity/dice/info");
        // five answers (two clock reads each) in the round's last 100 ms: by its whole seconds it has ended, yet the
        // server still answers it; then the next round
        int[] read = {0};
        server.dice.clock = () -> start + (read[0]++ < 10 ? 26000 - 100 : 26000 + 100);
        DiceFragment page = open(KARIM);
        play(15000, () -> page.getDiceInfo().round == 2 && page.getDiceState() == DiceFragment.STATE_BET);
    }

    @Test
    public void theDiceOpenAgainInASecondRoom() throws Exception {
        open(KARIM);
        // frames come again as the user leaves: the paused ones would hold the next room's replies behind the last layout
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        room.findViewById(R.id.tv_room_exit).performClick();
        controllers.get(0).pause().stop().destroy();
        DiceFragment page = openIn(20003);
        assertEquals(room, page.getActivity());
    }

    @Test
    public void theRankAndThePagedRecordsFollowThePlayedRounds() throws Exception {
        server.dice.draw = () -> new int[] {6, 6, 6};
        playRounds(server.dice, "dice", 26000, "bet", 3, 1);
        List<?> records = rankAndRecords(open(KARIM), R.id.btn_dice_rank, R.id.btn_dice_record, "DiceRecordDialog");
        assertEquals(true, ((DiceRecord) records.get(24)).win);
        assertEquals(false, ((DiceRecord) records.get(0)).win);
    }
}
