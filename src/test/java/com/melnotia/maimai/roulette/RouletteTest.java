package com.melnotia.maimai.roulette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.components.ModuleLauncher;
import com.melnotia.maimai.roulette.dialog.RouletteDialog;
import com.melnotia.maimai.roulette.master.RouletteMaster;
import android.widget.TextView;
import com.melnotia.maimai.module.chatroom.ChatRoomNavigator;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.net.LocalServerTestBase;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.net.model.remoteconfig.NetConfig;
import com.melnotia.maimai.net.websocket.im.WebSocketUtils;
import com.melnotia.maimai.utils.roomManager.RoomManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The lucky wheel in a voice room, opened on the component bus as the room does: create, join, spin, cancel. */
@RunWith(RobolectricTestRunner.class)
public class RouletteTest extends LocalServerTestBase {
    private static final long AMIRA = 10001;
    private static final long KARIM = 10002;
    private static final long TALK = 20001;

    private ActivityController<VoiceChatActivity> room;
    private final OkHttpClient http = new OkHttpClient();

    @After
    public void leave() {
        RouletteMaster.getInstance().clear();
        RoomManager.leaveRoom(RoomManager.getRoomId());
        if (room != null && !room.get().isDestroyed()) {
            room.pause().stop().destroy();
        }
        WebSocketUtils.disconnect();
    }

    /** Logs in as the app does, enters the room through the navigator, and opens the game on the bus. */
    private FragmentManager openGame(long uid) throws Exception {
        AppGlobals.netConfigProperty.set(new NetConfig());
        loginAs(uid);
        UserInfo me = new UserInfo();
        me.lUid = uid;
        AppGlobals.userInfoProperty.set(me);
        int before = server.push.subscribes;
        MaiMaiAgent.userLogin().subscribe();
        await(5000, () -> server.push.subscribes > before);
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChatRoomNavigator.enterRoom(home, TALK);
        Intent intent = shadowOf(home).getNextStartedActivity();
        room = Robolectric.buildActivity(VoiceChatActivity.class, intent).setup();
        await(5000, () -> RoomManager.isInRoom() && RoomManager.getRoomId() == TALK);
        ModuleLauncher.initRoulette(room.get());
        ModuleLauncher.openRoulette();
        await(5000, () -> dialog() != null && dialog().getView() != null);
        return room.get().getSupportFragmentManager();
    }

    private RouletteDialog dialog() {
        return (RouletteDialog) room.get().getSupportFragmentManager().findFragmentByTag("RouletteDialog");
    }

    private String text(int id) {
        return ((TextView) dialog().getView().findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        dialog().getView().findViewById(id).performClick();
    }

    /** Another user's call, with that user's own session. */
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

    /** The owner creates a wheel (taking part) and another user joins it. */
    private void createAndJoin() throws Exception {
        openGame(KARIM);
        assertEquals("No lucky wheel yet", text(R.id.tv_roulette_state));
        tap(R.id.btn_roulette_create);
        await(5000, () -> RouletteMaster.getInstance().getGame() != null);
        assertEquals(19950, server.state.user(KARIM).gold);
        as(AMIRA, "/room/effective/enter", "roomId", TALK);
        as(AMIRA, "/activity/game/luckwheel/apply", "gameId", RouletteMaster.getInstance().getGame().gameId);
        await(5000, () -> "Entry 50, 2 players".equals(text(R.id.tv_roulette_state)));
        assertEquals("Karim, Amira", text(R.id.tv_roulette_players));
        assertEquals(4950, server.state.user(AMIRA).gold);
    }

    @Test
    public void theOwnersSpinPaysEveryEntryToThePlayerTheWheelStopsAt() throws Exception {
        createAndJoin();
        tap(R.id.btn_roulette_start);
        await(5000, () -> !text(R.id.tv_roulette_result).isEmpty());
        long winner = RouletteMaster.getInstance().getGame().winner;
        assertEquals("The wheel stopped at " + server.state.user(winner).nick + ": +100", text(R.id.tv_roulette_result));
        assertEquals(winner == KARIM ? 20050 : 19950, server.state.user(KARIM).gold);
        assertEquals(25000, server.state.user(KARIM).gold + server.state.user(AMIRA).gold);
        assertEquals(0, dialog().getView().findViewById(R.id.btn_roulette_create).getVisibility());
    }

    @Test
    public void theOwnersCancelReturnsTheEntries() throws Exception {
        createAndJoin();
        tap(R.id.btn_roulette_cancel);
        await(5000, () -> RouletteMaster.getInstance().getGame() == null && "No lucky wheel yet".equals(text(R.id.tv_roulette_state)));
        assertEquals(20000, server.state.user(KARIM).gold);
        assertEquals(5000, server.state.user(AMIRA).gold);
    }

    @Test
    public void joiningWithTooLittleGoldIsRefused() throws Exception {
        as(KARIM, "/room/effective/enter", "roomId", TALK);
        JsonObject wheel = as(KARIM, "/activity/game/luckwheel/create", "consumeType", 1, "consumeAmount", 1000);
        server.state.user(10003).gold = 50;
        openGame(10003);
        tap(R.id.btn_roulette_join);
        await(5000, () -> "Not enough gold".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(50, server.state.user(10003).gold);
        assertEquals(0, dialog().getView().findViewById(R.id.btn_roulette_join).getVisibility());
    }
}
