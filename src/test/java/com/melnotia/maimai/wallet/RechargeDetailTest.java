/*
 * Checks that the recharge record list loads 20 records, newest first, and fetches the rest when
 * load-more is triggered.
 */
package com.melnotia.maimai.wallet;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.maimai.net.LocalServerTestBase;
import com.melnotia.maimai.wallet.adapter.WalletDetailAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The recharge records, page by page: 20 a page, the next on scrolling to the end. */
@RunWith(RobolectricTestRunner.class)
public class RechargeDetailTest extends LocalServerTestBase {

    @Test
    public void recordsArePagedNewestFirst() throws Exception {
        loginAs(10001);
        for (int i = 0; i < 25; i++) {
            // 25 recharges of 600 gold, then one spend, make 26 records for user 10001.
            server.state.credit(10001, 600, "600 gold", "recharge");
        }
        server.state.debit(10001, 100);
        // The list is the RecyclerView of the activity's first fragment.
        RechargeDetailActivity page = Robolectric.buildActivity(RechargeDetailActivity.class).setup().get();
        RecyclerView all = page.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.rcv_recharge_detail);
        WalletDetailAdapter records = (WalletDetailAdapter) all.getAdapter();
        await(5000, () -> records.getData().size() == 20);
        // The spend is the newest record, so it heads the first page.
        assertEquals("Spent", records.getData().get(0).subject);

        // Triggers load-more as a scroll to the end would, asking for the second page.
        records.getLoadMoreModule().loadMoreToLoading();
        // The second page holds the remaining 6, bringing the list from 20 to 26.
        await(5000, () -> records.getData().size() == 26);
    }
}
