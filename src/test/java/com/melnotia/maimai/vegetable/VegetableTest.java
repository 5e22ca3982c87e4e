package com.melnotia.maimai.vegetable;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.net.RoomTestBase;
import com.melnotia.maimai.vegetable.widget.VegetableSelectLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The food game in a voice room, opened from the room's game grid: bets, a round on the server's clock, rank and records. */
@RunWith(RobolectricTestRunner.class)
public class VegetableTest extends RoomTestBase {
    private static final long OMAR = 10004;
    private VoiceChatActivity room;

    /** Bets are taken long enough for the room to open; the result comes soon after. */
    @Before
    public void rounds() {
        JsonObject c = server.state.config.getAsJsonObject("food");
        c.addProperty("waitBet", 30);
        c.addProperty("settle", 1);
        c.addProperty("showWin", 2);
    }

    @After
    public void closeGame() {
        VegetableManager m = VegetableManager.Companion.getInstance();
        m.close();
        m.clear();
        m.setVegetableInfo(null);
        m.setVegetableState(1);
    }

    private VegetableFragment open(long uid) throws Exception {
        logIn(uid);
        room = openRoom(TALK);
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

    /** Taps the food at the position once the round takes bets, and confirms the bet. */
    private void bet(int position) throws InterruptedException {
        play(30000, () -> VegetableManager.Companion.getInstance().getVegetableState() == VegetableFragment.STATE_WAIT_CHIP);
        RecyclerView list = grid().getSelectRecyclerView();
        play(2000, () -> list.findViewHolderForAdapterPosition(position) != null);
        boolean asked = !VegetableManager.Companion.getInstance().isHideRemind();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        if (asked) {
            play(3000, () -> prompt(room) != null);
            prompt(room).getDialog().findViewById(R.id.btn_dialog_ok).performClick();
        }
    }

    @Test
    public void aBetOnTheDrawnFoodIsPaidItsTimesAndTheResultShows() throws Exception {
        server.food.draw = () -> 0;
        VegetableFragment page = open(KARIM);
        bet(0);
        play(5000, () -> server.state.user(KARIM).gold == 19990);
        bet(1);
        play(5000, () -> server.state.user(KARIM).gold == 19980);

        FragmentManager fm = room.getSupportFragmentManager();
        play(60000, () -> fm.findFragmentByTag("VegetableResultDialog") != null
                && fm.findFragmentByTag("VegetableResultDialog").getView() != null);
        View result = fm.findFragmentByTag("VegetableResultDialog").getView();
        assertEquals("Congratulations, you won!", text(result, R.id.tv_result_msg));
        assertEquals(20030, server.state.user(KARIM).gold);
        assertEquals(1, ((RecyclerView) result.findViewById(R.id.rcv_dice_result_rank)).getAdapter().getItemCount());
        assertEquals(20030, VegetableManager.Companion.getInstance().getVegetableInfo().balance);
        assertEquals("20K", text(page.getView(), R.id.itl_dice_balance));
        assertEquals("50", text(page.getView(), R.id.itl_dice_income));
    }

    @Test
    public void aBetWithTooLittleGoldOffersTheRechargePage() throws Exception {
        open(OMAR);
        bet(0);
        rechargeOffered(room);
        assertEquals(0, server.state.user(OMAR).gold);
    }

    @Test
    public void theRankAndThePagedRecordsFollowThePlayedRounds() throws Exception {
        long[] now = {System.currentTimeMillis()};
        server.food.clock = () -> now[0];
        server.food.draw = () -> 0;
        for (int i = 0; i < 25; i++) {
            as(KARIM, "/activity/food/bet", "foodId", i == 0 ? 1 : 2, "coin", 10);
            now[0] += 33000;
        }
        as(AMIRA, "/activity/food/bet", "foodId", 1, "coin", 100);
        now[0] += 33000;
        VegetableFragment page = open(KARIM);
        FragmentManager child = page.getChildFragmentManager();

        page.getView().findViewById(R.id.btn_vegetable_rank).performClick();
        play(5000, () -> child.findFragmentByTag("VegetableRankDialog") != null
                && child.findFragmentByTag("VegetableRankDialog").getView() != null
                && "Amira".equals(text(rankHeader(child), R.id.tv_top1_name))
                && "Karim".equals(text(rankHeader(child), R.id.tv_top2_name)));

        page.getView().findViewById(R.id.btn_vegetable_record).performClick();
        play(5000, () -> child.findFragmentByTag("VegetableRecordDialog") != null
                && child.findFragmentByTag("VegetableRecordDialog").getView() != null
                && records(child, "VegetableRecordDialog").getData().size() == 20);
        records(child, "VegetableRecordDialog").getLoadMoreModule().loadMoreToLoading();
        play(5000, () -> records(child, "VegetableRecordDialog").getData().size() == 25);
        assertEquals(true, ((com.melnotia.maimai.vegetable.bean.VegetableRecord) records(child, "VegetableRecordDialog").getData().get(24)).win);
        assertEquals(false, ((com.melnotia.maimai.vegetable.bean.VegetableRecord) records(child, "VegetableRecordDialog").getData().get(0)).win);
    }
}
