/*
 * Runs the race game in a room against the test server, whose clock runs in real time, so race()
 * pushes the page's Robolectric clock forward to follow it. Before each test the round phases in
 * the server's race config are shortened. open() then waits for a betting round with at least 4
 * left on its countdown and the car grid laid out, and tap() bets on a car. The tests follow the
 * round to its result dialog and check gold, the result text, the rank and the records. CarDataHub
 * is shared across tests, so it is cleared and its config reset after each one. The qualifier
 * fixes the screen at 360 by 900 dp.
 */
package com.melnotia.maimai.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melnotia.maimai.car.bean.CarRecord;
import com.melnotia.maimai.car.bean.CarUserRank;
import com.melnotia.maimai.car.bean.RaceInfo;
import com.melnotia.maimai.car.dialog.CarResultDialog;
import com.melnotia.maimai.car.widget.CarLayout;
import com.melnotia.maimai.car.widget.CarSimpleSelectLayout;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.net.RoomTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The race opened from the room's game grid: bets, a round on the server's clock run to its result, rank and records. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class CarTest extends RoomTestBase {
    /**
     * Set by open() through openGame; carView reads the top-layout fragment from it.
     */
    private FragmentActivity activity;
    /**
     * Reassigned by every carView call, so it points at the race page once open() returns.
     */
    private CarFragment page;

    @Before
    public void shortRounds() {
        // Shorter phases let a full round, from bets to showing the winner, fit within the waits
        // below.
        JsonObject c = server.state.config.getAsJsonObject("race").getAsJsonObject("countDownConfig");
        c.addProperty("waitBet", 6);
        c.addProperty("settle", 1);
        c.addProperty("race", 2);
        c.addProperty("snapshot", 1);
        c.addProperty("showWin", 2);
    }

    @After
    public void leave() {
        CarDataHub.getInstance().clear();
        CarDataHub.getInstance().setRaceConfig(null);
    }

    /** Opens the race as the room does and waits for a round that takes bets for a while yet. */
    private void open(long uid) throws Exception {
        activity = openGame(uid, TALK, 10);
        int cars = server.state.config.getAsJsonObject("race").getAsJsonArray("cars").size();
        // Waits up to 60 seconds for the race page, a round in state 1 with a countdown of at
        // least 4, and the last car's view ready to take a tap.
        race(60000, () -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_room_toplayout) instanceof CarFragment
                && info() != null && info().state == 1 && info().countDown >= 4 && carView(cars - 1) != null);
    }

    private static RaceInfo info() {
        return CarDataHub.getInstance().getRaceInfo();
    }

    private View carView(int position) {
        page = (CarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_room_toplayout);
        RecyclerView grid = ((CarSimpleSelectLayout) page.requireView().findViewById(R.id.layout_car_simple_select)).getSelectRecyclerView();
        // Null when the row is not laid out, is stale, or the grid still has adapter updates
        // pending.
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        // A holder left from before the list's last change takes no taps until the list is laid out again.
        return holder == null || holder.getAdapterPosition() != position || grid.hasPendingAdapterUpdates() ? null : holder.itemView;
    }

    /** Taps a car in the grid once it is laid out. */
    private void tap(int position) throws InterruptedException {
        race(5000, () -> carView(position) != null);
        carView(position).performClick();
    }

    /**
     * Runs the page's clock with the server's (the real one) until the condition holds. The race's
     * track moves on every turn of the looper, so time is moved on in steps and only the tasks due run.
     */
    private static void race(long millis, BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The deadline is on the wall clock, because the server moves on in real time whatever the
        // looper does.
        long end = System.currentTimeMillis() + millis;
        long last = System.currentTimeMillis();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Gives the server's real clock and its responses time to move on between checks.
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            // Moves the looper's clock by exactly the real time that passed, so the page's
            // countdown keeps pace with the server's.
            ShadowSystemClock.advanceBy(Duration.ofMillis(now - last));
            last = now;
            // Runs only tasks already due, capped at 300 per step, so the track's task that keeps
            // posting itself cannot keep the loop from checking the condition.
            for (int i = 0; i < 300 && !looper.isIdle()
                    && looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); i++) {
                looper.runOneTask();
            }
        }
    }

    private Fragment dialog(FragmentManager fm, String tag) throws InterruptedException {
        race(5000, () -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null);
        return fm.findFragmentByTag(tag);
    }

    @Test
    public void aBetIsDebitedAndTheRaceRunsToItsResult() throws Exception {
        open(10002);
        tap(0);
        // The bet costs 10, taking 20000 to 19990, and the round lists it as the user's only bet.
        race(5000, () -> server.state.user(10002).gold == 19990 && info().userBetList.size() == 1);
        assertEquals(19990, info().balance);

        boolean[] raced = {false};
        FrameLayout track = page.requireView().findViewById(R.id.fl_car_track);
        race(20000, () -> {
            // Remembers whether the track ever held a car, since it may be cleared by the time the
            // result dialog appears.
            raced[0] |= track.getChildCount() > 0 && track.getChildAt(0) instanceof CarLayout;
            return page.getChildFragmentManager().findFragmentByTag(CarResultDialog.TAG) != null;
        });
        assertTrue(raced[0]);
        int winner = info().result.result;
        long paid = server.state.user(10002).gold - 19990;
        // Only a win by car 1, the one tapped at position 0, pays, and it pays 20 on the 10 bet.
        assertEquals(winner == 1 ? 20 : 0, paid);
        Fragment result = dialog(page.getChildFragmentManager(), CarResultDialog.TAG);
        assertEquals(paid > 0 ? "You won 20" : "Sorry, you missed",
                ((TextView) result.requireView().findViewById(R.id.tv_car_result_msg)).getText().toString());
    }

    @Test
    public void aBetWithTooLittleGoldOffersARecharge() throws Exception {
        // User 10004 has no gold, as the assert below confirms.
        open(10004);
        tap(0);
        // Waits for the inner Dialog too, since the message view lives in its window.
        race(5000, () -> findPowerDialog() != null && findPowerDialog().getDialog() != null);
        assertEquals(activity.getString(R.string.not_enough_pay),
                ((TextView) findPowerDialog().getDialog().findViewById(R.id.tv_dialog_content)).getText().toString());
        assertEquals(0, server.state.user(10004).gold);
        // A refused bet takes no gold and leaves nothing in the round's bet list.
        assertTrue(info().userBetList.isEmpty());
    }

    private PTPowerDialog findPowerDialog() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PTPowerDialog) {
                return (PTPowerDialog) f;
            }
        }
        return null;
    }

    @Test
    public void theRankAndRecordsShowTheRound() throws Exception {
        // Only two cars, both at odds 2, replace the config's list, so betting on both guarantees
        // the user holds the winner.
        JsonArray cars = new JsonArray();
        for (int car = 1; car <= 2; car++) {
            JsonObject c = new JsonObject();
            c.addProperty("car", car);
            c.addProperty("odds", 2);
            c.addProperty("name", "Car " + car);
            cars.add(c);
        }
        server.state.config.getAsJsonObject("race").add("cars", cars);
        open(10002);
        for (int i = 0; i < 2; i++) {
            long before = server.state.user(10002).gold;
            tap(i);
            // Waits for each 10 debit before the next tap, so the two bets reach the server one at
            // a time.
            race(3000, () -> server.state.user(10002).gold == before - 10);
        }
        race(30000, () -> page.getChildFragmentManager().findFragmentByTag(CarResultDialog.TAG) != null);
        int winner = info().result.result;

        page.requireView().findViewById(R.id.btn_car_rank).performClick();
        Fragment rank = dialog(page.getChildFragmentManager(), "CarRankDialog");
        RecyclerView rankList = rank.requireView().findViewById(R.id.rcv_car_rank);
        // The top rank list is a RecyclerView placed in the rank adapter's header layout.
        BaseQuickAdapter<?, ?> top = (BaseQuickAdapter<?, ?>) ((RecyclerView) ((BaseQuickAdapter<?, ?>) rankList.getAdapter())
                .getHeaderLayout().getChildAt(0)).getAdapter();
        race(5000, () -> top.getData().size() == 1);
        // The one ranked player is the betting user, 10002.
        assertEquals("Karim", ((CarUserRank) top.getData().get(0)).nickname);

        page.requireView().findViewById(R.id.btn_car_record).performClick();
        Fragment record = dialog(page.getChildFragmentManager(), "CarRecordDialog");
        BaseQuickAdapter<?, ?> records = (BaseQuickAdapter<?, ?>) ((RecyclerView) record.requireView().findViewById(R.id.rcv_car_record)).getAdapter();
        race(5000, () -> records.getData().size() == 1);
        CarRecord played = (CarRecord) records.getData().get(0);
        assertEquals(winner, played.result);
        assertEquals(2, played.userBetList.size());
        // Both cars were bet on, so the round is recorded as a win with both bets.
        assertTrue(played.win);
    }
}
