/*
 * Checks that tapping the home list's rank header starts the rankings activity, and that the
 * rankings list then shows two boards from the local server. Robolectric only records a started
 * intent and does not launch it, so the test takes the recorded RankActivity intent and builds the
 * activity from it.
 */
package com.melnotia.maimai.module.chatroom.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.module.main.HomeTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rankings page, opened from the home list's rank header. */
@RunWith(RobolectricTestRunner.class)
public class RankListTest extends HomeTestBase {

    @Test
    public void theRankHeaderOpensTheRankingsWithTheirTopUsers() throws Exception {
        logIn(10001);
        HomePageActivity home = home();
        // Drains what the home started while opening, so the next started() call holds only what
        // the header click launched.
        started();
        home.findViewById(R.id.iv_home_header_rank).performClick();
        Intent page = started(started(), RankActivity.class.getName());
        assertNotNull(page);

        RankActivity ranks = Robolectric.buildActivity(RankActivity.class, page).setup().get();
        RecyclerView list = ranks.findViewById(R.id.rcv_rank);
        // Rows arrive asynchronously; the wait ends once the list shows exactly two visible texts,
        // one title per board.
        await(5000, () -> texts(list).size() == 2);
        assertEquals("Wealth", texts(list).get(0));
        assertEquals("Charm", texts(list).get(1));
        // a top-three card, with its three places
        assertNotNull(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ic_rank_top3_three));
        // The first board's data carries three users, matching the three places on the top-three
        // card checked above.
        assertEquals(3, ranks.getAdapter().getData().get(0).users.size());
    }
}
