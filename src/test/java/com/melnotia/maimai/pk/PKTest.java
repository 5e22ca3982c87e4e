/*
 * Drives the PK square end to end against the test server from HomeTestBase. It starts each kind
 * of PK from the square's buttons, fights a PK by taking a seat as a room owner, sends a camp gift
 * with enough and with too little gold, and has seats refused. Helpers open the square through
 * ModuleLauncher, then wait for fragments by tag, because each screen appears asynchronously.
 * PKManager and RoomManager are shared singletons, so every test resets them afterwards.
 */
package com.melnotia.maimai.pk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.components.ModuleLauncher;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.module.main.HomeTestBase;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.pk.net.PKRequests;
import com.melnotia.maimai.pk2.SelectDurationDialog;
import com.melnotia.maimai.utils.roomManager.RoomManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;

/** The PK square, starting each kind of PK, a seat in a PK box, gifts for a camp, and the PK's end. */
@RunWith(RobolectricTestRunner.class)
public class PKTest extends HomeTestBase {

    /**
     * PKManager and RoomManager outlive the test, so the open box, the game info and the room are
     * cleared here; otherwise the next test would start inside this one's PK.
     */
    @After
    public void leaveTheRoom() {
        PKManager.getInstance().closePkingBox();
        PKManager.getInstance().setPkGameInfo(null);
        RoomManager.leaveRoom(AppState.roomId);
    }

    /**
     * Subscribes, keeps the first response, polls up to 5 s for it and returns its data; an error
     * from the request is rethrown as an AssertionError.
     */
    private static <T> T call(Observable<HttpResponse<T>> request) throws InterruptedException {
        AtomicReference<HttpResponse<T>> answer = new AtomicReference<>();
        request.subscribe(answer::set, e -> { throw new AssertionError(e); });
        await(5000, () -> answer.get() != null);
        return answer.get().data;
    }

    /** The square as the Explore page's PK game and the web bridge open it. */
    private static PKSquareActivity square(int tab) {
        // A bare FragmentActivity stands in for the Explore page as the launcher's caller.
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ModuleLauncher.openPkSquare(from, tab);
        // The intent the launcher started for PKSquareActivity is used to build the activity, so
        // the square gets the extras, such as the tab, that the launcher set.
        Intent intent = started(started(), PKSquareActivity.class.getName());
        assertNotNull(intent);
        return Robolectric.buildActivity(PKSquareActivity.class, intent).setup().get();
    }

    /**
     * The home fragment is added after the activity's setup, so this waits until it exists and
     * also has a view.
     */
    private static PKSquareHomeFragment home(PKSquareActivity square) throws InterruptedException {
        await(5000, () -> square.getSupportFragmentManager().findFragmentByTag("PKSquareHomeFragment") != null
                && square.getSupportFragmentManager().findFragmentByTag("PKSquareHomeFragment").getView() != null);
        return (PKSquareHomeFragment) square.getSupportFragmentManager().findFragmentByTag("PKSquareHomeFragment");
    }

    /**
     * Returns null until the box dialog is both added and has a view, which lets awaits poll it.
     */
    private static PKingbox2Dialog box(FragmentActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("PKingbox2Dialog");
        return f instanceof PKingbox2Dialog && f.getView() != null ? (PKingbox2Dialog) f : null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void eachKindOfPkIsStartedWithItsGiftAndDuration() throws Exception {
        logIn(10001);
        PKSquareActivity square = square(0);
        PKSquareHomeFragment home = home(square);
        // Buttons for PK types 1 to 4, in the order the type assertions below expect.
        int[] buttons = {R.id.pk1v1, R.id.pk1v1room, R.id.pkroom, R.id.pkroomonly};
        for (int i = 0; i < 4; i++) {
            home.getView().findViewById(buttons[i]).performClick();
            if (i == 1 || i == 3) {
                // the kinds of the room owner's choice first ask for the duration
                await(3000, () -> home.getChildFragmentManager().findFragmentByTag("SelectDurationDialog") != null);
                SelectDurationDialog duration = (SelectDurationDialog) home.getChildFragmentManager().findFragmentByTag("SelectDurationDialog");
                await(3000, () -> duration.getView() != null);
                duration.getView().findViewById(R.id.select).performClick();
                // The duration picker shows as a popup window; its second child is the 10-minute
                // choice, as the next assertion checks.
                PopupWindow picker = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                ((android.view.ViewGroup) picker.getContentView()).getChildAt(1).performClick();
                assertEquals("10", text(duration.getView(), R.id.duration));
                duration.getView().findViewById(R.id.ok).performClick();
            }
            await(3000, () -> square.getSupportFragmentManager().findFragmentByTag("GiftPickDialog") != null
                    && square.getSupportFragmentManager().findFragmentByTag("GiftPickDialog").getView() != null);
            GiftPickDialog pick = (GiftPickDialog) square.getSupportFragmentManager().findFragmentByTag("GiftPickDialog");
            RecyclerView gifts = pick.getView().findViewById(R.id.pk_gift_list);
            await(5000, () -> texts(gifts).contains("Car"));
            row(gifts, "Car").performClick();
            // Waits for the box to open and for the gift picker to be dismissed, then closes the
            // box so the next button starts with none open.
            await(5000, () -> box(square) != null && pick.getDialog() == null);
            PKManager.getInstance().closePkingBox();
        }
        List<GameInfo> games = call(PKRequests.pklist(1, 100)).pkList;
        assertEquals(4, games.size());
        List<Integer> minutes = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            assertEquals(i + 1, games.get(i).type);
            assertEquals(2, games.get(i).giftId);
            assertTrue(games.get(i).isLaunchPk());
            assertEquals(10001, games.get(i).starter.uid);
            // Totals are stored in seconds; for example 600 s / 60 gives 10.
            minutes.add(games.get(i).gameTotalSeconds / 60);
        }
        // Types 2 and 4 went through the duration dialog and got 10 minutes; types 1 and 3 kept 5.
        assertEquals(List.of(5, 10, 5, 10), minutes);
    }

    /** Karim's PK, opened from the square's list by Amira, who takes a seat as the owner of her room: the PK is fought. */
    private PKingbox2Dialog fight() throws Exception {
        loginAs(10002);
        // User 10002 launches the PK on the server before 10001 logs back in to join it.
        call(PKRequests.launch(4, 1, 0));
        loginAs(10001);
        logIn(10001);
        RoomInfo own = new RoomInfo();
        own.lNo = 20003;
        own.lUid = 10001;
        // lUid matches the logged-in uid, so 10001 enters room 20003 as its owner, which lets it
        // take a seat at once.
        RoomManager.enterRoom(own);

        // the square's list shows the PK waiting for players; a tap opens its box
        PKSquareActivity square = square(1);
        PKSquareHomeFragment home = home(square);
        RecyclerView list = home.getPKSquareFragment().getView().findViewById(R.id.pk_square_list);
        await(5000, () -> texts(list).contains("Karim"));
        row(list, "Karim").performClick();
        await(3000, () -> box(square) != null);
        PKingbox2Dialog box = box(square);
        RecyclerView seats = box.getView().findViewById(R.id.pk_user_container);
        texts(seats);
        // the owner of the room takes the right camp's first seat at once
        seats.getChildAt(0).findViewById(R.id.pking_right_avatar).performClick();
        // The box's game info turns to pking once the seat fills the game.
        await(5000, () -> box.getGameInfo() != null && box.getGameInfo().isPking());
        // bravoCamp is the right-hand camp, so the avatar clicked at row 0 is its seat 0.
        assertEquals(10001, box.getGameInfo().bravoCamp.seats.get(0).uid);
        return box;
    }

    /** Sends the PK gift to the left camp's first player, confirming the question. */
    private static void sendToTheLeft(PKingbox2Dialog box) throws InterruptedException {
        RecyclerView seats = box.getView().findViewById(R.id.pk_user_container);
        texts(seats);
        View send = seats.getChildAt(0).findViewById(R.id.left_send);
        // The left send button is visible only once the PK is on.
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        await(3000, () -> box.getChildFragmentManager().findFragmentByTag("PkSendGiftMessageDialog") != null
                && box.getChildFragmentManager().findFragmentByTag("PkSendGiftMessageDialog").getView() != null);
        box.getChildFragmentManager().findFragmentByTag("PkSendGiftMessageDialog").getView().findViewById(R.id.pk_message_ok).performClick();
    }

    @Test
    public void aSeatInTheBoxThenGiftsForACampAndTheClockEndsIt() throws Exception {
        // A 600 ms PK minute lets the clock run out within the waits below.
        server.state.pkMinuteMs = 600;
        PKingbox2Dialog box = fight();

        // a PK gift for the left camp's player: asked first, paid by the sender, counted for the camp
        sendToTheLeft(box);
        await(5000, () -> "10".equals(text(box.getView(), R.id.gift_left_count)));
        assertEquals("0", text(box.getView(), R.id.gift_right_count));
        // The sender starts with 5000 gold and the gift costs 10, the same 10 that the left count
        // shows.
        assertEquals(5000 - 10, server.state.user(10001).gold);

        // the clock runs down, then the result is pushed
        await(3000, () -> text(box.getView(), R.id.leave_time).matches("\\d+"));
        await(8000, () -> PKManager.getInstance().isCalPkResult());
        await(3000, () -> box.getString(R.string.pk_cal).equals(text(box.getView(), R.id.leave_time)));
        // alphaCamp is the left camp, and its total is the single 10-gold gift.
        assertEquals(10, PKManager.getInstance().getPkGameInfo().alphaCamp.totalPrice);
    }

    @Test
    public void aPkGiftWithTooLittleGoldOffersTheRecharge() throws Exception {
        PKingbox2Dialog box = fight();
        // 5 gold is below the gift's price of 10, so the send is expected to bring up
        // PTPowerDialog with the recharge text.
        server.state.user(10001).gold = 5;
        sendToTheLeft(box);
        FragmentActivity screen = box.requireActivity();
        await(5000, () -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PTPowerDialog && ((PTPowerDialog) f).getDialog() != null));
        PTPowerDialog offer = (PTPowerDialog) screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PTPowerDialog).findFirst().get();
        assertEquals(screen.getString(R.string.insufficient_golds_recharge_now),
                ((TextView) offer.getDialog().findViewById(R.id.tv_dialog_content)).getText().toString());
        // A refused gift changes neither the camp count nor the sender's gold.
        assertEquals("0", text(box.getView(), R.id.gift_left_count));
        assertEquals(5, server.state.user(10001).gold);
    }

    @Test
    public void aUserWithoutASeatIsAskedToTakeOneAndATakenSeatIsRefused() throws Exception {
        loginAs(10002);
        long gameId = call(PKRequests.launch(4, 1, 0)).gameId;
        loginAs(10003);
        // A second player joins as well; the last assertion expects 10003 in bravoCamp seat 0.
        call(PKRequests.accept(gameId, 2, 0));
        loginAs(10001);
        logIn(10001);

        PKSquareActivity square = square(1);
        PKSquareHomeFragment home = home(square);
        RecyclerView list = home.getPKSquareFragment().getView().findViewById(R.id.pk_square_list);
        await(5000, () -> texts(list).contains("Karim"));
        row(list, "Karim").performClick();
        await(3000, () -> box(square) != null);
        PKingbox2Dialog box = box(square);
        RecyclerView seats = box.getView().findViewById(R.id.pk_user_container);
        texts(seats);
        // not in a room: the seat question, then no room seat to take
        seats.getChildAt(1).findViewById(R.id.pking_right_avatar).performClick();
        await(3000, () -> box.getChildFragmentManager().findFragmentByTag("PkMessageDialog") != null
                && box.getChildFragmentManager().findFragmentByTag("PkMessageDialog").getView() != null);
        box.getChildFragmentManager().findFragmentByTag("PkMessageDialog").getView().findViewById(R.id.pk_message_ok).performClick();
        await(3000, () -> box.getChildFragmentManager().findFragmentByTag("PkMessageDialog") == null);
        // After OK, the server still shows bravoCamp seat 1 empty.
        assertNull(call(PKRequests.pklist(1, 100)).pkList.get(0).bravoCamp.seats.get(1));

        // as the owner of a room: a seat someone has is refused
        RoomInfo own = new RoomInfo();
        own.lNo = 20003;
        own.lUid = 10001;
        RoomManager.enterRoom(own);
        // Seat 0 of camp 2 is the one 10003 already holds, and acceptPk is called directly with
        // it.
        PKManager.getInstance().setSeat(0);
        PKManager.getInstance().setCampCode(2);
        List<Integer> codes = new ArrayList<>();
        PKManager.getInstance().acceptPk(square, null, (code, msg) -> codes.add(code));
        await(5000, () -> !codes.isEmpty());
        // Exactly one callback, with code 114, and the seat keeps its holder.
        assertEquals(List.of(114), codes);
        assertEquals(10003, call(PKRequests.pklist(1, 100)).pkList.get(0).bravoCamp.seats.get(0).uid);
    }
}
