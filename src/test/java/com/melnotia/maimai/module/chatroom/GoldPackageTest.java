/*
 * Tests buying the golden package from a voice room's bottom icon against the local test server.
 * Before each test, the server config is set to offer config type 2 by listing the entries of key
 * "1" under key "2" too, the buy-confirmation skip flag is cleared, and the cached package is
 * dropped so the room fetches it again. open waits for the icon, taps it and waits for the
 * dialog's two-row list. buyFirst then lays that list out and taps the first row's buy view.
 * Layla, who has 50 gold, confirms and is refused, while Amira, who has 5000 gold and skips
 * confirmation, buys the package.
 */
package com.melnotia.maimai.module.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.google.gson.JsonObject;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.module.chatroom.dialog.GoldPackageDialog;
import com.melnotia.maimai.net.RoomTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The golden package (config type 2) bought in a room, with and without enough gold. */
@RunWith(RobolectricTestRunner.class)
public class GoldPackageTest extends RoomTestBase {

    @Before
    public void goldenPackageOffered() {
        JsonObject pack = server.state.config.getAsJsonObject("goldenPackage");
        pack.addProperty("configType", 2);
        // Config type 2 reads its entries under key "2", so the same element from "1" is added
        // there to give the dialog rows to show.
        pack.getAsJsonObject("configs").add("2", pack.getAsJsonObject("configs").get("1"));
        // Left false, the first buy shows the OKDialog confirmation; the second test sets it to
        // true to skip that step.
        AppState.skipBuyConfirm.set(false);
        // the package is fetched again in this test's room
        AppState.goldenPackage = null;
    }

    /** The room's package icon, shown once the room's config has come, opens the package. */
    private GoldPackageDialog open(VoiceChatActivity room) throws Exception {
        // The icon lives in the view of the room's RoomMultiStyleFragment and is shown only after
        // the room's config has arrived, hence the wait below.
        View icon = RoomTestBase.<Fragment>shown(room, "RoomMultiStyleFragment").requireView().findViewById(R.id.iv_bottom_first_recharge);
        await(5000, () -> icon.getVisibility() == View.VISIBLE);
        icon.performClick();
        GoldPackageDialog dialog = shown(room, "GoldPackageDialog");
        RecyclerView list = dialog.requireView().findViewById(R.id.recycler_view);
        // The adapter is set and filled asynchronously, so both a non-null adapter and a count of
        // two are awaited before buyFirst reads position 0.
        await(5000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        return dialog;
    }

    private static void buyFirst(GoldPackageDialog dialog) throws Exception {
        RecyclerView list = dialog.requireView().findViewById(R.id.recycler_view);
        // A RecyclerView binds no view holders until it is measured and laid out, so without these
        // two calls findViewHolderForAdapterPosition(0) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.status).performClick();
    }

    @Test
    public void withoutEnoughGoldTheBuyIsConfirmedThenRefusedAndARechargeOffered() throws Exception {
        VoiceChatActivity room = enter(LAYLA, 0, TALK);
        GoldPackageDialog dialog = open(room);
        buyFirst(dialog);
        // The confirmation is a child fragment of the package dialog, tagged OKDialog, not a
        // fragment of the room.
        Fragment confirm = shown(dialog.requireActivity(), "GoldPackageDialog").getChildFragmentManager().findFragmentByTag("OKDialog");
        assertNotNull(confirm);
        confirm.requireView().findViewById(R.id.host_switch_ok).performClick();
        // After confirming, the refused buy surfaces as a PTPowerDialog in the room itself, which
        // offers the recharge.
        await(5000, () -> room.getSupportFragmentManager().findFragmentByTag("PTPowerDialog") != null);
        // Layla's 50 gold is untouched, so nothing was charged.
        assertEquals(50, server.state.user(LAYLA).gold);
        // the confirmation's "don't ask again" was left checked
        assertTrue(AppState.skipBuyConfirm.get());
    }

    @Test
    public void withEnoughGoldThePackageIsBoughtAndItsRewardsShown() throws Exception {
        VoiceChatActivity room = enter(AMIRA, 0, TALK);
        AppState.skipBuyConfirm.set(true);
        GoldPackageDialog dialog = open(room);
        buyFirst(dialog);
        await(5000, () -> dialog.getChildFragmentManager().findFragmentByTag("GoldPackageResultDialog") != null);
        // Amira starts with 5000 gold, so 4900 means the first package cost 100.
        assertEquals(4900, server.state.user(AMIRA).gold);
        // With skipBuyConfirm set to true, the buy goes straight through, and no OKDialog is ever
        // added.
        assertEquals(null, dialog.getChildFragmentManager().findFragmentByTag("OKDialog"));
    }
}
