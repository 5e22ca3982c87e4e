/*
 * Robolectric tests of the lucky wheel dialog in the voice room TALK. One user works the dialog's
 * buttons while others act on the server directly through `as`, and the server's pushes and
 * answers update RouletteMaster's current game and the dialog's texts. Gold is checked in
 * server.state with an entry of 50: Karim starts at 20000 and Amira at 5000, so the pair always
 * holds 25000 before any entry is paid.
 */
package com.melnotia.maimai.roulette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;


import com.google.gson.JsonObject;
import com.melnotia.maimai.roulette.dialog.RouletteDialog;
import com.melnotia.maimai.roulette.master.RouletteMaster;
import android.widget.TextView;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.net.RoomTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;



/** The lucky wheel in a voice room, opened from the room's game grid: create, join, spin, cancel. */
@RunWith(RobolectricTestRunner.class)
public class RouletteTest extends RoomTestBase {

    /**
     * Set by openGame; dialog(), text and tap all look up the wheel through it, so every test
     * opens the game before using them.
     */
    private VoiceChatActivity room;

    /** The wheel as the user opens it in the room. */
    private void openGame(long uid) throws Exception {
        // Opens room TALK as uid and picks the game from the room's grid; the wheel's view must
        // exist before text and tap can read it.
        room = openGame(uid, TALK, 4);
        shownWithView(room, "RouletteDialog");
    }

    private RouletteDialog dialog() {
        return (RouletteDialog) room.getSupportFragmentManager().findFragmentByTag("RouletteDialog");
    }

    private String text(int id) {
        // Throws on null if the dialog or its view is not there.
        return ((TextView) dialog().getView().findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        dialog().getView().findViewById(id).performClick();
    }

    /** The owner creates a wheel (taking part) and another user joins it. */
    private void createAndJoin() throws Exception {
        openGame(KARIM);
        assertEquals("No lucky wheel yet", text(R.id.tv_roulette_state));
        tap(R.id.btn_roulette_create);
        // the create's answer, shown: the wheel the server opened in this room
        await(5000, () -> "Entry 50, 1 players".equals(text(R.id.tv_roulette_state)));
        // The server's current wheel for the room must have the same id that RouletteMaster holds,
        // showing that the client took its game from the create's answer.
        JsonObject wheel = as(KARIM, "/activity/game/luckwheel/get", "roomId", TALK).getAsJsonObject("data").getAsJsonObject("game");
        assertEquals(wheel.get("gameId").getAsLong(), RouletteMaster.getInstance().getGame().gameId);
        // The creator takes part, so Karim's 20000 drops by the 50 entry to 19950.
        assertEquals(19950, server.state.user(KARIM).gold);
        // Amira enters the room on the server before applying.
        as(AMIRA, "/room/effective/enter", "roomId", TALK);
        JsonObject applied = as(AMIRA, "/activity/game/luckwheel/apply", "gameId", RouletteMaster.getInstance().getGame().gameId);
        // The response body is the assertion message, so a refusal shows the server's reason.
        assertEquals(applied.toString(), 200, applied.get("code").getAsInt());
        await(5000, () -> "Entry 50, 2 players".equals(text(R.id.tv_roulette_state)));
        assertEquals("Karim, Amira", text(R.id.tv_roulette_players));
        // Amira's 5000 less the 50 entry.
        assertEquals(4950, server.state.user(AMIRA).gold);
    }

    @Test
    public void theOwnersSpinPaysEveryEntryToThePlayerTheWheelStopsAt() throws Exception {
        createAndJoin();
        tap(R.id.btn_roulette_start);
        await(5000, () -> !text(R.id.tv_roulette_result).isEmpty());
        // The server picks the winner and the client reads it back, so the expectations below
        // branch on it: two entries of 50 pay 100 to the winner.
        long winner = RouletteMaster.getInstance().getGame().winner;
        assertEquals("The wheel stopped at " + server.state.user(winner).nick + ": +100", text(R.id.tv_roulette_result));
        // If Karim wins, 19950 + 100 = 20050; otherwise he stays at 19950 and Amira goes from 4950
        // to 5050.
        assertEquals(winner == KARIM ? 20050 : 19950, server.state.user(KARIM).gold);
        // Either way, 19950 + 4950 + 100 = 25000.
        assertEquals(25000, server.state.user(KARIM).gold + server.state.user(AMIRA).gold);
        // 0 is View.VISIBLE: after the spin the create button shows again.
        assertEquals(0, dialog().getView().findViewById(R.id.btn_roulette_create).getVisibility());
    }

    @Test
    public void theOwnersCancelReturnsTheEntries() throws Exception {
        createAndJoin();
        tap(R.id.btn_roulette_cancel);
        // Cancelling clears the client's game and returns both entries: back to 20000 and 5000.
        await(5000, () -> RouletteMaster.getInstance().getGame() == null && "No lucky wheel yet".equals(text(R.id.tv_roulette_state)));
        assertEquals(20000, server.state.user(KARIM).gold);
        assertEquals(5000, server.state.user(AMIRA).gold);
    }

    @Test
    public void aWheelOpenedInTheRoomTurnsTheGameIcon() throws Exception {
        openGame(AMIRA);
        // frames held, so the turn stays on the icon
        ShadowChoreographer.setPaused(true);
        as(KARIM, "/room/effective/enter", "roomId", TALK);
        // Karim creates the wheel through the server while Amira is in the room, so only the
        // room's push can start the icon's animation.
        as(KARIM, "/activity/game/luckwheel/create", "consumeType", 1, "consumeAmount", 50);
        View icon = room.findViewById(R.id.iv_room_bottom_game);
        await(5000, () -> icon.getAnimation() != null);
    }

    @Test
    public void joiningWithTooLittleGoldIsRefused() throws Exception {
        as(KARIM, "/room/effective/enter", "roomId", TALK);
        JsonObject wheel = as(KARIM, "/activity/game/luckwheel/create", "consumeType", 1, "consumeAmount", 1000);
        // 10003 gets 50 gold, below the 1000 entry of the wheel Karim just created.
        server.state.user(10003).gold = 50;
        openGame(10003);
        tap(R.id.btn_roulette_join);
        await(5000, () -> "Not enough gold".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // A refused join takes no gold, and the join button stays visible (0 is View.VISIBLE).
        assertEquals(50, server.state.user(10003).gold);
        assertEquals(0, dialog().getView().findViewById(R.id.btn_roulette_join).getVisibility());
    }
}
