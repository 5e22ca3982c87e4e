/*
 * Opens the room's lucky box against the test base's server, in three ways. The first test taps
 * the room's box button. The second taps the button again in a room entered anew after the box
 * page was left open. The third opens a box on the server and starts the page straight through the
 * component bus. Each test logs a user in and opens a room. The box module is cleared after each
 * test, while the second test relies on the page left open within one test.
 */
package com.melnotia.maimai.luckybox;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.maimai.components.ModuleLauncher;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.net.RoomTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The room's lucky box, opened through the component bus as the room's box button does. */
@RunWith(RobolectricTestRunner.class)
public class LuckyBoxTest extends RoomTestBase {

    @After
    public void clearBox() {
        ModuleLauncher.clearLuckyBox();
    }

    @Test
    public void theGamesRoomsBoxButtonOpensItsBox() throws Exception {
        logIn(KARIM);
        VoiceChatActivity room = openRoom(20003);
        View button = room.findViewById(R.id.btn_room_luckybox);
        // The tap waits for the button to show, since a tap on a hidden button is not what the
        // room's user makes.
        await(5000, () -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        await(5000, () -> room.findViewById(R.id.rcv_luckybox) != null);
        // The box page lists six slots.
        assertEquals(6, ((RecyclerView) room.findViewById(R.id.rcv_luckybox)).getAdapter().getItemCount());
    }

    @Test
    public void theBoxPageLeftOpenOnExitShowsOnTheFirstTapInTheRoomEnteredAgain() throws Exception {
        logIn(LAYLA);
        VoiceChatActivity room = openRoom(20003);
        await(5000, () -> room.findViewById(R.id.btn_room_luckybox).getVisibility() == View.VISIBLE);
        room.findViewById(R.id.btn_room_luckybox).performClick();
        await(5000, () -> room.findViewById(R.id.rcv_luckybox) != null);
        // Exits the room with the box page still open, then runs the first activity's controller
        // through to destroyed.
        room.findViewById(R.id.tv_room_exit).performClick();
        controllers.get(0).pause().stop().destroy();

        // The same room, entered again: one tap on its button must bring the box page back.
        VoiceChatActivity again = openRoom(20003);
        View button = again.findViewById(R.id.btn_room_luckybox);
        await(5000, () -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        await(5000, () -> again.findViewById(R.id.rcv_luckybox) != null);
    }

    @Test
    public void aSlotOfTheRoomsBoxIsClaimedOnce() throws Exception {
        logIn(AMIRA);
        VoiceChatActivity room = openRoom(TALK);
        // Karim opens a box in the talk room; its occur id is kept for the claim query at the end.
        long occurId = server.luckyBox.boxOpened(TALK, KARIM);
        // Started through the bus with no button tap, then toggled to show.
        ModuleLauncher.initLuckyBox(room, true);
        ModuleLauncher.toggleLuckyBox();
        await(5000, () -> room.findViewById(R.id.rcv_luckybox) != null);
        RecyclerView slots = room.findViewById(R.id.rcv_luckybox);
        // Measured and laid out by hand so the recycler creates the children that getChildAt
        // reads.
        slots.measure(0, 0);
        slots.layout(0, 0, 900, 900);
        assertEquals(6, slots.getAdapter().getItemCount());

        slots.getChildAt(0).findViewById(R.id.tv_item_luckybox_btn).performClick();
        await(5000, () -> ShadowToast.getTextOfLatestToast() != null);

        // The prize is read back as the gold gained over Amira's 5000, so the toast is checked
        // whatever amount the server picks, e.g. 120 won must show Gold x120.
        long won = server.state.user(AMIRA).gold - 5000;
        assertEquals("Gold x" + won, ShadowToast.getTextOfLatestToast());
        // Laid out again so the first slot shows its state after the claim.
        slots.measure(0, 0);
        slots.layout(0, 0, 900, 900);
        TextView claimed = slots.getChildAt(0).findViewById(R.id.tv_item_luckybox_btn);
        assertEquals(room.getString(R.string.luckybox_received), claimed.getText().toString());
        // With a slot claimed, the second slot's button is hidden.
        assertEquals(View.INVISIBLE, slots.getChildAt(1).findViewById(R.id.tv_item_luckybox_btn).getVisibility());
        // A second claim query on position 1 of the same box is refused with already claimed.
        assertEquals("already claimed", as(AMIRA, "/wallet/luckyBox/reward/query", "roomId", TALK, "occurId", occurId, "pos", 1)
                .get("message").getAsString());
    }
}
