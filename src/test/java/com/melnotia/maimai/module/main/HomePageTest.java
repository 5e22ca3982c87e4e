/*
 * Covers the home page with the local server's seed data: the room list's groups and the country
 * list, the Party tab's 1v1 hosts, and the Me tab's profile and fan count. It also covers the
 * badge web page, the room and tab jump left in AppState after login, and the bottom bar's red
 * dots. Tabs are reached by selecting them on BottomNavBarView and finding the fragment tagged
 * "HomeTab" plus the index.
 */
package com.melnotia.maimai.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.BottomNavRedTipsEvent;
import com.melnotia.maimai.module.main.tab.widget.BottomNavBarView;
import com.melnotia.maimai.module.mine.MineFragment;
import com.melnotia.maimai.module.tablive.Chat1v1Fragment;
import com.melnotia.maimai.module.tablive.TabLiveFragment;
import com.melnotia.maimai.ui.widget.webview.PTWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The home page: each tab shows what the server holds; the server's jump after login; red dots. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest extends HomeTestBase {

    @Test
    public void eachTabShowsTheServersData() throws Exception {
        logIn(10001);
        HomePageActivity home = home();
        RecyclerView rooms = home.findViewById(R.id.rcv_home);
        // Waits for one room name; the group titles and the other room names are then checked in
        // the same pass.
        await(5000, () -> texts(rooms).contains("Evening talk"));
        assertTrue(texts(rooms).containsAll(List.of("Hot", "New", "Music corner", "Games")));
        RecyclerView countryRooms = home.findViewById(R.id.rcv_explore_list);
        await(5000, () -> texts(countryRooms).containsAll(List.of("Evening talk", "Games")));
        // The country list shows Evening talk and Games but leaves Music corner out.
        assertFalse(texts(countryRooms).contains("Music corner"));

        BottomNavBarView nav = home.findViewById(R.id.home_nav);
        nav.select(HomePageActivity.TAB_PARTY);
        TabLiveFragment party = tab(home, HomePageActivity.TAB_PARTY);
        // Page 1 of the Party pager is the 1v1 fragment, and page 0 of its own pager holds the
        // host list. Both fragments must have views before the list can be read, hence the wait.
        Chat1v1Fragment oneToOne = (Chat1v1Fragment) party.fragmentAdapter.getItem(1);
        await(5000, () -> oneToOne.getView() != null && oneToOne.pagesAdapter.getItem(0).getView() != null);
        RecyclerView hosts = oneToOne.pagesAdapter.getItem(0).getView().findViewById(R.id.live_recommend_recycler_view);
        await(5000, () -> texts(hosts).contains("Karim"));
        // A host's price is shown as coins per minute.
        assertTrue(texts(hosts).contains("20 / min"));

        nav.select(HomePageActivity.TAB_ME);
        MineFragment me = tab(home, HomePageActivity.TAB_ME);
        // The fan is added on the server after the Me tab is built. Selecting Me again makes it
        // reload, and the fans count reaches 1.
        server.state.following(10002).add(10001L);
        nav.select(HomePageActivity.TAB_ME);
        await(5000, () -> "1".equals(((TextView) me.getView().findViewById(R.id.mine_fan_tv)).getText().toString()));
        assertEquals("Amira", ((TextView) me.getView().findViewById(R.id.mine_name_tv)).getText().toString());
        // Uid 10001 is shown as "ID: 100001", so the displayed ID is not the raw uid.
        assertEquals("ID: 100001", ((TextView) me.getView().findViewById(R.id.mine_id_tv)).getText().toString());
    }

    @Test
    public void theMeTabsBadgeOpensTheAppsWebPageWithItsTitle() throws Exception {
        logIn(10001);
        HomePageActivity home = home();
        ((BottomNavBarView) home.findViewById(R.id.home_nav)).select(HomePageActivity.TAB_ME);
        MineFragment me = tab(home, HomePageActivity.TAB_ME);
        started();

        me.getView().findViewById(R.id.mine_badge).performClick();
        Intent page = started(started(), PTWebViewActivity.class.getName());
        assertNotNull(page);
        // The badge URL is the configured base with "/" and the uid appended, for example badgeUrl
        // + "/10001".
        assertEquals(AppConfig2.ServerConfig.badgeUrl + "/10001", page.getStringExtra(PTWebViewActivity.KEY_URL));
        assertEquals(home.getString(R.string.Badge), page.getStringExtra(PTWebViewActivity.KEY_TITLE));
    }

    @Test
    public void afterLoginTheHomeGoesToTheRoomAndTabTheServerNames() throws Exception {
        logIn(10001);
        // Both jump values are set before the home is built, because the home acts on them while
        // it starts.
        AppState.jumpRoomId = 20002;
        AppState.jumpPage = HomePageActivity.TAB_ME;
        HomePageActivity home = home();

        assertEquals(HomePageActivity.TAB_ME, ((BottomNavBarView) home.findViewById(R.id.home_nav)).getSelected());
        Intent room = started(started(), "com.melnotia.maimai.module.chatroom.VoiceChatActivity");
        assertNotNull(room);
        assertEquals(20002, room.getLongExtra("roomId", 0));
        // The room jump is consumed: jumpRoomId goes back to 0, so a later home does not enter the
        // room again.
        assertEquals(0, AppState.jumpRoomId);
    }

    @Test
    public void aTabsRedDotFollowsItsEvents() throws Exception {
        logIn(10001);
        HomePageActivity home = home();
        BottomNavBarView nav = home.findViewById(R.id.home_nav);
        // A red tips event for the Party tab with count 2 lights its dot, and
        // MainRefresher.refresh then clears it.
        EventBusHelper.post(new BottomNavRedTipsEvent(HomePageActivity.TAB_PARTY, 2));
        assertTrue(nav.hasRedTips(HomePageActivity.TAB_PARTY));
        new MainRefresher().refresh();
        assertFalse(nav.hasRedTips(HomePageActivity.TAB_PARTY));
    }
}
