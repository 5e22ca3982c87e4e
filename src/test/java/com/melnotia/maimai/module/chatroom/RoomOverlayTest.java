/*
 * Covers the room overlay: the room's game list and its grid, a game passed in on entering, the
 * banner and the online-time tasks. The local enter builds the room from the navigator's intent
 * and subscribes to the view model's game list between create and start, so the first list lands
 * in gameLists. closeRoom tears down that room and empties the shared banner list so that it does
 * not reach the next test. The other tests use the base's openRoom and leave controller null.
 */
package com.melnotia.maimai.module.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dallevex.keke.R;
import com.google.gson.JsonArray;
import com.melnotia.maimai.lottery.fragment.LotteryDialogFragment;
import com.melnotia.maimai.module.chatroom.advert.RoomAdUtils;
import com.melnotia.maimai.module.chatroom.dialog.RoomGameDialog;
import com.melnotia.maimai.module.chatroom.fragment.KitoTaskListFragment;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.monthcard.ui.MonthCardActivity;
import com.melnotia.maimai.net.RoomTestBase;
import com.melnotia.maimai.net.model.room.RoomBannerInfo;
import com.melnotia.maimai.roulette.component.RoomIconRotation;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The room overlay: the room's games and their grid, a game opened on entering, the banner, the online-time tasks. */
@RunWith(RobolectricTestRunner.class)
public class RoomOverlayTest extends RoomTestBase {
    /** Amira's room, with dice, baccarat, the wheel, the lottery and the gold draw on. */
    private static final long GAMES = 20003;

    /**
     * This is set only by the local enter, so closeRoom destroys just the rooms built there. JUnit
     * makes a new instance for each test, so it starts out null every time.
     */
    private ActivityController<VoiceChatActivity> controller;
    /**
     * Each list the room's games emit is appended here, and index 0 holds the first one.
     */
    private final List<ArrayList<RoomGameDialog.RoomGame>> gameLists = new ArrayList<>();

    @After
    public void closeRoom() throws Exception {
        // A room that a test already destroyed is skipped.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // the banners the room keeps between rooms
        server.state.config.add("roomBanners", new JsonArray());
        // Fetching again after the server's banners are emptied replaces the kept ones. The
        // callback is awaited so the next test starts only after the refetch.
        List<Object> fetched = new ArrayList<>();
        RoomAdUtils.Companion.fetchBannerInfo(fetched::add);
        await(5000, () -> !fetched.isEmpty());
    }

    /** The room entered from the navigator with the extras, its game list followed from the start. */
    private VoiceChatActivity enter(long roomId, Bundle extras) throws Exception {
        // A bare FragmentActivity is the caller the navigator starts from, and the intent it
        // records is the room's.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChatRoomNavigator.enterRoomWithAction(home, roomId, extras);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The room is created but not started, so the subscription below is in place before the
        // room runs.
        controller = Robolectric.buildActivity(VoiceChatActivity.class, intent).create();
        ViewModelProviders.of(controller.get()).get(VoiceChatViewModel.class).getRoomGames().subscribe(gameLists::add);
        controller.start().resume().visible();
        // Nothing about the games is asserted until the first list has arrived.
        await(5000, () -> !gameLists.isEmpty());
        return controller.get();
    }

    @Test
    public void theGameIconOpensTheGridOfTheRoomsGamesAndATileOpensItsGame() throws Exception {
        logIn(AMIRA);
        VoiceChatActivity room = enter(GAMES, new Bundle());
        List<Integer> types = new ArrayList<>();
        // The types are read in the order the room lists them, and the grid's tiles follow that
        // order.
        for (RoomGameDialog.RoomGame game : gameLists.get(0)) {
            types.add(game.getType());
        }
        // the airdrop is in every room
        assertEquals(List.of(7, 16, 14, 4, 2, 11), types);

        // the wheel asks the room to turn its icon: the bar's game icon turns
        RoomIconRotation.rotateRoomIcon();
        View icon = room.findViewById(R.id.iv_room_bottom_game);
        assertNotNull(icon.getAnimation());

        icon.performClick();
        RoomGameDialog grid = shown(room, "RoomGameDialog");
        RecyclerView tiles = laidOut(grid.requireView().findViewById(R.id.rcv_room_game));
        // There are six tiles, one for each of the six types. Position 5 is the last one, of type
        // 11, which is the gold draw.
        assertEquals(6, tiles.getAdapter().getItemCount());
        View goldDraw = tiles.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("Gold draw", ((TextView) goldDraw.findViewById(R.id.tv_bottom_game_name)).getText().toString());
        goldDraw.performClick();
        await(5000, () -> room.getSupportFragmentManager().findFragmentByTag("GoldDrawFragment") != null);
        // Opening a game from a tile also closes the grid.
        assertNull(room.getSupportFragmentManager().findFragmentByTag("RoomGameDialog"));
    }

    @Test
    public void theGridsPkEntryOpensThePkSquare() throws Exception {
        VoiceChatActivity room = openGame(AMIRA, TALK, 5);
        assertEquals("com.melnotia.maimai.pk.PKSquareActivity", shadowOf(room).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGameChosenInExploreOpensOnceTheRoomIsIn() throws Exception {
        logIn(AMIRA);
        Bundle extras = new Bundle();
        // Type 11 is the same gold draw type as the grid's last tile.
        extras.putInt("ActionType", 11);
        VoiceChatActivity room = enter(GAMES, extras);
        // taken, so that the room opens it only once
        assertTrue(!room.getIntent().hasExtra("ActionType"));
        // The game is not open straight after entering.
        assertNull(room.getSupportFragmentManager().findFragmentByTag("GoldDrawFragment"));
        // Advancing the main looper's clock by 1000 ms runs what the room posted with a delay, and
        // the gold draw opens then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(room.getSupportFragmentManager().findFragmentByTag("GoldDrawFragment") != null);
    }

    @Test
    public void eachBannerKindLeadsToItsPage() throws Exception {
        // There are four banners of kinds 1, 4, 7 and 10. By the taps below, kind 1 leads to room
        // 20004, kind 4 to the lottery's tab 1, kind 7 to the PK square and kind 10 to a
        // half-screen web page for its toUrl.
        server.state.config.add("roomBanners", com.google.gson.JsonParser.parseString("["
                + "{\"objType\": 1, \"roomId\": 20004, \"imgUrl\": \"a\", \"startTime\": 0, \"endTime\": 4102444800},"
                + "{\"objType\": 4, \"imgUrl\": \"c\", \"startTime\": 0, \"endTime\": 4102444800},"
                + "{\"objType\": 7, \"imgUrl\": \"d\", \"startTime\": 0, \"endTime\": 4102444800},"
                + "{\"objType\": 10, \"toUrl\": \"h5/vote\", \"imgUrl\": \"e\", \"startTime\": 0, \"endTime\": 4102444800}]").getAsJsonArray());
        logIn(AMIRA);
        // the home page loads the banners; the month card's comes first
        controllers.add(Robolectric.buildActivity(HomePageActivity.class).setup());
        // The four configured banners plus the month card's make 5.
        await(5000, () -> RoomAdUtils.Companion.getBannerInfos().size() == 5);
        VoiceChatActivity room = openRoom(TALK);
        // The banner fragment is a child of the overlay fragment, so it is looked up in the
        // overlay's child fragment manager.
        Fragment overlay = room.getSupportFragmentManager().findFragmentByTag("RoomMultiStyleFragment");
        await(5000, () -> overlay.getChildFragmentManager().findFragmentByTag("RoomAdFragment") != null);
        Banner banner = overlay.getChildFragmentManager().findFragmentByTag("RoomAdFragment").requireView().findViewById(R.id.banner_roombanner);
        // The banner's first child is its ViewPager, whose pages are tapped directly.
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        await(5000, () -> pages.getAdapter() != null && pages.getAdapter().getCount() == 5);
        // five taps' waits reach the banner's own turn, whose scroll would stay half done here
        banner.stopAutoPlay();

        tapPage(pages, 0);
        // Page 0 is the month card's banner that the home page added first.
        assertEquals(MonthCardActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());

        tapPage(pages, 1);
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(VoiceChatActivity.class.getName(), next.getComponent().getClassName());
        // Kind 1's roomId, 20004, is carried to the new room as the "roomId" extra.
        assertEquals(20004, next.getLongExtra("roomId", 0));

        tapPage(pages, 2);
        await(5000, () -> room.getSupportFragmentManager().findFragmentByTag("LotteryDialogFragment") != null);
        // Kind 4 opens the lottery on tab 1, the same tab the kito draw opens below.
        assertEquals(1, ((LotteryDialogFragment) room.getSupportFragmentManager().findFragmentByTag("LotteryDialogFragment")).getTab());

        tapPage(pages, 3);
        assertEquals("com.melnotia.maimai.pk.PKSquareActivity", shadowOf(room).getNextStartedActivity().getComponent().getClassName());

        tapPage(pages, 4);
        await(5000, () -> room.getSupportFragmentManager().findFragmentByTag("HalfWebViewDialog") != null);
    }

    /** Turns the banner to the page and taps it, past the banner's guard against quick taps. */
    private static void tapPage(ViewPager pages, int position) {
        // 600 ms of main-looper time pass before each tap, so the gap since the last tap is past
        // the guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Without smooth scrolling the pager's scroll position lands on the page at once.
        pages.setCurrentItem(position, false);
        // The pager is measured and laid out by hand at 200 by 200 so its pages get left edges to
        // compare.
        pages.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 200, 200);
        for (int i = 0; i < pages.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the scroll. For position 2
            // with 200-wide pages, scrollX is 400 and the matching child sits at left 400.
            if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
                pages.getChildAt(i).performClick();
                // Idling runs the work the click posted before the caller checks what opened.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // This is reached only when no laid-out child lines up with the scroll.
        throw new AssertionError("no page " + position);
    }

    @Test
    public void theOnlineTimeTasksCountDownAndLeadToTheKitoDraw() throws Exception {
        logIn(AMIRA);
        VoiceChatActivity room = openRoom(TALK);
        View widget = room.findViewById(R.id.kito_yue);
        await(5000, () -> widget.getVisibility() == View.VISIBLE);
        TextView time = widget.findViewById(R.id.kito_yue_time);
        // The time is a countdown in minutes and seconds between 04:00 and 05:59, and the message
        // shows the text on failure.
        assertTrue(time.getText().toString(), time.getText().toString().matches("0[45]:[0-5][0-9]"));
        String before = time.getText().toString();
        // One second of main-looper time must change the text, which proves it counts down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(!before.equals(time.getText().toString()));

        widget.performClick();
        await(5000, () -> room.getSupportFragmentManager().findFragmentByTag("KitoTaskListFragment") != null);
        KitoTaskListFragment tasks = (KitoTaskListFragment) room.getSupportFragmentManager().findFragmentByTag("KitoTaskListFragment");
        RecyclerView tiers = tasks.requireView().findViewById(R.id.recycler_view);
        // The list of three tiers fills after the fragment shows, so it is awaited before layout.
        await(5000, () -> tiers.getAdapter().getItemCount() == 3);
        laidOut(tiers);
        // the tier counting down shows the time left; the later ones wait
        View first = tiers.findViewHolderForAdapterPosition(0).itemView;
        // The first tier shows the same time left as the overlay's widget.
        assertEquals(time.getText().toString(), ((TextView) first.findViewById(R.id.kito_task_status)).getText().toString());
        // The second tier shows its reward count x10 and its waiting status view.
        assertEquals("x10", ((TextView) tiers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.kito_task_num)).getText().toString());
        assertEquals(View.VISIBLE, tiers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.kito_task_status1).getVisibility());

        // The draw button opens the lottery on tab 1, as the kind 4 banner does.
        tasks.requireView().findViewById(R.id.draw).performClick();
        await(5000, () -> room.getSupportFragmentManager().findFragmentByTag("LotteryDialogFragment") != null);
        assertEquals(1, ((LotteryDialogFragment) room.getSupportFragmentManager().findFragmentByTag("LotteryDialogFragment")).getTab());
    }
}
