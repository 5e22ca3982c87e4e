/*
 * Drives the room's lottery sheet against the test base's server. Each test opens the game as
 * Amira in the talk room, waits for the sheet's fragment and both of its infos, then taps the
 * sheet's buttons. It checks the balance text, the result, list and gift dialogs, and the server's
 * gold. The sheet found in open is read by every helper, so open must finish first, and leave
 * clears the lottery module after each test.
 */
package com.melnotia.maimai.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.maimai.components.ModuleLauncher;
import com.melnotia.maimai.lottery.bean.LotteryInfo;
import com.melnotia.maimai.lottery.fragment.LotteryDialogFragment;
import com.melnotia.maimai.net.RoomTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The room's lottery sheet, opened from the room's game grid. */
@RunWith(RobolectricTestRunner.class)
public class LotteryTest extends RoomTestBase {
    /**
     * Set by open; the sheet is looked up through its fragment manager.
     */
    private FragmentActivity activity;
    private LotteryDialogFragment sheet;

    @Before
    public void open() throws Exception {
        activity = openGame(AMIRA, TALK, 2);
        // The sheet is added after the game opens, so its tag is polled before it is read and
        // cast.
        await(5000, () -> activity.getSupportFragmentManager().findFragmentByTag("LotteryDialogFragment") != null);
        sheet = (LotteryDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LotteryDialogFragment");
        // Both infos must be there before a test starts: the balance text comes from them, and the
        // kito test compares the kito info by reference.
        await(5000, () -> sheet.getView() != null && sheet.getKitoInfo() != null && sheet.getGoldInfo() != null);
    }

    @After
    public void leave() {
        ModuleLauncher.clearLottery();
    }

    /**
     * Reads a text view of the sheet; requireView would throw without a view, which open's wait
     * rules out.
     */
    private String text(int id) {
        return ((TextView) sheet.requireView().findViewById(id)).getText().toString();
    }

    /**
     * Polls twice: first for the child to be added to the sheet's child manager, then for its
     * view, since a fragment found by tag can still lack one.
     */
    private Fragment child(String tag) throws InterruptedException {
        await(5000, () -> sheet.getChildFragmentManager().findFragmentByTag(tag) != null);
        Fragment f = sheet.getChildFragmentManager().findFragmentByTag(tag);
        await(5000, () -> f.getView() != null);
        return f;
    }

    /**
     * Waits for at least one item, so a list that stays empty times out instead of counting 0.
     */
    private static int count(View root, int list) throws InterruptedException {
        RecyclerView rv = root.findViewById(list);
        await(5000, () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        return rv.getAdapter().getItemCount();
    }

    @Test
    public void drawingOneAndTenShowsThePrizesAndKeepsThemOnMyList() throws Exception {
        assertEquals("5000", text(R.id.balance));
        sheet.requireView().findViewById(R.id.play1).performClick();
        assertEquals(1, count(child("ResultDialogFragment").requireView(), R.id.result_recyclerview));
        // The balance is polled, as it changes after the result shows: one draw at 100 takes 5000
        // to 4900.
        await(5000, () -> text(R.id.balance).equals("4900"));

        // Draws again from the result dialog's own button, before the ten-draw below.
        sheet.getChildFragmentManager().findFragmentByTag("ResultDialogFragment")
                .requireView().findViewById(R.id.play1).performClick();
        sheet.startLottery(10);
        // my list comes with its own answer after the draw's
        RecyclerView mine = sheet.requireView().findViewById(R.id.my_list);
        // Twelve draws in all, 1 + 1 + 10, give a luck of 12/50 and twelve prizes on my list.
        await(5000, () -> text(R.id.luck).equals("12/50") && mine.getAdapter() != null && mine.getAdapter().getItemCount() == 12);
        // 1200 spent: 100 for each single draw and 1000 for the ten.
        assertEquals(5000 - 1200, server.state.user(10001).gold);

        // The pool button opens the gift dialog, which lists three prizes.
        sheet.requireView().findViewById(R.id.pool).performClick();
        assertEquals(3, count(child("GiftDialogFragment").getView(), R.id.recycler_view));
    }

    @Test
    public void aGoldDrawWithoutGoldOffersTheRechargePage() throws Exception {
        // With no gold on the server, the first single draw can't be paid.
        server.state.user(AMIRA).gold = 0;
        sheet.requireView().findViewById(R.id.play1).performClick();
        rechargeOffered(activity);
    }

    @Test
    public void kitoThatDoesNotCoverTenDrawsOffersWaysToGetMore() throws Exception {
        sheet.requireView().findViewById(R.id.tab_kito).performClick();
        // Kito costs 5 a draw (20 becomes 15 below), so ten draws would need 50, more than the 20
        // shown.
        assertEquals("20", text(R.id.balance));
        sheet.requireView().findViewById(R.id.play10).performClick();
        Fragment none = child("NoEnoughKitoFragment");
        // The refusal opens no result dialog.
        assertNull(sheet.getChildFragmentManager().findFragmentByTag("ResultDialogFragment"));
        // Kept so that its replacement by the refresh can be told apart by reference.
        LotteryInfo shown = sheet.getKitoInfo();
        none.requireView().findViewById(R.id.go_daily_task).performClick();
        // the refresh's answer, before the draw: an answer coming after the draw's would show the balance before it
        await(5000, () -> sheet.getKitoInfo() != shown);

        sheet.requireView().findViewById(R.id.play1).performClick();
        child("ResultDialogFragment");
        await(5000, () -> text(R.id.balance).equals("15"));
    }
}
