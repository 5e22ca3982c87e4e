/*
 * Exercises the Party tab's event lists and the publish page against the local server's activity
 * records. partyPage(home(), n) gives page n of the tab; rows are found by their text and tapped,
 * and each server effect is waited for in the State.Activity data rather than assumed after the
 * click. The tests cover enrolling and cancelling with a PTPowerDialog confirmation, clearing a
 * cancelled event's notice from the joined list, publishing with a required topic, and refreshing
 * after a load-more. The paging test adds its 25 events to server state before logging in, so the
 * first load already sees them.
 */
package com.melnotia.maimai.module.tablive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.dallevex.keke.server.State;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.module.main.HomeTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The Party tab's events: enrolling and cancelling, the cancelled notice, publishing one, paging. */
@RunWith(RobolectricTestRunner.class)
public class LiveEventsTest extends HomeTestBase {

    @Test
    public void anOfficialEventIsEnrolledInAndCancelled() throws Exception {
        logIn(10001);
        LiveOfficialFragment official = partyPage(home(), 0);
        RecyclerView list = official.getView().findViewById(R.id.live_recommend_recycler_view);
        // The row appears only after the first load from the server.
        await(5000, () -> row(list, "Weekly music night") != null);
        State.Activity event = server.state.activity(1);

        row(list, "Weekly music night").findViewById(R.id.live_go).performClick();
        // Once the server has the user, the row's texts are expected to include both Enrolled and
        // Enter.
        await(5000, () -> event.enrolled.contains(10001L) && texts(list).contains("Enrolled"));
        assertTrue(texts(list).contains("Enter"));

        // A second tap on the same button asks for confirmation before cancelling.
        row(list, "Weekly music night").findViewById(R.id.live_go).performClick();
        await(2000, () -> official.getParentFragment().getActivity().getSupportFragmentManager().findFragmentByTag("PTPowerDialog") != null);
        PTPowerDialog confirm = (PTPowerDialog) official.getActivity().getSupportFragmentManager().findFragmentByTag("PTPowerDialog");
        await(2000, () -> confirm.getDialog() != null);
        // Confirming the dialog sends the cancel, and the wait checks that the user has left the
        // enrolled set.
        confirm.getDialog().findViewById(R.id.btn_dialog_ok).performClick();
        await(5000, () -> !event.enrolled.contains(10001L));
    }

    @Test
    public void aCancelledEventShowsItsNoticeUntilConfirmed() throws Exception {
        logIn(10001);
        PartyFragment live = partyPage(home(), 2);
        // Page 1 of this pager is the list of events the user joined.
        live.getView().<androidx.viewpager.widget.ViewPager>findViewById(R.id.live_pages_viewpager).setCurrentItem(1);
        LiveMyJoinFragment joined = (LiveMyJoinFragment) live.pagesAdapter.getItem(1);
        await(5000, () -> joined.getView() != null);
        RecyclerView list = joined.getView().findViewById(R.id.live_recommend_recycler_view);
        // The cancelled event's notice has an OK button and names Poetry evening.
        await(5000, () -> texts(list).contains("OK"));
        assertTrue(String.join(" ", texts(list)).contains("Poetry evening"));

        row(list, "OK").findViewById(R.id.live_ok).performClick();
        // Confirming the notice removes the user from event 4 at the server.
        await(5000, () -> !server.state.activity(4).enrolled.contains(10001L));
    }

    @Test
    public void aPublishedEventGoesToTheServerAndATopicIsRequired() throws Exception {
        logIn(10001);
        LivePublishActivity page = Robolectric.buildActivity(LivePublishActivity.class).setup().get();
        RecyclerView topics = page.findViewById(R.id.topic_recycler_view);
        await(5000, () -> row(topics, "Games") != null);

        page.findViewById(R.id.report_btn).performClick();
        // Publishing with no topic chosen shows a toast, and the server count is taken only after
        // it, as the baseline.
        assertEquals("Please choose a topic", ShadowToast.getTextOfLatestToast());
        int before = server.state.activities.size();

        row(topics, "Games").findViewById(R.id.live_item_publish).performClick();
        ((EditText) page.findViewById(R.id.report_ed)).setText("Ludo for everyone");
        // The counter is the length over the limit: "Ludo for everyone" is 17 characters, giving
        // 17/100.
        assertEquals("17/100", ((TextView) page.findViewById(R.id.report_count)).getText().toString());
        page.findViewById(R.id.report_btn).performClick();
        await(5000, () -> server.state.activities.size() == before + 1);

        State.Activity published = server.state.activities.get(before);
        assertEquals("Games", published.topic);
        assertEquals("Ludo for everyone", published.description);
        // The event is owned by the logged-in user and tied to room 20003.
        assertEquals(10001, published.owner);
        assertEquals(20003, published.roomId);
        // startTime is in seconds, so it is scaled by 1000 before it is compared with the current
        // milliseconds; the event must start later than now.
        assertTrue(published.startTime * 1000 > System.currentTimeMillis());
        await(2000, page::isFinishing);
    }

    @Test
    public void aPullAfterPagingLoadsTheFirstPageAgain() throws Exception {
        // Twenty-five events of type 2 are added, with ids 100 to 124 and start times one second
        // apart.
        for (int i = 0; i < 25; i++) {
            State.Activity a = new State.Activity();
            a.activityId = 100 + i;
            a.activityType = 2;
            a.topic = "Event " + i;
            a.startTime = 4102444800L + i;
            a.owner = 10002;
            server.state.activities.add(a);
        }
        logIn(10001);
        LiveOfficialFragment official = partyPage(home(), 0);
        RecyclerView list = official.getView().findViewById(R.id.live_recommend_recycler_view);
        // The first page holds 20 rows.
        await(5000, () -> official.adapter.getData().size() == 20);
        List<String> firstPage = topics(official);

        official.adapter.getLoadMoreModule().loadMoreToLoading();
        // Loading more brings the list to 27, so the second page adds 7 rows and the page counter
        // reaches 2.
        await(5000, () -> official.adapter.getData().size() == 27);
        assertEquals(2, official.getPage());

        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) official.getView().findViewById(R.id.live_smart_refresh_layout)).autoRefresh();
        // A pull-to-refresh resets to the first page: the list is back to 20 rows with the same
        // topics, and Event 24 is not among them.
        await(5000, () -> official.adapter.getData().size() == 20);
        assertEquals(firstPage, topics(official));
        assertFalse(topics(official).contains("Event 24"));
    }

    private static List<String> topics(LiveOfficialFragment official) {
        List<String> topics = new java.util.ArrayList<>();
        // Topics are read from the adapter's data, not from the views, so rows off screen count
        // too.
        official.adapter.getData().forEach(item -> topics.add(item.topic));
        return topics;
    }
}
