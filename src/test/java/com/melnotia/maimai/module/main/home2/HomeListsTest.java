/*
 * Tests the home lists against the local server. A room row click goes through the room navigator
 * to VoiceChatActivity with the room id. The recommend strip's follow button writes the follow to
 * the server and hides itself for that user only. HomeTagsActivity loads a group's rooms 20 at a
 * time, load-more brings the rest, and a pull refresh starts over from the first page. The Hot
 * group orders rooms by member count. Rows are found by their visible text using row and texts
 * from HomeTestBase.
 */
package com.melnotia.maimai.module.main.home2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.dallevex.keke.server.State;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.module.main.HomeTestBase;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The home lists: entering a room, following from the recommend strip, a group's rooms page by page. */
@RunWith(RobolectricTestRunner.class)
public class HomeListsTest extends HomeTestBase {

    @Test
    public void aRoomOfTheHomeListIsEnteredThroughTheRoomNavigator() throws Exception {
        logIn(10001);
        HomePageActivity home = home();
        RecyclerView rooms = home.findViewById(R.id.rcv_home);
        // Waits for the row, then drains the home's startup launches so the click's intent can be
        // found.
        await(5000, () -> row(rooms, "Music corner") != null);
        started();

        row(rooms, "Music corner").performClick();
        Intent room = started(started(), "com.melnotia.maimai.module.chatroom.VoiceChatActivity");
        assertNotNull(room);
        // Music corner is seed room 20002.
        assertEquals(20002, room.getLongExtra("roomId", 0));
    }

    @Test
    public void aRecommendedUserIsFollowedFromTheStrip() throws Exception {
        logIn(10001);
        HomePageActivity home = home();
        RecyclerView strip = home.findViewById(R.id.rcv_home_focus);
        await(5000, () -> row(strip, "Karim") != null);
        View follow = row(strip, "Karim").findViewById(R.id.iv_home_focus_add);
        assertEquals(View.VISIBLE, follow.getVisibility());

        follow.performClick();
        // The follow reaches the server first. Karim's button then goes GONE within 2000 ms, while
        // Layla's stays visible.
        await(5000, () -> server.state.following(10001).contains(10002L));
        await(2000, () -> row(strip, "Karim").findViewById(R.id.iv_home_focus_add).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, row(strip, "Layla").findViewById(R.id.iv_home_focus_add).getVisibility());
    }

    @Test
    @Config(qualifiers = "w400dp-h600dp")
    public void aGroupsRoomsComePageByPageAndAPullStartsAgain() throws Exception {
        // Adds 25 rooms, 30000 to 30024, all in country AE, on top of the seed rooms, so the group
        // needs more than one page.
        for (int i = 0; i < 25; i++) {
            State.Room room = new State.Room();
            room.roomId = 30000 + i;
            room.owner = 10004;
            room.name = "Room " + i;
            room.country = "AE";
            room.seatCount = 5;
            server.state.rooms.put(room.roomId, room);
        }
        logIn(10001);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeTagsActivity.class)
                .putExtra("type", 2).putExtra("name", "New");
        HomeTagsActivity page = Robolectric.buildActivity(HomeTagsActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.rcv_home_tags);
        HomeChatAdapter adapter = (HomeChatAdapter) list.getAdapter();
        // The first page holds 20 rooms, and the room with the highest id, Room 24, heads it.
        await(5000, () -> adapter.getData().size() == 20);
        assertEquals("Room 24", adapter.getData().get(0).getHomeInfo().name);

        // all counts every room on the server, seed rooms included. A single load-more brings the
        // remaining all - 20 rooms, and Evening talk comes last.
        int all = server.state.rooms.size();
        adapter.getLoadMoreModule().loadMoreToLoading();
        await(5000, () -> adapter.getData().size() == all);
        assertEquals("Evening talk", adapter.getData().get(all - 1).getHomeInfo().name);

        ((SmartRefreshLayout) page.findViewById(R.id.srl_home_tags)).autoRefresh();
        await(5000, () -> adapter.getData().size() == 20);
        assertEquals("Room 24", adapter.getData().get(0).getHomeInfo().name);
    }

    @Test
    public void theHotGroupPutsTheFullestRoomFirst() throws Exception {
        // Two members in room 20003 make it the fullest. The test expects Games ahead of Evening
        // talk and a member count text of "2".
        server.state.room(20003).members().addAll(List.of(10002L, 10003L));
        logIn(10001);
        HomePageActivity home = home();
        RecyclerView rooms = home.findViewById(R.id.rcv_home);
        await(5000, () -> texts(rooms).contains("Hot"));
        List<String> texts = texts(rooms);
        assertTrue(texts.indexOf("Games") < texts.indexOf("Evening talk"));
        assertTrue(texts.contains("2"));
    }
}
