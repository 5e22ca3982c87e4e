/*
 * Tests lucky gold in a voice room against the test server. It opens the TALK room and waits for
 * the red-package icon to appear in the activity layout. Packs come from two sources: the game
 * grid's create dialog, and KARIM sending one directly over the API. Dialogs are found by tag once
 * their Dialog exists. RecyclerViews are measured and laid out by hand so that their rows can be
 * clicked.
 */
package com.melnotia.maimai.redpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.maimai.components.RedPackageComponentUtils;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.net.RoomTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Lucky gold in a voice room: the entry the room overlay starts keeps the floating icon; the game
 * grid's entry opens the create dialog; the icon opens the list, where a pack is grabbed and its
 * records shown.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPackageTest extends RoomTestBase {

    private VoiceChatActivity room;

    /**
     * The red-package state is cleared only when a room was opened, and so only when something may
     * be held.
     */
    @After
    public void clearRedPackage() {
        if (room != null) {
            RedPackageComponentUtils.Companion.clearRedPackage();
        }
    }

    /** The room, once its overlay has started the red-package entry. */
    private void enter(long uid) throws Exception {
        logIn(uid);
        room = openRoom(TALK);
        // Entering returns only after the overlay has put its icon in place.
        await(5000, () -> icon() != null);
    }

    private View icon() {
        // The icon is the first child of the room's activity layout.
        return ((ViewGroup) room.findViewById(R.id.layout_room_activity)).getChildAt(0);
    }

    private DialogFragment dialog(String tag) throws Exception {
        // Waits for the fragment and also its Dialog, since the dialog's views exist only after
        // both.
        await(5000, () -> room.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return (DialogFragment) room.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The create dialog the game grid opens, with its amounts and numbers of people loaded. */
    private DialogFragment openCreate() throws Exception {
        openGame(room, 6);
        DialogFragment create = dialog("RedPackageCreateDialog");
        TextView amount = create.requireDialog().findViewById(R.id.tv_redpack_create_amount);
        // "1000" in the amount field shows that the amounts have loaded.
        await(5000, () -> "1000".contentEquals(amount.getText()));
        return create;
    }

    /**
     * KARIM enters TALK, then sends 1000 gold split into 5 packs, expecting code 200; the returned
     * 1 is the packId the callers pass to draw.
     */
    private long karimSends() throws Exception {
        as(KARIM, "/room/effective/enter", "roomId", TALK);
        assertEquals(200, as(KARIM, "/activity/luckyGold/send", "roomId", TALK, "quantity", 5, "amount", 1000)
                .get("code").getAsInt());
        return 1;
    }

    /** The list dialog the icon opens, laid out, and its first pack tapped. */
    private RecyclerView grabFirst() throws Exception {
        DialogFragment list = dialog("RedPackageListDialog");
        RecyclerView packs = list.requireDialog().findViewById(R.id.rcv_redpack_list);
        // The dialog's list is not laid out under Robolectric, so it is measured and laid out by
        // hand; otherwise getChildAt(0) would be null.
        packs.measure(0, 0);
        packs.layout(0, 0, 900, 900);
        packs.getChildAt(0).performClick();
        return packs;
    }

    private <T extends View> T result(int id) throws Exception {
        return dialog("RedPackageResultDialog").requireDialog().findViewById(id);
    }

    @Test
    public void sendingLuckyGoldPaysForItAndTheRoomsIconCountsThePacks() throws Exception {
        enter(AMIRA);
        DialogFragment create = openCreate();
        RecyclerView people = create.requireDialog().findViewById(R.id.rcv_redpack_create_peoplenum);
        people.measure(0, 0);
        people.layout(0, 0, 900, 300);
        // The second people-count row is chosen.
        people.getChildAt(1).performClick();
        create.requireDialog().findViewById(R.id.rl_redpack_create_amount).performClick();
        RecyclerView amounts = (RecyclerView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        amounts.measure(0, 0);
        amounts.layout(0, 0, 600, 400);
        // The second amount row in the popup sets 2000, as asserted next.
        amounts.getChildAt(1).performClick();
        assertEquals("2000", ((TextView) create.requireDialog().findViewById(R.id.tv_redpack_create_amount)).getText().toString());

        create.requireDialog().findViewById(R.id.btn_redpack_create_send).performClick();
        await(5000, () -> !create.isAdded());
        // The sender starts at 5000 gold and pays the chosen 2000, leaving 3000.
        assertEquals(3000, server.state.user(AMIRA).gold);
        assertEquals(10, as(KARIM, "/activity/luckyGold/draw", "roomId", TALK, "packId", 1)
                .getAsJsonObject("data").get("luckyGoldNum").getAsInt());

        await(5000, () -> icon().getVisibility() == View.VISIBLE);
        TextView count = icon().findViewById(R.id.tv_redpackage_num);
        // With only the sender's pack, the count badge stays hidden; KARIM's second pack brings it
        // to "2".
        await(5000, () -> count.getVisibility() == View.GONE);
        karimSends();
        await(5000, () -> count.getVisibility() == View.VISIBLE);
        assertEquals("2", count.getText().toString());
    }

    @Test
    public void tooLittleGoldSendsNothingAndOffersARecharge() throws Exception {
        enter(LAYLA);
        DialogFragment create = openCreate();
        create.requireDialog().findViewById(R.id.btn_redpack_create_send).performClick();
        // LAYLA has 50 gold, below the default 1000, so the recharge dialog is awaited and nothing
        // is sent.
        dialog("PTPowerDialog");

        assertTrue(create.isAdded());
        assertEquals(50, server.state.user(LAYLA).gold);
        assertEquals(0, as(LAYLA, "/activity/luckyGold/list", "roomId", TALK).getAsJsonArray("data").size());
    }

    @Test
    public void aPackIsGrabbedOnceEach() throws Exception {
        enter(AMIRA);
        karimSends();
        await(5000, () -> icon().getVisibility() == View.VISIBLE);
        icon().performClick();
        RecyclerView packs = grabFirst();
        TextView gold = result(R.id.tv_redpackage_result_gold);
        await(5000, () -> gold.getText().length() > 0);

        // 1000 gold split over 5 grabs with at least 1 each means one share lies between 1 and
        // 1000 - 4 = 996.
        long got = server.state.user(AMIRA).gold - 5000;
        assertTrue(got >= 1 && got <= 1000 - 4);
        assertEquals(String.valueOf(got), gold.getText().toString());
        // The record line reads 1 of 5 grabbed.
        assertEquals(room.getString(R.string.redpack_receive_records_x_y, "1", "5"),
                ((TextView) result(R.id.tv_redpack_result_record)).getText().toString());
        // The icon goes once the only pack in the room has been grabbed.
        await(5000, () -> icon().getVisibility() == View.GONE);

        // A second tap on the same pack leaves the gold as it was and marks the row as already
        // got.
        packs.getChildAt(0).performClick();
        await(5000, () -> server.state.user(AMIRA).gold == 5000 + got && packs.getChildAt(0) != null);
        packs.measure(0, 0);
        packs.layout(0, 0, 900, 900);
        assertEquals(room.getString(R.string.redpack_got),
                ((TextView) packs.getChildAt(0).findViewById(R.id.tv_redpack_item_status)).getText().toString());
        // A direct draw by the same user returns the amount it first got rather than a new share.
        assertEquals(String.valueOf(got), as(AMIRA, "/activity/luckyGold/draw", "roomId", TALK, "packId", 1)
                .getAsJsonObject("data").get("drawAmount").getAsString());
        assertEquals(5000 + got, server.state.user(AMIRA).gold);
    }

    @Test
    public void anEmptyPackSaysSoAndShowsWhoGrabbedIt() throws Exception {
        enter(AMIRA);
        long packId = karimSends();
        await(5000, () -> icon().getVisibility() == View.VISIBLE);
        long shares = 0;
        for (int i = 0; i < 5; i++) {
            // Five users made from phone numbers each draw once; their gold totals 1000 only if
            // each starts at zero.
            long uid = server.state.userByPhoneOrNew("5550" + i).uid;
            as(uid, "/activity/luckyGold/draw", "roomId", TALK, "packId", packId);
            shares += server.state.user(uid).gold;
        }
        assertEquals(1000, shares);

        icon().performClick();
        grabFirst();
        TextView status = result(R.id.tv_redpackage_result_status);
        await(5000, () -> status.getVisibility() == View.VISIBLE);

        assertEquals(room.getString(R.string.redpack_have_been_issued), status.getText().toString());
        assertEquals(View.GONE, result(R.id.ll_redpackage_result_gold).getVisibility());
        RecyclerView records = dialog("RedPackageResultDialog").requireDialog().findViewById(R.id.rcv_redpack_result);
        assertNotNull(records.getAdapter());
        assertEquals(5, records.getAdapter().getItemCount());
        // A pack that has run out shows its five records and leaves the grabber's gold at 5000.
        assertEquals(5000, server.state.user(AMIRA).gold);
    }
}
