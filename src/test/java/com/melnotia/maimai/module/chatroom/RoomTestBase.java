package com.melnotia.maimai.module.chatroom;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.net.LocalServerTestBase;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.net.model.remoteconfig.NetConfig;
import com.melnotia.maimai.net.websocket.im.WebSocketUtils;
import com.melnotia.maimai.ui.widget.floatWindow.FloatWindowManager;
import com.melnotia.maimai.utils.roomManager.RoomManager;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** A user in a voice room, entered through the room navigator, against the local server. */
public abstract class RoomTestBase extends LocalServerTestBase {
    protected static final long AMIRA = 10001;
    protected static final long KARIM = 10002;
    protected static final long LAYLA = 10003;
    /** Karim's room. */
    protected static final long TALK = 20001;

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void leave() {
        FloatWindowManager.getInstance().hide();
        RoomManager.leaveRoom(RoomManager.getRoomId());
        for (ActivityController<?> c : controllers) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        WebSocketUtils.disconnect();
    }

    /** Logs the user in as a stored session does, with the given aristocracy level, and waits for the pushes. */
    protected UserInfo logIn(long uid, int aristocracyLevel) throws Exception {
        AppGlobals.netConfigProperty.set(new NetConfig());
        loginAs(uid);
        UserInfo me = new UserInfo();
        me.lUid = uid;
        me.aristocracyLevel = aristocracyLevel;
        AppGlobals.userInfoProperty.set(me);
        int before = server.push.subscribes;
        MaiMaiAgent.userLogin().subscribe();
        await(5000, () -> server.push.subscribes > before);
        return me;
    }

    /** Enters the room from a home screen through the navigator and waits until the user is in. */
    protected VoiceChatActivity enter(long uid, int aristocracyLevel, long roomId) throws Exception {
        logIn(uid, aristocracyLevel);
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChatRoomNavigator.enterRoom(home, roomId);
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<VoiceChatActivity> controller = Robolectric.buildActivity(VoiceChatActivity.class, intent).setup();
        controllers.add(controller);
        await(5000, () -> RoomManager.isInRoom() && RoomManager.getRoomId() == roomId);
        return controller.get();
    }

    /** The dialog or fragment shown under the tag, once it is up. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T shown(FragmentActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("not shown: " + tag, f);
        return (T) f;
    }
}
