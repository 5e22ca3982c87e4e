package com.melnotia.maimai.module.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dallevex.keke.R;
import com.dallevex.keke.server.State;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.module.chatroom.widge.ChatSeatView;
import com.melnotia.maimai.module.chatroom.widge.SeatMenuItems;
import com.melnotia.maimai.net.LocalServerTestBase;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.net.model.remoteconfig.NetConfig;
import com.melnotia.maimai.net.websocket.im.WebSocketUtils;
import com.melnotia.maimai.ui.widget.floatWindow.FloatWindowManager;
import com.melnotia.maimai.utils.roomManager.RoomManager;
import com.pelmezo.livesdk.ThunderEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The voice room, entered through the room navigator as the home lists do, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class VoiceChatActivityTest extends LocalServerTestBase {
    private static final long AMIRA = 10001;
    private static final long KARIM = 10002;
    private static final long LAYLA = 10003;
    private static final long TALK = 20001;
    private static final long LOCKED = 20004;

    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final OkHttpClient http = new OkHttpClient();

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

    /** Logs the user in as the app does and waits for the push connection. */
    private void logIn(long uid) throws Exception {
        AppGlobals.netConfigProperty.set(new NetConfig());
        loginAs(uid);
        UserInfo me = new UserInfo();
        me.lUid = uid;
        AppGlobals.userInfoProperty.set(me);
        int before = server.push.subscribes;
        MaiMaiAgent.userLogin().subscribe();
        await(5000, () -> server.push.subscribes > before);
    }

    /** Another user's call to the server, with that user's own session. */
    private JsonObject as(long uid, String path, Object... params) throws Exception {
        JsonObject body = new JsonObject();
        for (int i = 0; i < params.length; i += 2) {
            body.addProperty((String) params[i], (Number) params[i + 1]);
        }
        Request request = new Request.Builder().url(AppConfig2.ServerConfig.BASE_URL + path.substring(1))
                .header("mm-token", server.state.login(uid))
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (Response response = http.newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** A home screen opens the room through the navigator; the room screen it starts is run. */
    private VoiceChatActivity openRoom(long roomId) {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChatRoomNavigator.enterRoom(home, roomId);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(VoiceChatActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VoiceChatActivity> controller = Robolectric.buildActivity(VoiceChatActivity.class, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    private void enter(long uid, long roomId) throws Exception {
        logIn(uid);
        openRoom(roomId);
        await(5000, () -> RoomManager.isInRoom() && RoomManager.getRoomId() == roomId);
    }

    private static ChatSeatView seat(VoiceChatActivity activity, int index) {
        int[] ids = {R.id.view_chat_seat_1, R.id.view_chat_seat_2, R.id.view_chat_seat_3, R.id.view_chat_seat_4,
                R.id.view_chat_seat_5, R.id.view_chat_seat_6, R.id.view_chat_seat_7, R.id.view_chat_seat_8};
        return activity.findViewById(ids[index]);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a seat's avatar a second after the last tap (the seat ignores quicker ones). */
    private static void tap(ChatSeatView seat) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        seat.findViewById(R.id.chat_room_avatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes a free seat with a tap; the seat then reloads the room from the server, which is awaited so that
     * its older view of the room can't undo a change made after it.
     */
    private static void takeSeat(ChatSeatView seat) throws InterruptedException {
        RoomInfo before = RoomManager.getRoomInfo();
        tap(seat);
        await(5000, () -> RoomManager.getRoomInfo() != before && RoomManager.isOnMic());
    }

    /** Picks a line of the seat menu that is showing. */
    private static void pick(FragmentActivity activity, String item) {
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CircleDialog");
        assertNotNull("no seat menu", menu);
        ViewGroup lines = (ViewGroup) menu.getView();
        for (int i = 0; i < lines.getChildCount(); i++) {
            View line = lines.getChildAt(i);
            if (line instanceof TextView && item.equals(((TextView) line).getText().toString())) {
                line.performClick();
                return;
            }
        }
        throw new AssertionError("no menu line " + item);
    }

    private static State.Seat serverSeat(State.Room room, int index) {
        return room.seats().get(index);
    }

    private static ThunderEngine engine() {
        return ThunderEngine.instance();
    }

    @Test
    public void aRoomOpenedFromAListShowsItsSeatsAndUsers() throws Exception {
        as(LAYLA, "/room/effective/enter", "roomId", TALK);
        as(LAYLA, "/room/seat/member/update", "targetUid", LAYLA, "seatId", 2, "op", 1);
        enter(AMIRA, TALK);
        VoiceChatActivity room = (VoiceChatActivity) controllers.get(0).get();
        await(5000, () -> "2".equals(text(room, R.id.tv_room_online)));

        assertEquals("Evening talk", text(room, R.id.tv_room_name));
        assertEquals("Layla", text(seat(room, 2), R.id.chat_room_nick));
        assertEquals("", text(seat(room, 0), R.id.chat_room_nick));
        assertEquals("Karim", text(room.findViewById(R.id.chat_room_owner_seat), R.id.chat_room_nick));
        assertEquals(String.valueOf(TALK), engine().getRoom());
    }

    @Test
    public void aLockedRoomAsksForItsCodeAndLetsInOnlyWithTheRightOne() throws Exception {
        logIn(AMIRA);
        openRoom(LOCKED);
        await(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(RoomManager.isInRoom());

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("1111");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != ask);
        assertFalse(RoomManager.isInRoom());
        assertEquals("Wrong password, please enter it again", ShadowToast.getTextOfLatestToast());

        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(again).getView()).setText("2468");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(5000, () -> RoomManager.isInRoom());
        assertEquals(LOCKED, RoomManager.getRoomId());
        assertTrue(server.state.room(LOCKED).members().contains(AMIRA));
    }

    @Test
    public void aUserTakesAFreeSeatAndLeavesItWithTheMicFollowing() throws Exception {
        enter(AMIRA, TALK);
        VoiceChatActivity room = (VoiceChatActivity) controllers.get(0).get();
        assertTrue(engine().isLocalAudioStopped());

        takeSeat(seat(room, 1));
        await(5000, () -> "Amira".equals(text(seat(room, 1), R.id.chat_room_nick)));
        assertEquals(AMIRA, serverSeat(server.state.room(TALK), 1).uid);
        assertTrue(RoomManager.isOnMic());
        assertFalse(engine().isLocalAudioStopped());

        tap(seat(room, 1));
        pick(room, room.getString(R.string.room_seat_leave));
        await(5000, () -> !RoomManager.isOnMic());
        assertEquals("", text(seat(room, 1), R.id.chat_room_nick));
        assertEquals(0, serverSeat(server.state.room(TALK), 1).uid);
        assertTrue(engine().isLocalAudioStopped());
    }

    @Test
    public void theOwnerLocksASeatMutesAUserAndKicksThem() throws Exception {
        as(LAYLA, "/room/effective/enter", "roomId", TALK);
        as(LAYLA, "/room/seat/member/update", "targetUid", LAYLA, "seatId", 2, "op", 1);
        enter(KARIM, TALK);
        VoiceChatActivity room = (VoiceChatActivity) controllers.get(0).get();
        State.Room server = this.server.state.room(TALK);

        tap(seat(room, 0));
        pick(room, room.getString(R.string.room_seat_lock));
        await(5000, () -> RoomManager.getRoomInfo().mSeatInfos.get(0).eState == 1);
        assertEquals(1, serverSeat(server, 0).lock);

        seat(room, 2).onMenuItemClick(SeatMenuItems.closeMic());
        await(5000, () -> seat(room, 2).findViewById(R.id.chat_room_mic).getVisibility() == View.VISIBLE);
        assertEquals(1, serverSeat(server, 2).mic);

        seat(room, 2).onMenuItemClick(SeatMenuItems.kick());
        await(5000, () -> "".equals(text(seat(room, 2), R.id.chat_room_nick)));
        assertFalse(server.members().contains(LAYLA));
    }

    @Test
    public void aKickedUserSeesItAndIsOutOfTheRoomAndTheChannel() throws Exception {
        as(KARIM, "/room/effective/enter", "roomId", TALK);
        enter(LAYLA, TALK);
        VoiceChatActivity room = (VoiceChatActivity) controllers.get(0).get();

        as(KARIM, "/room/member/kick", "targetUid", LAYLA);
        await(5000, room::isFinishing);
        assertEquals(room.getString(R.string.room_kicked_out_of_room), ShadowToast.getTextOfLatestToast());
        assertFalse(RoomManager.isInRoom());
        assertNull(engine().getRoom());
    }

    @Test
    public void theOwnersMuteAndTheSpeakerSliderReachTheVoiceEngine() throws Exception {
        as(KARIM, "/room/effective/enter", "roomId", TALK);
        enter(LAYLA, TALK);
        VoiceChatActivity room = (VoiceChatActivity) controllers.get(0).get();
        takeSeat(seat(room, 3));
        await(5000, () -> !engine().isLocalAudioStopped());

        as(KARIM, "/room/member/mic/update", "targetUid", LAYLA, "state", 1);
        await(5000, () -> engine().isLocalAudioStopped());
        as(KARIM, "/room/member/mic/update", "targetUid", LAYLA, "state", 0);
        await(5000, () -> !engine().isLocalAudioStopped());

        room.findViewById(R.id.room_voice_volume).setVisibility(View.VISIBLE);
        SeekBar speaker = room.findViewById(R.id.pop_voice_seek);
        speaker.setProgress(0);
        assertEquals(0, engine().getLoudSpeakerVolume());
        speaker.setProgress(60);
        assertEquals(60, engine().getLoudSpeakerVolume());
    }

    @Test
    public void anotherUserEnteringTakingASeatAndLeavingShowsThroughThePushes() throws Exception {
        enter(AMIRA, TALK);
        VoiceChatActivity room = (VoiceChatActivity) controllers.get(0).get();
        await(5000, () -> "1".equals(text(room, R.id.tv_room_online)));

        as(LAYLA, "/room/effective/enter", "roomId", TALK);
        await(5000, () -> "2".equals(text(room, R.id.tv_room_online)));
        as(LAYLA, "/room/seat/member/update", "targetUid", LAYLA, "seatId", 5, "op", 1);
        await(5000, () -> "Layla".equals(text(seat(room, 5), R.id.chat_room_nick)));

        as(LAYLA, "/room/effective/exit", "roomId", TALK);
        await(5000, () -> "1".equals(text(room, R.id.tv_room_online)));
        assertEquals("", text(seat(room, 5), R.id.chat_room_nick));
    }

    @Test
    public void theHeartbeatKeepsTheUserInAndTheServerLetsGoOfASilentOne() throws Exception {
        as(LAYLA, "/room/effective/enter", "roomId", TALK);
        enter(AMIRA, TALK);
        server.state.memberIdleMs = 10;
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        await(5000, () -> !server.state.room(TALK).members().contains(LAYLA));
        assertTrue(server.state.room(TALK).members().contains(AMIRA));
    }

    @Test
    public void minimisingKeepsTheRoomInTheFloatingWindowWhichLeadsBack() throws Exception {
        enter(AMIRA, TALK);
        VoiceChatActivity room = (VoiceChatActivity) controllers.get(0).get();
        room.findViewById(R.id.tv_room_minimize).performClick();
        assertTrue(room.isFinishing());
        assertTrue(FloatWindowManager.getInstance().isShowing());
        assertTrue(RoomManager.isInRoom());
        assertEquals(String.valueOf(TALK), engine().getRoom());

        ActivityController<FragmentActivity> home = Robolectric.buildActivity(FragmentActivity.class).setup();
        controllers.add(home);
        View window = FloatWindowManager.getInstance().getView();
        assertTrue(window.getParent() == home.get().findViewById(android.R.id.content));
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));

        Intent back = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(VoiceChatActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(TALK, back.getLongExtra(ChatRoomNavigator.EXTRA_ROOM_ID, 0));
        assertFalse(FloatWindowManager.getInstance().isShowing());
    }

    @Test
    public void theFloatingWindowCountsUsersAndClosesWhenTheUserIsKicked() throws Exception {
        as(KARIM, "/room/effective/enter", "roomId", TALK);
        enter(AMIRA, TALK);
        ((VoiceChatActivity) controllers.get(0).get()).minimize();
        View window = FloatWindowManager.getInstance().getView();

        as(LAYLA, "/room/effective/enter", "roomId", TALK);
        await(5000, () -> "3".equals(text(window, R.id.tv_guest)));

        as(KARIM, "/room/member/kick", "targetUid", AMIRA);
        await(5000, () -> !FloatWindowManager.getInstance().isShowing());
        assertFalse(RoomManager.isInRoom());
        assertNull(engine().getRoom());
    }

    @Test
    public void exitingLeavesTheRoomOnTheServerAndTheChannel() throws Exception {
        enter(AMIRA, TALK);
        VoiceChatActivity room = (VoiceChatActivity) controllers.get(0).get();
        room.findViewById(R.id.tv_room_exit).performClick();

        assertTrue(room.isFinishing());
        assertFalse(RoomManager.isInRoom());
        assertNull(engine().getRoom());
        await(5000, () -> !server.state.room(TALK).members().contains(AMIRA));
    }
}
