package com.melnotia.maimai.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.module.chatroom.ChatRoomNavigator;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.net.model.remoteconfig.NetConfig;
import com.melnotia.maimai.net.websocket.im.WebSocketUtils;
import com.melnotia.maimai.ui.widget.floatWindow.FloatWindowManager;
import com.melnotia.maimai.utils.roomManager.RoomManager;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** A user logged in with the push connection up, in a voice room entered as the home lists do. */
public abstract class RoomTestBase extends LocalServerTestBase {
    protected static final long AMIRA = 10001;
    protected static final long KARIM = 10002;
    protected static final long LAYLA = 10003;
    protected static final long TALK = 20001;

    protected final List<ActivityController<?>> controllers = new ArrayList<>();
    private final OkHttpClient http = new OkHttpClient();

    @After
    public void leaveRoom() {
        FloatWindowManager.getInstance().hide();
        RoomManager.leaveRoom(RoomManager.getRoomId());
        for (ActivityController<?> c : controllers) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        WebSocketUtils.disconnect();
    }

    protected void logIn(long uid) throws Exception {
        logIn(uid, 0);
    }

    /** Logs the user in as a stored session does, with the given aristocracy level, and waits for the pushes. */
    protected void logIn(long uid, int aristocracyLevel) throws Exception {
        AppGlobals.netConfigProperty.set(new NetConfig());
        loginAs(uid);
        UserInfo me = new UserInfo();
        me.lUid = uid;
        me.aristocracyLevel = aristocracyLevel;
        AppGlobals.userInfoProperty.set(me);
        int before = server.push.subscribes;
        MaiMaiAgent.userLogin().subscribe();
        await(5000, () -> server.push.subscribes > before);
    }

    /** Another user's call to the server, with that user's own session. */
    protected JsonObject as(long uid, String path, Object... params) throws Exception {
        Map<String, Object> body = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            body.put((String) params[i], params[i + 1]);
        }
        Request request = new Request.Builder().url(AppConfig2.ServerConfig.BASE_URL + path.substring(1))
                .header("mm-token", server.state.login(uid))
                .post(RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(body))).build();
        try (Response response = http.newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** The room screen of the room, opened through the room navigator, once the room is in. */
    protected VoiceChatActivity openRoom(long roomId) throws Exception {
        VoiceChatActivity room = startRoom(roomId);
        await(5000, () -> RoomManager.getRoomId() == roomId && RoomManager.getRoomInfo() != null);
        assertEquals(roomId, RoomManager.getRoomId());
        return room;
    }

    /** Logs the user in and enters the room. */
    protected VoiceChatActivity enter(long uid, int aristocracyLevel, long roomId) throws Exception {
        logIn(uid, aristocracyLevel);
        return openRoom(roomId);
    }

    /** The dialog or fragment shown under the tag, once it is up. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T shown(FragmentActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("not shown: " + tag, f);
        return (T) f;
    }

    /** A home screen opens the room through the navigator; the room screen it starts is run. */
    protected VoiceChatActivity startRoom(long roomId) {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChatRoomNavigator.enterRoom(home, roomId);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(VoiceChatActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VoiceChatActivity> controller = Robolectric.buildActivity(VoiceChatActivity.class, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Waits with the main looper's clock moving on, for what the room posts with a delay (downloads, polls). */
    protected static void awaitWithClock(long millis, BooleanSupplier condition) throws InterruptedException {
        await(millis, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** A tap: down and up on the view. */
    protected static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
