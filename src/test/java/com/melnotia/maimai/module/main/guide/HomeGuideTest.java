/*
 * Checks the first-run guide card. With 10002 placed in room 20001, the home shows
 * HomeGuideFloatView after a delay, filled with that user's name and age. A tap on the card enters
 * the room, and a tap on the close icon removes the card. freshGuideHelper runs before each test
 * because the guide helper and the float window are singletons that outlive a single Robolectric
 * test.
 */
package com.melnotia.maimai.module.main.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.module.main.HomeTestBase;
import com.melnotia.maimai.ui.widget.floatWindow.FloatWindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

/** The first-run guide: a while after the home shows, the card of a user in a room; a tap enters it, close ends it. */
@RunWith(RobolectricTestRunner.class)
public class HomeGuideTest extends HomeTestBase {

    /** The helper lives for the process; an earlier test's home leaves it registered with that test's application. */
    @Before
    public void freshGuideHelper() throws Exception {
        // Clears the on-mic flag and hides any float window that an earlier test left behind.
        AppGlobals.isOnMic = false;
        FloatWindowManager.getInstance().hide();
        HomeGuideHelper helper = HomeGuideHelper.Companion.getInstance();
        // Through reflection, sets each named field on the singleton to false if it is a boolean
        // and to null otherwise, so the guide starts from scratch.
        for (String name : new String[] {"isRegisterApplication", "isAttach", "isStart", "isGetGuideUser", "guideUser"}) {
            Field field = HomeGuideHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(helper, field.getType() == boolean.class ? (Object) false : null);
        }
    }

    @Test
    public void theGuideCardLeadsIntoTheRoomOfAUserInOne() throws Exception {
        server.state.room(20001).members().add(10002L);
        logIn(10001);
        HomePageActivity home = home();
        HomeGuideFloatView card = HomeGuideFloatView.Companion.getInstance();
        await(5000, () -> {
            // Each poll moves the main looper's clock forward by one second, so the guide's delay
            // can pass. The wait ends once the card sits in the home's content view.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return card.getParent() == home.findViewById(android.R.id.content);
        });
        assertEquals("Karim", ((TextView) card.findViewById(R.id.tv_homeguide_name)).getText().toString());
        // the seed's birthday 19950412: the age counts calendar years
        assertEquals("\u2642 " + (java.time.Year.now().getValue() - 1995), ((TextView) card.findViewById(R.id.v_homeguide_sex)).getText().toString());
        started();

        // A point at (-1, -1) is outside the close icon, so it counts as a tap on the card and
        // starts VoiceChatActivity for room 20001.
        card.dealClickEvent(-1, -1);
        Intent room = started(started(), VoiceChatActivity.class.getName());
        assertNotNull(room);
        assertEquals(20001, room.getLongExtra("roomId", 0));

        View close = card.findViewById(R.id.iv_homeguide_close);
        int[] at = new int[2];
        close.getLocationOnScreen(at);
        // Clicks one pixel inside the close icon's top-left corner in screen coordinates, which
        // takes the card off the screen.
        card.dealClickEvent(at[0] + 1, at[1] + 1);
        assertNull(card.getParent());
    }
}
