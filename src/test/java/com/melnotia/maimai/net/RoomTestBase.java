package com.melnotia.maimai.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dallevex.keke.R;

import com.dallevex.keke.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.module.chatroom.ChatRoomNavigator;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.chatroom.dialog.RoomGameDialog;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.net.model.remoteconfig.NetConfig;
import com.melnotia.maimai.net.websocket.im.WebSocketUtils;
import com.melnotia.maimai.ui.widget.IconTextLayout;
import com.melnotia.maimai.ui.widget.floatWindow.FloatWindowManager;
import com.melnotia.maimai.utils.roomManager.RoomManager;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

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
    protected static final long OMAR = 10004;
    protected static final long TALK = 20001;
    /** The aristocracy level the user has on the server, as its login answers it. */
    protected static final int SEEDED = -1;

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

    /** Logs the user in as a stored session does, with the given aristocracy level (or SEEDED), and waits for the pushes. */
    protected void logIn(long uid, int aristocracyLevel) throws Exception {
        AppGlobals.netConfigProperty.set(new NetConfig());
        loginAs(uid);
        UserInfo me = new UserInfo();
        me.lUid = uid;
        me.aristocracyLevel = Math.max(aristocracyLevel, 0);
        AppGlobals.userInfoProperty.set(me);
        int before = server.push.subscribes;
        boolean[] answered = {false};
        MaiMaiAgent.userLogin().subscribe(rsp -> {
            if (aristocracyLevel == SEEDED) {
                me.aristocracyLevel = rsp.data.tUserInfo.aristocracyLevel;
                AppGlobals.userInfoProperty.set(me);
            }
            answered[0] = true;
        });
        await(5000, () -> answered[0] && server.push.subscribes > before);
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

    /** Opens the gift panel from the bottom bar, picks the gift at index and sends it to the owner. */
    protected static void sendGift(VoiceChatActivity room, int index) {
        room.findViewById(R.id.emotion_gift).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment panel = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("GiftPanelDialog");
        assertNotNull("no gift panel", panel);
        GridView gifts = panel.getView().findViewById(R.id.gv_gift_panel_gifts);
        gifts.performItemClick(null, index, index);
        panel.getView().findViewById(R.id.tv_gift_panel_send).performClick();
    }

    /** The dialog or fragment shown under the tag, once it is up. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T shown(FragmentActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("not shown: " + tag, f);
        return (T) f;
    }

    /** The dialog or fragment shown under the tag, once it has its view. */
    protected static <T extends Fragment> T shownWithView(FragmentActivity activity, String tag) throws InterruptedException {
        FragmentManager fm = activity.getSupportFragmentManager();
        await(5000, () -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null);
        return shown(activity, tag);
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

    /** Picks a picture from the gallery in the photo chooser that is showing; the activity gets the picked file. */
    protected static void pickPicture(FragmentActivity activity) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment chooser = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CircleDialog");
        assertNotNull("no photo chooser", chooser);
        ViewGroup lines = (ViewGroup) chooser.requireView();
        for (int i = 0; i < lines.getChildCount(); i++) {
            View line = lines.getChildAt(i);
            if (line instanceof TextView && activity.getString(R.string.select_photo).equals(((TextView) line).getText().toString())) {
                line.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(activity.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    /** A tap: down and up on the view. */
    protected static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Logs the user in, enters the room and opens its game of the type (a RoomGameDialog.RoomGame type) as the user does. */
    protected VoiceChatActivity openGame(long uid, long roomId, int type) throws Exception {
        logIn(uid);
        VoiceChatActivity room = openRoom(roomId);
        openGame(room, type);
        return room;
    }

    /** The game icon of the room's bottom bar, then the game's entry in the grid, once the room's games are in. */
    protected static void openGame(VoiceChatActivity room, int type) throws InterruptedException {
        View[] entry = new View[1];
        await(5000, () -> {
            Fragment grid = room.getSupportFragmentManager().findFragmentByTag("RoomGameDialog");
            if (grid == null) {
                room.findViewById(R.id.iv_room_bottom_game).performClick();
                return false;
            }
            if (grid.getView() == null) {
                return false;
            }
            RecyclerView tiles = laidOut(grid.getView().findViewById(R.id.rcv_room_game));
            List<?> games = ((BaseQuickAdapter<?, ?>) tiles.getAdapter()).getData();
            for (int i = 0; i < games.size(); i++) {
                if (((RoomGameDialog.RoomGame) games.get(i)).getType() == type) {
                    entry[0] = tiles.findViewHolderForAdapterPosition(i).itemView;
                    return true;
                }
            }
            // opened before the room's games were in
            ((RoomGameDialog) grid).dismissAllowingStateLoss();
            return false;
        });
        entry[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The room's page of the class, once it has its view; null before. */
    protected static <T extends Fragment> T page(FragmentActivity room, Class<T> type) {
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Opens the game from the grid with frames coming (paused ones hold what follows a layout on the main queue);
     * from then frames don't move the clock, so a round's countdown moves only as the test plays it.
     */
    protected static <T extends Fragment> T openRoundGame(VoiceChatActivity room, int type, Class<T> pageType,
            Predicate<T> ready) throws InterruptedException {
        ShadowChoreographer.setPaused(false);
        openGame(room, type);
        ShadowChoreographer.setPaused(true);
        play(10000, () -> page(room, pageType) != null && ready.test(page(room, pageType)));
        return page(room, pageType);
    }

    /** Sets the lengths of the round game's phases (a name, then its seconds, for each) in the server's config. */
    protected void phaseSeconds(String game, Object... namesAndSeconds) {
        JsonObject c = server.state.config.getAsJsonObject(game);
        for (int i = 0; i < namesAndSeconds.length; i += 2) {
            c.addProperty((String) namesAndSeconds[i], (Number) namesAndSeconds[i + 1]);
        }
    }

    /** The list measured and laid out on a phone's screen, so that its rows exist. */
    protected static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The header (the top three) of the round games' rank dialog shown in the manager. */
    protected static View rankHeader(FragmentManager fm) {
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) fm.findFragmentByTag("VegetableRankDialog").getView()
                .findViewById(R.id.rcv_rank)).getAdapter()).getHeaderLayout();
    }

    /** The records of the round game's record dialog of the tag. */
    protected static BaseQuickAdapter<?, ?> records(FragmentManager fm, String tag) {
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) fm.findFragmentByTag(tag).getView()
                .findViewById(R.id.rcv_dice_record)).getAdapter();
    }

    /** Runs the clock in steps with the real one (a game's page checks its round against the real time) until the condition holds. */
    protected static void play(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The prompt shown over the screen, once it is up. */
    protected static PTPowerDialog prompt(FragmentActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("PTPowerDialog");
        return f instanceof PTPowerDialog && f.isAdded() && ((PTPowerDialog) f).getDialog() != null ? (PTPowerDialog) f : null;
    }

    /** A bet refused for too little gold: its prompt's OK opens the recharge page. */
    protected static void rechargeOffered(FragmentActivity activity) throws InterruptedException {
        play(5000, () -> prompt(activity) != null && prompt(activity).getDialog().findViewById(R.id.btn_dialog_ok) != null
                && "Not enough gold".equals(text(prompt(activity).getDialog().getWindow().getDecorView(), R.id.tv_dialog_content)));
        prompt(activity).getDialog().findViewById(R.id.btn_dialog_ok).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.melnotia.maimai.wallet.RechargeActivity", next.getComponent().getClassName());
    }

    /** The text of a label or an icon label. */
    protected static String text(View root, int id) {
        View v = root.findViewById(id);
        return v instanceof IconTextLayout ? ((IconTextLayout) v).getText().toString() : ((TextView) v).getText().toString();
    }
}
