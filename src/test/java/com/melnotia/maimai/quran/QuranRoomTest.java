package com.melnotia.maimai.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.google.gson.JsonObject;
import com.melnotia.maimai.components.QuranComponentUtils;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.net.RoomTestBase;
import com.melnotia.maimai.quran.bean.QuranArticle;
import com.melnotia.maimai.quran.bean.Section;
import com.melnotia.maimai.quran.dialog.QuranArticleDialog;
import com.melnotia.maimai.quran.dialog.QuranSectionDialog;
import com.melnotia.maimai.quran.download.DownloadManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.time.Duration;
import java.util.function.BooleanSupplier;


/** The Quran room (room type 21): the panel the component bus puts into the room, search, play, pause, resume. */
@RunWith(RobolectricTestRunner.class)
public class QuranRoomTest extends RoomTestBase {
    static final long ROOM = 20003;

    private VoiceChatActivity room;
    /** The downloader's service, which the system would start for the app. */
    private ServiceController<FileDownloadService.SharedMainProcessService> downloads;

    @After
    public void stopQuran() {
        QuranComponentUtils.Companion.destroyQuran();
        FileDownloader.getImpl().unBindService();
        if (downloads != null) {
            downloads.destroy();
        }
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

    /** Enters the room as the app does, then the room hands its frame to the Quran component. */
    private FrameLayout enterQuranRoom(long uid) throws Exception {
        server.state.room(ROOM).type = 21;
        downloads = Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 1);
        logIn(uid);
        room = openRoom(ROOM);
        FrameLayout frame = new FrameLayout(room);
        room.setContentView(frame);
        QuranComponentUtils.Companion.initQuran(room, frame);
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
