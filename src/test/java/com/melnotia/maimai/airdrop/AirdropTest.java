/*
 * Drives airdrops in a voice room through RoomTestBase, which supplies logIn, openRoom, openGame,
 * as, tap and the server's state. Most tests enter the room, open the airdrop dialog from game
 * cell 16 and send or claim an airdrop. They then check gold on the server and the floating icon.
 * The entered flag makes @After reset the AirdropManager singleton only after a room was entered,
 * so its state cannot leak into the next test.
 */
package com.melnotia.maimai.airdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.maimai.airdrop.ui.AirdropDetailsActivity;
import com.melnotia.maimai.airdrop.ui.AirdropDialog;
import com.melnotia.maimai.airdrop.ui.AirdropFloatingManager;
import com.melnotia.maimai.airdrop.utils.AirdropManager;
import com.melnotia.maimai.floatingview.FloatingMagnetView;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.net.RoomTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Airdrops in a voice room: sent from the game grid's dialog, floating for the room, claimed, detailed. */
@RunWith(RobolectricTestRunner.class)
public class AirdropTest extends RoomTestBase {

    /**
     * Set by enter; the last test uses only server calls, so no reset runs after it.
     */
    private boolean entered;

    @After
    public void clearAirdrop() {
        if (entered) {
            // Clears the singleton's record and floating state left by the room.
            AirdropManager.getInstance().reset(true);
        }
    }

    /** The room as the room overlay leaves it once its config is in. */
    private VoiceChatActivity enter(long uid) throws Exception {
        logIn(uid);
        VoiceChatActivity room = openRoom(TALK);
        entered = true;
        // AirdropManager must be registered on EventBus before any drop push arrives, or that push
        // would be missed.
        await(5000, () -> org.greenrobot.eventbus.EventBus.getDefault().isRegistered(AirdropManager.getInstance()));
        return room;
    }

    /** The dialog the game grid opens, with its config loaded. */
    private AirdropDialog openDialog(VoiceChatActivity room) throws Exception {
        openGame(room, 16);
        // openGame just showed the dialog, so it is the latest one.
        AirdropDialog dialog = (AirdropDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView luxury = dialog.findViewById(R.id.luxury_airdrop_tv_name);
        // The name appears only once the config has loaded; reading prices earlier would see empty
        // fields.
        await(5000, () -> "Luxury airdrop".contentEquals(luxury.getText()));
        return dialog;
    }

    @Test
    public void sendingAnAirdropPaysForItAndDropsItIntoTheRoom() throws Exception {
        VoiceChatActivity room = enter(AMIRA);
        AirdropDialog dialog = openDialog(room);
        // The luxury airdrop is priced at 1000 gold.
        assertEquals("1000", ((TextView) dialog.findViewById(R.id.luxury_airdrop_tv_gold)).getText().toString());

        dialog.findViewById(R.id.air_drop_send).performClick();
        // A second tap before the reply sends nothing.
        dialog.findViewById(R.id.air_drop_send).performClick();
        // The drop's push and the send's reply arrive in either order.
        await(5000, () -> AirdropFloatingManager.getInstance().getView() != null && !dialog.isShowing());

        // 4000 is one 1000 debit from 5000, so the second tap was not charged.
        assertEquals(4000, server.state.user(AMIRA).gold);
        FloatingMagnetView icon = AirdropFloatingManager.getInstance().getView();
        // The icon is attached to the room's content view, not to the dialog.
        assertSame(room.findViewById(android.R.id.content), icon.getParent());
        assertEquals(room.getString(R.string.air_drop_rec),
                ((TextView) icon.findViewById(R.id.air_drop_status_tv)).getText().toString());
    }

    @Test
    public void aRefreshedAirdropStaysChosenAfterTheOtherTypeIsPicked() throws Exception {
        VoiceChatActivity room = enter(AMIRA);
        AirdropDialog dialog = openDialog(room);
        TextView gold = dialog.findViewById(R.id.luxury_airdrop_tv_gold);

        // Refreshing raises the luxury price from 1000 to 2000.
        dialog.findViewById(R.id.air_type_refresh).performClick();
        await(5000, () -> "2000".contentEquals(gold.getText()));
        // Picking super and then luxury again must keep the refreshed price.
        dialog.findViewById(R.id.super_airdrop_layout).performClick();
        dialog.findViewById(R.id.luxury_airdrop_layout).performClick();
        dialog.findViewById(R.id.air_drop_send).performClick();
        await(5000, () -> !dialog.isShowing());

        // 5000 - 2000 = 3000 shows the refreshed 2000 was charged.
        assertEquals(3000, server.state.user(AMIRA).gold);
    }

    @Test
    public void tooLittleGoldSendsNothing() throws Exception {
        VoiceChatActivity room = enter(LAYLA);
        AirdropDialog dialog = openDialog(room);

        // LAYLA has 50 gold, below the 1000 price.
        dialog.findViewById(R.id.air_drop_send).performClick();
        await(5000, () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(room.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        // On failure the dialog stays open, no gold is taken and no icon appears.
        assertTrue(dialog.isShowing());
        assertEquals(50, server.state.user(LAYLA).gold);
        assertNull(AirdropFloatingManager.getInstance().getView());
    }

    @Test
    public void anotherUsersAirdropIsClaimedOnceAndDetailed() throws Exception {
        VoiceChatActivity room = enter(AMIRA);
        // KARIM acts only through server calls, so his drop reaches the app only as a push.
        as(KARIM, "/room/effective/enter", "roomId", TALK);
        assertEquals(200, as(KARIM, "/room/airdrop/send", "configId", 1, "roomId", TALK, "waitLevel", 1).get("code").getAsInt());
        await(5000, () -> AirdropFloatingManager.getInstance().getView() != null);
        // Saved before claiming, because claiming resets the record id to -1.
        long recordId = AirdropManager.getInstance().getRecordId();

        tap(AirdropFloatingManager.getInstance().getView());
        await(5000, () -> room.getSupportFragmentManager().findFragmentByTag("AirDropDetailsDialog") != null);
        DialogFragment details = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("AirDropDetailsDialog");
        // Tapping the status claims the drop, after which the icon is removed.
        details.requireDialog().findViewById(R.id.tv_status).performClick();
        await(5000, () -> AirdropFloatingManager.getInstance().getView() == null);

        assertEquals(-1, AirdropManager.getInstance().getRecordId());
        // A second draw by the same user returns 400, so each user claims once.
        assertEquals(400, as(AMIRA, "/room/airdrop/draw", "recordId", recordId).get("code").getAsInt());

        AirdropDetailsActivity page = Robolectric.buildActivity(AirdropDetailsActivity.class,
                AirdropDetailsActivity.newIntent(room, recordId)).setup().get();
        RecyclerView list = page.findViewById(R.id.airdrop_rv);
        await(5000, () -> list.getAdapter() != null);
        // 21 gifts worth 1000 gold with one claimed, by Amira.
        assertEquals("21 gifts worth 1000 gold: 1 of 21 claimed",
                ((TextView) page.findViewById(R.id.tv_airdrop_rec_content)).getText().toString());
        // Measuring and laying out make the RecyclerView create its rows; without this,
        // getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Amira", ((TextView) ((ViewGroup) list.getChildAt(0)).findViewById(R.id.tv_receive_name)).getText().toString());
    }

    @Test
    public void anAirdropIsDrawnUntilEmptyAndNotBeforeItsWait() throws Exception {
        // Four users enter through the API alone, with no activity.
        for (long uid : new long[]{AMIRA, KARIM, LAYLA, 10004}) {
            as(uid, "/room/effective/enter", "roomId", TALK);
        }
        // The configId 3 drop holds three shares, so the fourth draw finds it empty.
        assertEquals(200, as(KARIM, "/room/airdrop/send", "configId", 3, "roomId", TALK, "waitLevel", 1).get("code").getAsInt());
        for (long uid : new long[]{AMIRA, KARIM, LAYLA}) {
            assertEquals(200, as(uid, "/room/airdrop/draw", "recordId", 1).get("code").getAsInt());
        }
        assertEquals("the airdrop is empty", as(10004, "/room/airdrop/draw", "recordId", 1).get("message").getAsString());

        assertEquals(200, as(KARIM, "/room/airdrop/send", "configId", 1, "roomId", TALK, "waitLevel", 2).get("code").getAsInt());
        // A drop sent with waitLevel 2 cannot be drawn yet.
        assertEquals("not ready yet", as(AMIRA, "/room/airdrop/draw", "recordId", 2).get("message").getAsString());
        // Two sends by KARIM: 12000 for configId 3 and 1000 for configId 1, taken from 20000.
        assertEquals(20000 - 12000 - 1000, server.state.user(KARIM).gold);
    }
}
