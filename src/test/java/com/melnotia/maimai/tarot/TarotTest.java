/*
 * Plays the room's tarot game against the local test server. The panel is opened from a room's
 * game grid; the test user takes seats by tapping cards while another user enters and joins
 * through HTTP, and a game is started. The tests check the panel's state line, the gold charged
 * for a seat and paid out at the end, that a seat needs the room entry first, and that a
 * non-owner's start is refused. TarotManager is a shared instance and is cleared after each test.
 */
package com.melnotia.maimai.tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.net.RoomTestBase;
import com.melnotia.maimai.tarot.bean.TarotInfo;
import com.melnotia.maimai.tarot.dialog.TarotDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The room's tarot from the game grid's entry: seats taken for the entry, a game played to its winner. */
@RunWith(RobolectricTestRunner.class)
public class TarotTest extends RoomTestBase {
    /**
     * Holds the room opened by open() so the activity stays reachable for the rest of the test.
     */
    private VoiceChatActivity room;

    @After
    public void clearTarot() {
        // Clears the shared manager so the next test's panel does not show this test's game.
        TarotManager.getInstance().clear();
    }

    /** The panel as the user opens it in the room. */
    private BaseDialogFragment open(long uid) throws Exception {
        // Opens room TALK for the user and its game from the grid, then takes the tarot panel by
        // its tag once its view exists.
        room = openGame(uid, TALK, 3);
        return shownWithView(room, TarotDialog.TAG);
    }

    private static String state(BaseDialogFragment panel) {
        // The panel's state line, which shows the seat count while joining and the winner at the
        // end.
        return ((TextView) panel.findViewById(R.id.tv_tarot_state)).getText().toString();
    }

    /**
     * Each child of the card layout is one seat, so this taps the seat at that index.
     */
    private static void tapCard(BaseDialogFragment panel, int index) {
        ((ViewGroup) panel.findViewById(R.id.tarot_layout)).getChildAt(index).performClick();
    }

    @Test
    public void aGameIsPlayedRoundByRoundToItsWinner() throws Exception {
        // Shortens each round so the whole game ends within the wait below.
        server.tarot.roundMs = 200;
        BaseDialogFragment panel = open(KARIM);
        // The count shows seats taken out of nine.
        assertEquals("Tap a free card to join (0/9)", state(panel));

        tapCard(panel, 0);
        await(5000, () -> "Tap a free card to join (1/9)".equals(state(panel)));
        // A seat is charged when it is taken: Karim's balance is read as soon as the count rises.
        assertEquals(19900, server.state.user(KARIM).gold);
        // AMIRA enters the room first; the second test shows a seat is refused without that entry.
        as(AMIRA, "/room/effective/enter", "roomId", TALK);
        assertEquals(200, as(AMIRA, "/activity/tarot/join", "roomId", TALK, "seat", 5).get("code").getAsInt());
        await(5000, () -> "Tap a free card to join (2/9)".equals(state(panel)));

        // The start button is tapped on KARIM's panel; the second test shows a non-owner's start
        // is refused by the server.
        panel.findViewById(R.id.btn_tarot_start).performClick();
        // Waiting on the end state, not just on info being present, because info already exists
        // during seating.
        await(5000, () -> TarotManager.getInstance().getInfo() != null
                && TarotManager.getInstance().getInfo().getState() == TarotInfo.STATE_END);
        TarotInfo game = TarotManager.getInstance().getInfo();
        assertNotNull(game.getWinner());
        assertEquals("Winner: " + game.getWinner().getNickname(), state(panel));
        // With two players, the game finishes after one round.
        assertEquals(1, game.getRound());
        long winner = game.getWinner().getUid();
        // The test does not fix the winner, so each balance is checked against the figure for
        // having won or lost.
        assertEquals(winner == KARIM ? 20100 : 19900, server.state.user(KARIM).gold);
        assertEquals(winner == AMIRA ? 5100 : 4900, server.state.user(AMIRA).gold);
    }

    @Test
    public void aSeatIsRefusedWithoutTheEntryAndOnlyTheOwnerStarts() throws Exception {
        BaseDialogFragment panel = open(LAYLA);
        // LAYLA has not entered the room, so her tap on a card is answered with a toast instead of
        // a seat.
        tapCard(panel, 2);
        await(5000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(50, server.state.user(LAYLA).gold);
        // The server lists no players, so the refused tap seated no one.
        assertTrue(as(AMIRA, "/activity/tarot/info", "roomId", TALK).getAsJsonObject("data").getAsJsonArray("players").size() == 0);

        as(AMIRA, "/room/effective/enter", "roomId", TALK);
        as(AMIRA, "/activity/tarot/join", "roomId", TALK, "seat", 1);
        as(KARIM, "/room/effective/enter", "roomId", TALK);
        as(KARIM, "/activity/tarot/join", "roomId", TALK, "seat", 2);
        // With both players seated, AMIRA's start is refused with PERMISSION_DENIED.
        assertEquals(com.dallevex.keke.server.ApiError.PERMISSION_DENIED, as(AMIRA, "/activity/tarot/start", "roomId", TALK).get("code").getAsInt());
    }
}
