/*
 * Plays ludo in the talk room against the test base's server. Other users act through direct
 * server calls (as), and one user acts through the board's page. open sets the server's step time
 * to 0, opens the game from the grid and waits for the manager's info to carry a game id and the
 * user's balance. board(), info() and the seat and kick helpers read that shared state. After each
 * test, clearLudo clears the ludo module.
 */
package com.melnotia.maimai.ludo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.maimai.components.LudoComponentUtils;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.ludo.bean.LudoInfo;
import com.melnotia.maimai.ludo.floatview.LudoFloatView;
import com.melnotia.maimai.ludo.square.LudoSquareActivity;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.net.RoomTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** Ludo in a voice room, opened from the room's game grid: a table, its seats, a game, the float, the square. */
@RunWith(RobolectricTestRunner.class)
public class LudoTest extends RoomTestBase {
    /**
     * Set by open; board() and powerDialog() read its fragment manager.
     */
    private VoiceChatActivity room;

    @After
    public void clearLudo() {
        LudoComponentUtils.Companion.clearLudo();
    }

    /** Enters the room as the user and opens the board from its grid. */
    private View open(long uid) throws Exception {
        server.ludo.stepMillis = 0;
        room = openGame(uid, TALK, 15);
        // the table as the open's (or create's) answer gives it, with the user's balance: the create's push to the room
        // comes first and has none, and an answer that came after a later push would set the table back
        await(5000, () -> board() != null && board().getView() != null && info() != null && info().gameId > 0
                && info().balance == server.state.user(uid).gold);
        return board().getView();
    }

    /**
     * The board is the fragment in the room's top layout; null after minimising or exit.
     */
    private Fragment board() {
        return room.getSupportFragmentManager().findFragmentById(com.dallevex.keke.R.id.fl_room_toplayout);
    }

    /**
     * Called anew in each poll, since the info the manager holds changes with its answers and
     * pushes.
     */
    private static LudoInfo info() {
        return LudoManager.Companion.getInstance().getInfo();
    }

    /** Another user takes the camp of the room's table. */
    private void join(long uid, int camp) throws Exception {
        // The user enters the room on the server before joining.
        as(uid, "/room/effective/enter", "roomId", TALK);
        // A join takes the entry from the user's gold, e.g. Karim's 20000 becomes 19900 at a 100
        // table.
        assertEquals(200, as(uid, "/activity/game/ludo/join", "roomId", TALK, "camp", camp).get("code").getAsInt());
    }

    /** Taps the seat of the camp. */
    private static void seat(View page, int camp) {
        // Measured and laid out so the seats exist as children; camp 1 is the first child, hence
        // camp - 1.
        RecyclerView seats = page.findViewById(R.id.rcv_seat);
        seats.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        seats.layout(0, 0, 1080, 200);
        seats.getChildAt(camp - 1).performClick();
    }

    private PTPowerDialog powerDialog() {
        Fragment f = room.getSupportFragmentManager().findFragmentByTag("PTPowerDialog");
        // Found only by tag, and only while its dialog is shown; otherwise null, so the waits can
        // poll on it.
        return f instanceof PTPowerDialog && ((PTPowerDialog) f).getDialog() != null ? (PTPowerDialog) f : null;
    }

    @Test
    public void aTableIsOpenedJoinedStartedAndPlayedToItsResult() throws Exception {
        View page = open(AMIRA);
        // The opener is the starter, and the 100 entry is taken: 5000 becomes 4900.
        assertEquals(AMIRA, info().starterUid);
        assertEquals(4900, server.state.user(AMIRA).gold);

        join(KARIM, 2);
        await(5000, () -> info().playerMap.size() == 2);
        assertEquals(19900, server.state.user(KARIM).gold);
        // Every die shows 6.
        server.ludo.dice = () -> 6;
        page.findViewById(R.id.btn_start).performClick();

        // Up to 20 s for the whole game to be played.
        await(20000, () -> info().state == 4);
        // The winner takes both entries: 4900 + 200 = 5100, while Karim's 19900 stays, his 100
        // lost.
        assertEquals(5100, server.state.user(AMIRA).gold);
        assertEquals(19900, server.state.user(KARIM).gold);
        assertEquals(View.GONE, page.findViewById(R.id.fl_ludo_join).getVisibility());
        // One line per place, with each player's net gain or loss.
        assertEquals("#1 Amira +100\n#2 Karim -100", ((TextView) page.findViewById(R.id.tv_ludo_board)).getText().toString());
    }

    @Test
    public void theStarterKicksAPlayerWhoGetsTheEntryBack() throws Exception {
        View page = open(AMIRA);
        join(KARIM, 2);
        await(5000, () -> info().playerMap.size() == 2);

        kickFromMenu(page, 2);
        await(5000, () -> info().playerMap.size() == 1);
        // Karim's entry comes back: 19900 + 100 = 20000.
        assertEquals(20000, server.state.user(KARIM).gold);
    }

    /** Taps the camp's seat until its menu shows, then the menu's kick. */
    private void kickFromMenu(View page, int camp) throws Exception {
        FragmentManager fm = room.getSupportFragmentManager();
        // a tap while the seat list is still being rebound is dropped, so the seat is tapped until the menu shows
        await(5000, () -> {
            // Tapped only while no menu is there, so an open menu isn't tapped again.
            if (fm.findFragmentByTag("CircleDialog") == null) {
                seat(page, camp);
            }
            return fm.findFragmentByTag("CircleDialog") != null && ((DialogFragment) fm.findFragmentByTag("CircleDialog")).getView() != null;
        });
        // The menu's root holds one text view per line; the line with the kick text is clicked.
        ViewGroup lines = (ViewGroup) ((DialogFragment) fm.findFragmentByTag("CircleDialog")).getView();
        for (int i = 0; i < lines.getChildCount(); i++) {
            View line = lines.getChildAt(i);
            // contentEquals compares the string with the CharSequence that getText returns.
            if (line instanceof TextView && room.getString(R.string.ludo_kick_out).contentEquals(((TextView) line).getText())) {
                line.performClick();
            }
        }
    }

    @Test
    public void aPlayerInTheRoomGetsTheKickMenuAndTheServerKeepsTheKickToTheStarter() throws Exception {
        // Karim creates a 100 table, and Layla joins camp 2 with exactly 100 gold, which falls to
        // 0.
        as(KARIM, "/room/effective/enter", "roomId", TALK);
        as(KARIM, "/activity/game/ludo/create", "roomId", TALK, "amount", 100);
        server.state.user(LAYLA).gold = 100;
        join(LAYLA, 2);
        // Set before open, so it holds when Amira takes her seat.
        LudoManager.Companion.getInstance().markNoRemind();
        View page = open(AMIRA);
        // Amira takes camp 3 and so is in the game, not its starter.
        seat(page, 3);
        await(5000, () -> info().isInGameWithMe());

        // Amira gets the kick menu and taps kick on Layla's camp.
        kickFromMenu(page, 2);
        // The sleep lets any kick request reach the server before the checks.
        Thread.sleep(300);
        await(5000, () -> room.getSupportFragmentManager().findFragmentByTag("CircleDialog") == null);
        // Three players still, and Layla's gold still 0: the server refused the kick from someone
        // other than Karim.
        assertEquals(3, info().playerMap.size());
        assertEquals(0, server.state.user(LAYLA).gold);
    }

    @Test
    public void aPlayerMinimisesTheBoardToTheFloatComesBackAndExitsWithTheEntry() throws Exception {
        as(AMIRA, "/room/effective/enter", "roomId", TALK);
        // Amira's table is 500; Karim's seat takes it: 20000 becomes 19500.
        as(AMIRA, "/activity/game/ludo/create", "roomId", TALK, "amount", 500);
        LudoManager.Companion.getInstance().markNoRemind();
        View page = open(KARIM);
        seat(page, 3);
        await(5000, () -> info().isInGameWithMe());
        assertEquals(19500, server.state.user(KARIM).gold);

        // The minimise button takes the board away and puts up the float.
        page.findViewById(R.id.title_small_btn).performClick();
        await(5000, () -> board() == null && LudoFloatView.Companion.getInstance().getView() != null);
        // A tap on the float brings the board back and removes the float.
        tap(LudoFloatView.Companion.getInstance().getView());
        await(5000, () -> board() != null && board().getView() != null);
        assertNull(LudoFloatView.Companion.getInstance().getView());

        // Closing while seated asks first, with the text about gold returned.
        board().getView().findViewById(R.id.title_close_btn).performClick();
        await(5000, () -> powerDialog() != null);
        assertEquals(room.getString(R.string.ludo_exit_game_gold_return),
                ((TextView) powerDialog().getDialog().findViewById(com.dallevex.keke.R.id.tv_dialog_content)).getText().toString());
        powerDialog().getDialog().findViewById(com.dallevex.keke.R.id.btn_dialog_ok).performClick();
        // the float goes too, whether the exit's answer or the push that Karim left comes first
        await(5000, () -> server.state.user(KARIM).gold == 20000 && board() == null
                && LudoFloatView.Companion.getInstance().getView() == null);
    }

    @Test
    public void aJoinBeyondTheBalanceOffersARecharge() throws Exception {
        as(AMIRA, "/room/effective/enter", "roomId", TALK);
        // Layla's 50 gold can't pay the 100 entry, so her seat tap is refused with the recharge
        // dialog.
        as(AMIRA, "/activity/game/ludo/create", "roomId", TALK, "amount", 100);
        LudoManager.Companion.getInstance().markNoRemind();
        View page = open(LAYLA);
        seat(page, 2);
        await(5000, () -> powerDialog() != null);
        assertEquals(room.getString(R.string.not_enough_pay),
                ((TextView) powerDialog().getDialog().findViewById(com.dallevex.keke.R.id.tv_dialog_content)).getText().toString());
        assertEquals(50, server.state.user(LAYLA).gold);
        // She is not seated.
        assertTrue(!info().isInGameWithMe());
    }

    @Test
    public void theSquareListsTheRoomsTablesAndEntersOne() throws Exception {
        as(AMIRA, "/room/effective/enter", "roomId", TALK);
        as(AMIRA, "/activity/game/ludo/create", "roomId", TALK, "amount", 100);
        logIn(KARIM);
        // The square is opened from a plain FragmentActivity; the intent it starts is read from
        // its shadow and used to build the square.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LudoComponentUtils.Companion.openSquare(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        LudoSquareActivity square = Robolectric.buildActivity(LudoSquareActivity.class, intent).setup().get();
        RecyclerView list = square.findViewById(R.id.recycle_view);
        // The talk room's one table.
        await(5000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Measured and laid out so the first row exists as a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        assertEquals("Evening talk", ((TextView) row.findViewById(R.id.roomName)).getText().toString());
        assertEquals(square.getString(R.string.ludojoin), ((TextView) row.findViewById(R.id.button)).getText().toString());
        row.findViewById(R.id.button).performClick();
        // Joining from the square starts the voice room.
        assertEquals(VoiceChatActivity.class.getName(), shadowOf(square).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLateReplyForTheTabLeftBehindLeavesTheShownTab() throws Exception {
        as(AMIRA, "/room/effective/enter", "roomId", TALK);
        as(AMIRA, "/activity/game/ludo/create", "roomId", TALK, "amount", 100);
        logIn(KARIM);
        // Calls wait until the test runs them, so the ranking's reply comes after the hot list's.
        List<Runnable> calls = new CopyOnWriteArrayList<>();
        // Each io task is added to calls instead of run, so the test sets the order of the
        // replies.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(calls::add));
        LudoSquareActivity square;
        try {
            // Opened on tab 1; its calls, the ranking's, are held and kept aside below.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), LudoSquareActivity.class).putExtra("tab", 1);
            square = Robolectric.buildActivity(LudoSquareActivity.class, intent).setup().get();
            List<Runnable> ranking = new ArrayList<>(calls);
            calls.clear();
            // Tapping tab_1 queues the hot list's calls, which run before the held ranking calls.
            square.findViewById(R.id.tab_1).performClick();
            calls.forEach(Runnable::run);
            ranking.forEach(Runnable::run);
        } finally {
            // Reset in finally, so later tests get the normal io scheduler even if building the
            // square fails.
            RxJavaPlugins.reset();
        }
        // Main-looper work queued by the run calls is run here, in the order it was posted.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = square.findViewById(R.id.recycle_view);
        // The hot list stays shown with its one table, although the ranking's reply came last.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
