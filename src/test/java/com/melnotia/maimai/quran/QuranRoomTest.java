package com.melnotia.maimai.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.components.QuranComponentUtils;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.chatroom.ChatRoomNavigator;
import com.melnotia.maimai.net.LocalServerTestBase;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.net.model.remoteconfig.NetConfig;
import com.melnotia.maimai.net.websocket.im.WebSocketUtils;
import com.melnotia.maimai.quran.bean.QuranArticle;
import com.melnotia.maimai.quran.bean.Section;
import com.melnotia.maimai.quran.dialog.QuranArticleDialog;
import com.melnotia.maimai.quran.dialog.QuranSectionDialog;
import com.melnotia.maimai.quran.download.DownloadManager;
import com.melnotia.maimai.utils.roomManager.RoomManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The Quran room (room type 21): the panel the component bus puts into the room, search, play, pause, resume. */
@RunWith(RobolectricTestRunner.class)
public class QuranRoomTest extends LocalServerTestBase {
    static final long AMIRA = 10001;
    static final long KARIM = 10002;
    static final long ROOM = 20003;

    private ActivityController<VoiceChatActivity> controller;
    /** The downloader's service, which the system would start for the app. */
    private ServiceController<FileDownloadService.SharedMainProcessService> downloads;
    private final OkHttpClient http = new OkHttpClient();

    @After
    public void leave() {
        QuranComponentUtils.Companion.destroyQuran();
        FileDownloader.getImpl().unBindService();
        if (downloads != null) {
            downloads.destroy();
        }
        RoomManager.leaveRoom(RoomManager.getRoomId());
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        WebSocketUtils.disconnect();
    }

    /** Waits as the base does, with the main looper's clock moving on: the downloader posts its callbacks with a delay. */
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

    /** Enters the room as the app does, then the room hands its frame to the Quran component. */
    private FrameLayout enterQuranRoom(long uid) throws Exception {
        server.state.room(ROOM).type = 21;
        downloads = Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 1);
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
        QuranComponentUtils.Companion.initQuran(controller.get(), frame);
        await(10000, () -> QuranManager.Companion.getInstance().findArticle("112") != null);
        return frame;
    }

    private static RecyclerView list(androidx.fragment.app.DialogFragment dialog, int id) {
        return dialog.getView().findViewById(id);
    }

    @Test
    public void searchDownloadPlayPauseAndResumeASectionThatTheRoomSees() throws Exception {
        FrameLayout frame = enterQuranRoom(AMIRA);
        as(KARIM, "/room/effective/enter", "roomId", ROOM);
        VoiceChatActivity room = controller.get();
        frame.getChildAt(0).performClick();
        await(3000, () -> room.getSupportFragmentManager().findFragmentByTag("QuranArticleDialog") != null);
        QuranArticleDialog articles = (QuranArticleDialog) room.getSupportFragmentManager().findFragmentByTag("QuranArticleDialog");
        ((EditText) articles.getView().findViewById(R.id.et_quran_search)).setText("ikhlas");
        articles.getView().findViewById(R.id.btn_quran_search).performClick();
        RecyclerView articleList = list(articles, R.id.rcv_article_list);
        await(5000, () -> articleList.getAdapter().getItemCount() == 1
                && articleList.findViewHolderForAdapterPosition(0) != null);
        articleList.findViewHolderForAdapterPosition(0).itemView.performClick();

        await(3000, () -> room.getSupportFragmentManager().findFragmentByTag("QuranSectionDialog") != null);
        QuranSectionDialog sections = (QuranSectionDialog) room.getSupportFragmentManager().findFragmentByTag("QuranSectionDialog");
        RecyclerView sectionList = list(sections, R.id.rcv_section_list);
        await(3000, () -> sectionList.getAdapter().getItemCount() == 2);
        QuranArticle article = QuranManager.Companion.getInstance().findArticle("112");
        Section first = article.sections.get(0);
        ShadowMediaMetadataRetriever.addMetadata(DownloadManager.getInstance().getFile(first).getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        sections.getView().findViewById(R.id.btn_pack_download).performClick();
        await(10000, () -> DownloadManager.getInstance().isDownloaded(first)
                && DownloadManager.getInstance().isDownloaded(article.sections.get(1)));

        await(3000, () -> sectionList.findViewHolderForAdapterPosition(0) != null);
        sectionList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_play).performClick();
        await(5000, () -> QuranManager.Companion.getInstance().isPlaying(first));
        assertTrue(QuranPlayer.Companion.getInstance().isPlaying());
        JsonObject seen = as(KARIM, "/room/quran/status").getAsJsonObject("data").getAsJsonObject("playingSection");
        assertEquals("112001", seen.get("sectionSeq").getAsString());
        assertEquals(1, seen.get("playStatus").getAsInt());
        assertEquals("Al-Ikhlas", seen.get("articleName").getAsString());
        TextView panel = frame.findViewById(R.id.tv_quran_playing);
        assertTrue(panel.getText().toString(), panel.getText().toString().contains("Say: He is God"));

        sectionList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_play).performClick();
        await(5000, () -> QuranManager.Companion.getInstance().getQuranInfo().playingSection.playStatus == 2);
        assertFalse(QuranPlayer.Companion.getInstance().isPlaying());
        assertEquals(2, as(KARIM, "/room/quran/status").getAsJsonObject("data")
                .getAsJsonObject("playingSection").get("playStatus").getAsInt());

        sectionList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_play).performClick();
        await(5000, () -> QuranManager.Companion.getInstance().isPlaying(first));
        assertTrue(QuranComponentUtils.Companion.quranRoomIsPlaying());
    }
}
