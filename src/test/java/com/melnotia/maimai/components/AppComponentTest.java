/*
 * Checks the AppRouter entry points and the "AppComponent" CC component. Every router call should
 * start an activity, which the test reads back one at a time from the application's record of
 * started intents. The second test checks that isRoomActivity is false outside a room, that
 * setRoomBoxVisible posts a RoomBoxEvent to EventBus subscribers, and that the component refuses
 * an unknown action while the privacy page action opens the web page.
 */
package com.melnotia.maimai.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.billy.cc.core.component.CC;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.RoomBoxEvent;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.ui.widget.webview.PTWebViewActivity;
import com.melnotia.maimai.module.main.HomePageActivity;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The app component takes each App action to its page, answers its queries and refuses others. */
@RunWith(RobolectricTestRunner.class)
public class AppComponentTest {

    /**
     * Takes the oldest started intent not yet read, or null when none is left, so each call
     * consumes one.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theActionsOpenTheirPages() {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppRouter.goHomePage(screen);
        // The home page is started as a plain activity class.
        assertEquals(HomePageActivity.class.getName(), next().getComponent().getClassName());

        AppRouter.goRoom(screen, 20002);
        Intent room = next();
        assertEquals(VoiceChatActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(20002, room.getLongExtra("roomId", 0));
        AppRouter.goRoomWithLudo(screen, 20003);
        // The room-with-game route is told apart only by its ActionType extra.
        assertEquals(15, next().getIntExtra("ActionType", 0));

        AppRouter.goPersonalPage(screen, 10002);
        Intent user = next();
        // The user page is matched by a class name constant held by AppComponent.
        assertEquals(AppComponent.USER_PAGE, user.getComponent().getClassName());
        assertEquals(10002, user.getLongExtra("USER_ZONE_UID", 0));

        AppRouter.openWeb(screen, "Store", "http://127.0.0.1:8080/h5/store");
        Intent web = next();
        assertEquals(PTWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8080/h5/store", web.getStringExtra(PTWebViewActivity.KEY_URL));
        AppRouter.goRecharge(screen);
        assertEquals(AppComponent.RECHARGE_PAGE, next().getComponent().getClassName());
    }

    public static class Heard {
        /**
         * Holds isShow from each RoomBoxEvent, in the order the events arrive.
         */
        final List<Boolean> box = new ArrayList<>();

        @Subscribe
        public void on(RoomBoxEvent event) {
            box.add(event.isShow);
        }
    }

    @Test
    public void queriesAreAnsweredRoomSignalsPassedOnAndUnknownActionsRefused() {
        Robolectric.buildActivity(FragmentActivity.class).setup();
        // Only a plain activity is running, so no room page is in front.
        assertFalse(AppRouter.isRoomActivity(RuntimeEnvironment.getApplication()));

        Heard heard = new Heard();
        EventBusHelper.register(heard);
        com.melnotia.maimai.luckybox.component.AppRoomCaller.setRoomBoxVisible(true);
        // The event must already have arrived before unregistering, so the post is delivered on
        // the calling thread.
        EventBusHelper.unregister(heard);
        assertEquals(List.of(true), heard.box);

        // An unknown action fails and starts nothing.
        assertFalse(CC.obtainBuilder("AppComponent").setActionName("AppNoSuchAction").build().call().isSuccess());
        assertTrue(CC.obtainBuilder("AppComponent").setActionName("AppOpenPrivacyPage").build().call().isSuccess());
        assertEquals(PTWebViewActivity.class.getName(), next().getComponent().getClassName());
        // Only the privacy page was started, so nothing else is left to read.
        assertNull(next());
    }
}
