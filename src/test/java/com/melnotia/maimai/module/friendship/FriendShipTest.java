/*
 * Seeds follows on the local server, then checks the Me tab's three counters. 10001 follows 10002
 * and 10003, while 10002 and 10004 follow 10001. That makes Karim the only friend, Karim and Layla
 * the following list, and Karim and Omar the fans. Each counter click is captured with started()
 * and built into a FriendShipActivity. Inside that page, the following tab swaps the list in
 * place, and a row launches UserZoneActivity with that user's uid.
 */
package com.melnotia.maimai.module.friendship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.module.main.HomeTestBase;
import com.melnotia.maimai.module.main.tab.widget.BottomNavBarView;
import com.melnotia.maimai.module.mine.MineFragment;
import com.melnotia.maimai.module.user.UserZoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The Me tab's friends, following and fans counters open their lists, as the server keeps the follows. */
@RunWith(RobolectricTestRunner.class)
public class FriendShipTest extends HomeTestBase {

    /**
     * started() drains the whole queue on each call, so the FriendShipActivity intent picked here
     * is the one this counter click produced.
     */
    private static FriendShipActivity openFromMe(MineFragment me, int counter) {
        me.getView().findViewById(counter).performClick();
        Intent intent = started(started(), FriendShipActivity.class.getName());
        return Robolectric.buildActivity(FriendShipActivity.class, intent).setup().get();
    }

    /**
     * The texts must equal the nicks exactly and in order, so any other visible text in a row
     * keeps the wait from ending.
     */
    private static RecyclerView showing(FriendShipActivity page, List<String> nicks) throws InterruptedException {
        RecyclerView list = page.findViewById(R.id.friendship_list);
        await(5000, () -> texts(list).equals(nicks));
        return list;
    }

    @Test
    public void eachCounterOpensItsListAndARowOpensTheUsersPage() throws Exception {
        server.state.following(10001).addAll(List.of(10002L, 10003L));
        server.state.following(10002).add(10001L);
        server.state.following(10004).add(10001L);
        logIn(10001);
        HomePageActivity home = home();
        ((BottomNavBarView) home.findViewById(R.id.home_nav)).select(HomePageActivity.TAB_ME);
        MineFragment me = tab(home, HomePageActivity.TAB_ME);

        showing(openFromMe(me, R.id.mine_friend_ly), List.of("Karim"));
        showing(openFromMe(me, R.id.mine_focus_ly), List.of("Karim", "Layla"));
        FriendShipActivity fans = openFromMe(me, R.id.mine_fan_ry);
        showing(fans, List.of("Karim", "Omar"));
        // A page opened from the fans counter starts with the fans tab selected.
        assertTrue(fans.findViewById(R.id.friendship_fans).isSelected());

        // a tab switches the list in place; a row opens that user's page
        fans.findViewById(R.id.friendship_following).performClick();
        RecyclerView following = showing(fans, List.of("Karim", "Layla"));
        assertTrue(fans.findViewById(R.id.friendship_following).isSelected());
        // Drains the queue so the intent found after the row click comes from that click.
        started();
        row(following, "Layla").performClick();
        Intent page = started(started(), UserZoneActivity.class.getName());
        assertEquals(10003, page.getLongExtra(UserZoneActivity.KEY_UID, 0));
    }
}
