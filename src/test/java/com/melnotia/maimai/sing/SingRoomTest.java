package com.melnotia.maimai.sing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.components.SingComponentUtils;
import com.melnotia.maimai.module.chatroom.ChatRoomNavigator;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.net.LocalServerTestBase;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.net.model.remoteconfig.NetConfig;
import com.melnotia.maimai.net.websocket.im.WebSocketUtils;
import com.melnotia.maimai.sing.activity.SongSearchActivity;
import com.melnotia.maimai.sing.activity.UploadMusicActivity;
import com.melnotia.maimai.sing.adapter.SearchSongAdapter;
import com.melnotia.maimai.sing.bean.Jukebox;
import com.melnotia.maimai.sing.bean.SingerTrack;
import com.melnotia.maimai.utils.roomManager.RoomManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The singing room (room type 20): the view the component bus puts into the room, its song list, queue and panel. */
@RunWith(RobolectricTestRunner.class)
public class SingRoomTest extends LocalServerTestBase {
    static final long AMIRA = 10001;
    static final long KARIM = 10002;
    static final long ROOM = 20003;

    private ActivityController<VoiceChatActivity> controller;
    private SingPollingTask polling;
    /** The singing room's own screens that a test opened. */
    private final java.util.List<ActivityController<?>> screens = new java.util.ArrayList<>();
    private final OkHttpClient http = new OkHttpClient();

    @After
    public void leave() {
        if (polling != null) {
            polling.stopPolling();
        }
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        SingComponentUtils.Companion.destroySing();
        RoomManager.leaveRoom(RoomManager.getRoomId());
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        WebSocketUtils.disconnect();
    }

    /** Waits with the main looper's clock moving on. */
    protected static void await(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private JsonObject as(long uid, String path, Object... params) throws Exception {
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

    /** Enters the room as the app does, then the room hands its frame to the singing component. */
    private FrameLayout enterSingRoom(long uid) throws Exception {
        server.state.room(ROOM).type = 20;
        AppGlobals.netConfigProperty.set(new NetConfig());
        loginAs(uid);
        UserInfo me = new UserInfo();
        me.lUid = uid;
        AppGlobals.userInfoProperty.set(me);
        int before = server.push.subscribes;
        MaiMaiAgent.userLogin().subscribe();
        await(5000, () -> server.push.subscribes > before);
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChatRoomNavigator.enterRoom(home, ROOM);
        Intent intent = shadowOf(home).getNextStartedActivity();
        controller = Robolectric.buildActivity(VoiceChatActivity.class, intent).setup();
        await(5000, () -> RoomManager.isInRoom() && RoomManager.getRoomId() == ROOM);
        FrameLayout frame = new FrameLayout(controller.get());
        controller.get().setContentView(frame);
        SingComponentUtils.Companion.initSing(controller.get(), frame);
        await(5000, () -> SingManager.Companion.getInstance().getJukeBox() != null);
        return frame;
    }

    private static SingerTrack singer() {
        Jukebox box = SingManager.Companion.getInstance().getJukeBox();
        return box == null ? null : box.singerTrack;
    }

    private static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) com.melnotia.maimai.common.AppGlobals.AppContext.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void tapOk(FragmentActivity activity) throws InterruptedException {
        await(3000, () -> activity.getSupportFragmentManager().findFragmentByTag("PTPowerDialog") != null
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PTPowerDialog")).getDialog() != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PTPowerDialog");
        dialog.getDialog().findViewById(R.id.btn_dialog_ok).performClick();
    }

    @Test
    public void searchQueueStartPauseCutAndDeleteASongWithItsLyrics() throws Exception {
        FrameLayout frame = enterSingRoom(AMIRA);
        as(KARIM, "/room/effective/enter", "roomId", ROOM);
        VoiceChatActivity room = controller.get();
        frame.findViewById(R.id.btn_sing_empty_select).performClick();
        await(3000, () -> room.getSupportFragmentManager().findFragmentByTag("SongCountryDialog") != null);
        DialogFragment countries = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("SongCountryDialog");
        countries.getView().findViewById(R.id.layout_search_song).performClick();
        Intent started = shadowOf(room).getNextStartedActivity();
        assertEquals(SongSearchActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<SongSearchActivity> searching = Robolectric.buildActivity(SongSearchActivity.class, started).setup();
        screens.add(searching);
        SongSearchActivity search = searching.get();
        ((EditText) search.findViewById(R.id.et_sing_search)).setText("desert");
        search.findViewById(R.id.btn_sing_search).performClick();
        RecyclerView results = search.findViewById(R.id.rcv_songsearch);
        await(5000, () -> ((SearchSongAdapter) results.getAdapter()).getData().size() == 1
                && results.findViewHolderForAdapterPosition(0) != null);
        View download = results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_item_search_download);
        onWifi();
        download.performClick();
        View sing = download.findViewById(R.id.btn_layout_sing);
        await(10000, () -> sing.getVisibility() == View.VISIBLE);

        // not on a mic yet: the row takes a free seat, then queues the song
        download.performClick();
        tapOk(search);
        await(5000, () -> singer() != null && singer().user.uid == AMIRA);
        assertEquals("Desert Wind", singer().song.songName);
        assertEquals(SingerTrack.STATE_PREPARING, singer().state);
        assertTrue(SingManager.Companion.isInMic());
        as(KARIM, "/room/singing/song", "songId", 1);
        await(3000, () -> SingManager.Companion.getInstance().getJukeBox().tracks.size() == 2);

        frame.findViewById(R.id.btn_sing_empty_startsing).performClick();
        await(5000, () -> SingComponentUtils.Companion.singRoomIsPlaying());
        assertEquals(SingerTrack.STATE_PLAYING, as(KARIM, "/room/singing/info").getAsJsonObject("data")
                .getAsJsonObject("singerTrack").get("state").getAsInt());

        frame.findViewById(R.id.btn_sing_lyrics).performClick();
        TextView lyrics = frame.findViewById(R.id.tv_lyrics_content);
        await(5000, () -> lyrics.getText().toString().contains("Sand and stars"));
        frame.findViewById(R.id.layout_lyrics).performClick();

        frame.findViewById(R.id.btn_sing_setting).performClick();
        frame.findViewById(R.id.btn_sing_setting_pause).performClick();
        await(5000, () -> singer().state == SingerTrack.STATE_SUSPEND);
        assertFalse(SingPlayer.Companion.getInstance().isPlaying());
        frame.findViewById(R.id.btn_sing_setting_pause).performClick();
        await(5000, () -> singer().state == SingerTrack.STATE_PLAYING && SingPlayer.Companion.getInstance().isPlaying());

        frame.findViewById(R.id.btn_sing_content_list).performClick();
        await(3000, () -> room.getSupportFragmentManager().findFragmentByTag("RoomSongListDialog") != null);
        DialogFragment list = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("RoomSongListDialog");
        RecyclerView queue = list.getView().findViewById(R.id.rcv_dialog_list);
        await(3000, () -> queue.getAdapter().getItemCount() == 2 && queue.findViewHolderForAdapterPosition(1) != null);
        View delete = queue.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_item_song_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        tapOk(room);
        await(5000, () -> SingManager.Companion.getInstance().getJukeBox().tracks.size() == 1);
        assertEquals(1, as(KARIM, "/room/singing/info").getAsJsonObject("data").getAsJsonArray("tracks").size());

        frame.findViewById(R.id.btn_sing_setting).performClick();
        frame.findViewById(R.id.btn_sing_setting_cut).performClick();
        await(5000, () -> singer() == null);
        assertFalse(SingPlayer.Companion.getInstance().isPlaying());
        assertEquals(View.VISIBLE, frame.findViewById(R.id.btn_sing_empty_select).getVisibility());
    }

    @Test
    public void onlyTheSingerOrAManagerChangesATrackAndOnlyInItsTurn() throws Exception {
        as(AMIRA, "/room/effective/enter", "roomId", ROOM);
        as(KARIM, "/room/effective/enter", "roomId", ROOM);
        as(KARIM, "/room/singing/song", "songId", 1);
        JsonObject box = as(AMIRA, "/room/singing/song", "songId", 3).getAsJsonObject("data");
        long karims = box.getAsJsonObject("singerTrack").get("trackId").getAsLong();
        long amiras = box.getAsJsonArray("tracks").get(1).getAsJsonObject().get("trackId").getAsLong();

        assertEquals(400, as(AMIRA, "/room/singing/start", "trackId", amiras).get("code").getAsInt());
        assertEquals(400, as(KARIM, "/room/singing/suspend", "trackId", karims).get("code").getAsInt());
        assertEquals(111, as(KARIM, "/room/singing/delete", "trackId", amiras).get("code").getAsInt());
        // the room's owner may cut another singer's song; the next one then waits for its singer
        JsonObject after = as(AMIRA, "/room/singing/cut", "trackId", karims).getAsJsonObject("data");
        assertEquals(amiras, after.getAsJsonObject("singerTrack").get("trackId").getAsLong());
        assertEquals(SingerTrack.STATE_PREPARING, after.getAsJsonObject("singerTrack").get("state").getAsInt());
        assertEquals(1, after.getAsJsonArray("tracks").size());
    }

    @Test
    public void uploadASongThatTheLibraryThenFinds() throws Exception {
        enterSingRoom(AMIRA);
        ActivityController<UploadMusicActivity> uploading = Robolectric.buildActivity(UploadMusicActivity.class).setup();
        screens.add(uploading);
        UploadMusicActivity upload = uploading.get();
        TextView type = upload.findViewById(R.id.tv_select_song_type);
        await(5000, () -> "Egypt".contentEquals(type.getText()));

        File mp3 = new File(upload.getCacheDir(), "river.mp3");
        Files.write(mp3.toPath(), new byte[2048]);
        ShadowMediaMetadataRetriever.addMetadata(mp3.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "River Song");
        ShadowMediaMetadataRetriever.addMetadata(mp3.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Amira");
        ShadowMediaMetadataRetriever.addMetadata(mp3.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "95000");
        upload.findViewById(R.id.layout_add_song).performClick();
        Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mp3)));
        assertEquals("River Song", ((EditText) upload.findViewById(R.id.et_song_name)).getText().toString());

        upload.findViewById(R.id.btn_upload).performClick();
        await(5000, () -> upload.getSupportFragmentManager().findFragmentByTag("PTPowerDialog") != null);
        JsonObject found = as(KARIM, "/room/ktvsong/search", "word", "river").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("Amira", found.get("songAuthor").getAsString());
        assertEquals(95, found.get("songDuration").getAsInt());
        assertEquals("EG", found.get("country").getAsString());
        try (Response file = http.newCall(new Request.Builder().url(found.get("songUrl").getAsString()).build()).execute()) {
            assertEquals(2048, file.body().bytes().length);
        }
    }

    @Test
    public void thePollAnswersWithTheRoomsJukebox() throws Exception {
        enterSingRoom(AMIRA);
        as(KARIM, "/room/effective/enter", "roomId", ROOM);
        as(KARIM, "/room/singing/song", "songId", 2);
        AtomicReference<Jukebox> polled = new AtomicReference<>();
        AtomicReference<Boolean> timedOut = new AtomicReference<>(false);
        polling = new SingPollingTask();
        polling.setPollingListener(new SingPollingTask.PollingListener() {
            @Override
            public void onTimeout() {
                timedOut.set(true);
            }

            @Override
            public void onPolling(Jukebox jukebox) {
                polled.set(jukebox);
            }
        });
        polling.startPolling();
        await(5000, () -> polled.get() != null);
        assertNotNull(polled.get().singerTrack);
        assertEquals(KARIM, polled.get().singerTrack.user.uid);
        assertEquals("Cairo Lights", polled.get().singerTrack.song.songName);
        assertFalse(timedOut.get());
    }
}
