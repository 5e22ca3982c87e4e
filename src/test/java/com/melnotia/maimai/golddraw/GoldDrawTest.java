/*
 * Exercises the gold draw sheet, opened from game slot 11 of room TALK, against the local server's
 * state. Each test first fixes which pool slots can come up by rewriting their weights in the
 * server config. It then opens the sheet as a given user and waits for the sheet's info to load.
 * After pressing draw buttons or calling startDraw directly, it reads the sheet's gold label, its
 * child pages and the server's balance. The recharge prompt is looked up among the activity's
 * fragments, not the sheet's.
 */
package com.melnotia.maimai.golddraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.GoldDrawFragment;
import com.melnotia.maimai.ResultFragment;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.net.RoomTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gold draw sheet opened from the room's game grid, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class GoldDrawTest extends RoomTestBase {
    /**
     * Both are set by show. The prompt lookup and the recharge check read them, so every test
     * calls show first.
     */
    private FragmentActivity activity;
    private GoldDrawFragment sheet;

    /**
     * Runs before each test and only sets the AppState.isSkip flag; the sheet itself is opened
     * later by show.
     */
    @Before
    public void open() {
        AppState.isSkip.set(true);
    }

    /**
     * Opens game 11 in room TALK as the given user, then waits until the sheet has its info, since
     * the tests read its labels right after.
     */
    private void show(long uid) throws Exception {
        activity = openGame(uid, TALK, 11);
        sheet = shown(activity, "GoldDrawFragment");
        await(5000, () -> sheet.getInfo() != null);
    }

    /**
     * Waits up to five seconds for the child with this tag, then casts it unchecked, so a wrong T
     * fails only where the caller assigns the result.
     */
    private <T extends Fragment> T child(Fragment parent, String tag) throws InterruptedException {
        await(5000, () -> parent.getChildFragmentManager().findFragmentByTag(tag) != null);
        @SuppressWarnings("unchecked") T f = (T) parent.getChildFragmentManager().findFragmentByTag(tag);
        return f;
    }

    /** Only the pool's slots with these uuids can be drawn. */
    private void onlySlots(String... uuids) {
        // Each slot gets weight 1 if its uuid is listed and 0 otherwise, so only the listed slots
        // can be drawn; listed uuids missing from the pool have no effect.
        for (JsonElement e : server.state.config.getAsJsonObject("goldDraw").getAsJsonArray("pool")) {
            JsonObject slot = e.getAsJsonObject();
            slot.addProperty("weight", java.util.Arrays.asList(uuids).contains(slot.get("uuid").getAsString()) ? 1 : 0);
        }
    }

    @Test
    public void aDrawTakesItsPriceAndPaysThePrize() throws Exception {
        onlySlots("g2");
        show(10001);
        View root = sheet.requireView();
        assertEquals("5000", text(root, R.id.gold));
        assertEquals("5", text(root, R.id.draw1));

        // start5 draws once. The result page is a child of the sheet, so it is found through the
        // sheet's child fragment manager.
        root.findViewById(R.id.start5).performClick();
        ResultFragment result = child(sheet, "ResultFragment");
        await(5000, () -> result.getView() != null);
        RecyclerView list = result.requireView().findViewById(R.id.recycler_view1);
        assertEquals(1, list.getAdapter().getItemCount());
        // 5 gold for the draw, 5 x 2 gold won
        assertEquals(5005, server.state.user(10001).gold);
        assertEquals("5005", text(root, R.id.gold));
        assertEquals("1/100", text(root, R.id.luckyMode_text));
    }

    /**
     * Searches the activity's fragments rather than the sheet's children, because the prompt is
     * shown on the activity; returns null while it is not up.
     */
    private PTPowerDialog prompt() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PTPowerDialog) {
                return (PTPowerDialog) f;
            }
        }
        return null;
    }

    @Test
    public void tooLittleGoldOffersTheRechargePage() throws Exception {
        // User 10004 has no gold, so start50 must end in the recharge prompt with the server
        // balance still 0 and the button enabled again.
        show(10004);
        sheet.requireView().findViewById(R.id.start50).performClick();
        await(5000, () -> prompt() != null);
        PTPowerDialog prompt = prompt();
        // OK on the prompt starts the recharge activity, which is read back through the activity's
        // shadow.
        prompt.getDialog().findViewById(tv.master.common.R.id.btn_dialog_ok).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.melnotia.maimai.wallet.RechargeActivity", next.getComponent().getClassName());
        assertEquals(0, server.state.user(10004).gold);
        assertTrue(sheet.requireView().findViewById(R.id.start50).isEnabled());
    }

    /**
     * Opens a child page of the sheet by its button and waits until the page's view exists before
     * returning it.
     */
    private <T extends Fragment> T open(int button, String tag) throws InterruptedException {
        sheet.requireView().findViewById(button).performClick();
        T page = child(sheet, tag);
        await(5000, () -> page.getView() != null);
        return page;
    }

    /**
     * Waits until the list has an adapter with at least one row, then returns that adapter so the
     * caller can count rows.
     */
    private static RecyclerView.Adapter<?> filled(View root, int id) throws InterruptedException {
        RecyclerView list = root.findViewById(id);
        await(5000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list.getAdapter();
    }

    @Test
    public void fourCardsCombineIntoAJackpotTicket() throws Exception {
        // Only the four card slots can be drawn. 100 draws at 5 gold each cost 500, so user 10002
        // ends at 19500 from 20000.
        onlySlots("cK", "cI", "cT", "cO");
        show(10002);
        sheet.startDraw(100);
        await(5000, () -> "19500".equals(text(sheet.requireView(), R.id.gold)));
        Fragment pool = open(R.id.prize_pool, "PrizePoolFragment");
        View root = pool.requireView();
        await(5000, () -> text(root, R.id.count).equals("50"));
        // The ticket count before combining. Pressing doVol uses one ticket, so knum must drop by
        // one and the volume text must end in 1.
        int k = Integer.parseInt(text(root, R.id.knum));
        root.findViewById(R.id.doVol).performClick();
        await(5000, () -> text(root, R.id.vol).endsWith("1"));
        assertEquals(String.valueOf(k - 1), text(root, R.id.knum));
        assertEquals("1", text(root, R.id.numpeople));
    }

    @Test
    public void theRankRecordsFireValueAndScoreShowTheDraws() throws Exception {
        onlySlots("g1");
        show(10001);
        // The gold label reaching 4970 marks the ten draws as settled before any page is opened.
        sheet.startDraw(10);
        await(5000, () -> "4970".equals(text(sheet.requireView(), R.id.gold)));

        Fragment rank = open(R.id.rank, "RankFragment");
        assertEquals(2, filled(rank.requireView(), R.id.recycler_view).getItemCount());
        Fragment fire = open(R.id.fire_value, "FireValueFragment");
        await(5000, () -> text(fire.requireView(), R.id.firevalue).equals("50"));
        assertEquals(3, filled(fire.requireView(), R.id.recycler_view).getItemCount());
        Fragment score = open(R.id.act, "ActivityFragment");
        await(5000, () -> text(score.requireView(), R.id.sendscore).equals("50"));
        Fragment records = open(R.id.record, "RecodFragment");
        // The records page holds its own child pages. The first lists the draws, one row for each
        // of the ten.
        Fragment draws = records.getChildFragmentManager().getFragments().get(0);
        await(5000, () -> draws.getView() != null);
        assertEquals(10, filled(draws.requireView(), R.id.recycler_view).getItemCount());
    }
}
