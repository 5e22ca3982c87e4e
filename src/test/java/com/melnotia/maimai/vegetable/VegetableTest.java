/*
 * Plays the food round game in a voice room against the test server, driving the real fragment and
 * its dialogs. The server's food phases are set before each test, and VegetableManager, a
 * singleton that outlives a single test, is reset after each one. The overridden open and bet
 * hooks let the RoundGameTestBase helpers (betTaken, playRounds, rankAndRecords) run the same flow
 * they run for the other round games.
 */
package com.melnotia.maimai.vegetable;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnotia.maimai.net.RoundGameTestBase;
import com.melnotia.maimai.vegetable.widget.VegetableSelectLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The food game in a voice room, opened from the room's game grid: bets, a round on the server's clock, rank and records. */
@RunWith(RobolectricTestRunner.class)
public class VegetableTest extends RoundGameTestBase {

    /** Bets are taken long enough for the room to open; the result comes soon after. */
    @Before
    public void rounds() {
        // Sets the "food" phases to waitBet 30, settle 1 and showWin 2 seconds, so the betting
        // window is open long enough for the room and game to load.
        phaseSeconds("food", "waitBet", 30, "settle", 1, "showWin", 2);
    }

    @After
    public void closeGame() {
        // The manager is shared across tests, so its close, cleared data, null info and state 1
        // keep one test's round from leaking into the next.
        VegetableManager m = VegetableManager.Companion.getInstance();
        m.close();
        m.clear();
        m.setVegetableInfo(null);
        m.setVegetableState(1);
    }

    @Override
    protected VegetableFragment open(long uid) throws Exception {
        logIn(uid);
        room = openRoom(TALK);
        // Opens the game from grid slot 9 and counts it as loaded only once all 8 foods are in the
        // select grid.
        return openRoundGame(room, 9, VegetableFragment.class, page -> foods().getData().size() == 8);
    }

    private VegetableFragment page() {
        return page(room, VegetableFragment.class);
    }

    private VegetableSelectLayout grid() {
        return page().getView().findViewById(R.id.layout_vegetable_select);
    }

    private BaseQuickAdapter<?, ?> foods() {
        return grid().getSelectAdapter();
    }

    @Override
    protected void bet(int position) throws InterruptedException {
        // Bets are only accepted in the wait-chip state, so this waits, up to 30000, for the
        // server's round to reach it.
        play(30000, () -> VegetableManager.Companion.getInstance().getVegetableState() == VegetableFragment.STATE_WAIT_CHIP);
        RecyclerView list = grid().getSelectRecyclerView();
        // The row must be bound before it can be clicked.
        play(2000, () -> list.findViewHolderForAdapterPosition(position) != null);
        // Whether a confirmation prompt will appear is read before the click, because the click
        // itself may change the reminder setting.
        boolean asked = !VegetableManager.Companion.getInstance().isHideRemind();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        if (asked) {
            play(3000, () -> prompt(room) != null);
            prompt(room).getDialog().findViewById(R.id.btn_dialog_ok).performClick();
        }
    }

    @Test
    public void aBetOnTheDrawnFoodIsPaidItsTimesAndTheResultShows() throws Exception {
        // The server always draws food 0, so a bet on position 0 always wins.
        server.food.draw = () -> 0;
        VegetableFragment page = open(KARIM);
        bet(0);
        // One bet takes 10 gold: 20000 becomes 19990.
        play(5000, () -> server.state.user(KARIM).gold == 19990);
        // A second bet takes another 10, leaving 19980.
        betTaken(1, () -> server.state.user(KARIM).gold == 19980);

        FragmentManager fm = room.getSupportFragmentManager();
        // The result dialog is waited for by tag, and only once its view exists, since that is
        // what the next lines read.
        play(60000, () -> fm.findFragmentByTag("VegetableResultDialog") != null
                && fm.findFragmentByTag("VegetableResultDialog").getView() != null);
        View result = fm.findFragmentByTag("VegetableResultDialog").getView();
        assertEquals("Congratulations, you won!", text(result, R.id.tv_result_msg));
        // 19980 after two bets, plus 50 paid on the win, gives 20030.
        assertEquals(20030, server.state.user(KARIM).gold);
        // KARIM is the only player, so the rank shows one row.
        assertEquals(1, ((RecyclerView) result.findViewById(R.id.rcv_dice_result_rank)).getAdapter().getItemCount());
        assertEquals(20030, VegetableManager.Companion.getInstance().getVegetableInfo().balance);
        // The balance label shortens 20030 to "20K", while the income label shows the exact 50.
        assertEquals("20K", text(page.getView(), R.id.itl_dice_balance));
        assertEquals("50", text(page.getView(), R.id.itl_dice_income));
    }

    @Test
    public void theRankAndThePagedRecordsFollowThePlayedRounds() throws Exception {
        server.food.draw = () -> 0;
        playRounds(server.food, "food", 33000, "foodId", 1, 2);
        List<?> records = rankAndRecords(open(KARIM), R.id.btn_vegetable_rank, R.id.btn_vegetable_record, "VegetableRecordDialog");
        // Only the record at position 24 is asserted a win and the one at position 0 a loss.
        assertEquals(true, ((com.melnotia.maimai.vegetable.bean.VegetableRecord) records.get(24)).win);
        assertEquals(false, ((com.melnotia.maimai.vegetable.bean.VegetableRecord) records.get(0)).win);
    }
}
