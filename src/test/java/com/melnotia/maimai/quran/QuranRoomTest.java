/*
 * Tests the Quran room against the test server from RoomTestBase. A user enters the room and waits
 * for its panel and for article 112 to load. The flow then searches, opens the article's sections,
 * downloads them and plays, pauses and resumes the first one. Another user reads the room's Quran
 * status over the API to check what the room sees. The downloader's service is started by hand for
 * each test and torn down afterwards.
 */
package com.melnotia.maimai.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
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

/** The Quran room (seed room type 21): the panel the room shows, search, play, pause, resume, leaving. */
@RunWith(RobolectricTestRunner.class)
public class QuranRoomTest extends RoomTestBase {
    static final long ROOM = 20006;

    private VoiceChatActivity room;
    /** The downloader's service, which the system would start for the app. */
    private ServiceController<FileDownloadService.SharedMainProcessService> downloads;

    /**
     * Unbinding and destroying the service keeps one test's downloads from carrying into the next.
     */
    @After
    public void stopDownloads() {
        FileDownloader.getImpl().unBindService();
        if (downloads != null) {
            downloads.destroy();
        }
    }

    /** Enters the room from the navigator; the room's panel, once the Quran's articles are in. */
    private FrameLayout enterQuranRoom(long uid) throws Exception {
        // Robolectric runs no system services, so the downloader's service is created and started
        // here before any download is asked for.
        downloads = Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 1);
        logIn(uid);
        room = openRoom(ROOM);
        FrameLayout panel = room.findViewById(R.id.room_panel);
        // The panel has one child, the Quran entry, and article 112 must be loaded before
        // playFirstSection can look it up.
        awaitWithClock(10000, () -> panel.getChildCount() == 1 && QuranManager.Companion.getInstance().findArticle("112") != null);
        return panel;
    }

    private static RecyclerView list(androidx.fragment.app.DialogFragment dialog, int id) {
        return dialog.getView().findViewById(id);
    }

    /** From the panel: the article search, the article's sections downloaded, the first one played; its list. */
    private RecyclerView playFirstSection(FrameLayout panel) throws Exception {
        panel.getChildAt(0).performClick();
        awaitWithClock(3000, () -> room.getSupportFragmentManager().findFragmentByTag("QuranArticleDialog") != null);
        QuranArticleDialog articles = (QuranArticleDialog) room.getSupportFragmentManager().findFragmentByTag("QuranArticleDialog");
        ((EditText) articles.getView().findViewById(R.id.et_quran_search)).setText("ikhlas");
        articles.getView().findViewById(R.id.btn_quran_search).performClick();
        RecyclerView articleList = list(articles, R.id.rcv_article_list);
        awaitWithClock(5000, () -> articleList.getAdapter().getItemCount() == 1
                && articleList.findViewHolderForAdapterPosition(0) != null);
        articleList.findViewHolderForAdapterPosition(0).itemView.performClick();

        awaitWithClock(3000, () -> room.getSupportFragmentManager().findFragmentByTag("QuranSectionDialog") != null);
        QuranSectionDialog sections = (QuranSectionDialog) room.getSupportFragmentManager().findFragmentByTag("QuranSectionDialog");
        RecyclerView sectionList = list(sections, R.id.rcv_section_list);
        // The article has two sections, and both are downloaded below.
        awaitWithClock(3000, () -> sectionList.getAdapter().getItemCount() == 2);
        QuranArticle article = QuranManager.Companion.getInstance().findArticle("112");
        Section first = article.sections.get(0);
        // Registers a 60000 ms duration for the path the first section downloads to, so that
        // reading the file's metadata in the player gets a length.
        ShadowMediaMetadataRetriever.addMetadata(DownloadManager.getInstance().getFile(first).getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        // Downloads every section of the article at once; playing waits until both files are
        // present.
        sections.getView().findViewById(R.id.btn_pack_download).performClick();
        awaitWithClock(10000, () -> DownloadManager.getInstance().isDownloaded(first)
                && DownloadManager.getInstance().isDownloaded(article.sections.get(1)));

        awaitWithClock(3000, () -> sectionList.findViewHolderForAdapterPosition(0) != null);
        sectionList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_play).performClick();
        awaitWithClock(5000, () -> QuranManager.Companion.getInstance().isPlaying(first));
        return sectionList;
    }

    @Test
    public void searchDownloadPlayPauseAndResumeASectionThatTheRoomSees() throws Exception {
        FrameLayout panel = enterQuranRoom(AMIRA);
        // KARIM enters the room through the API, so the status calls below read the room as
        // another member sees it.
        as(KARIM, "/room/effective/enter", "roomId", ROOM);
        RecyclerView sectionList = playFirstSection(panel);
        assertTrue(QuranPlayer.Companion.getInstance().isPlaying());
        JsonObject seen = as(KARIM, "/room/quran/status").getAsJsonObject("data").getAsJsonObject("playingSection");
        assertEquals("112001", seen.get("sectionSeq").getAsString());
        // playStatus 1 is the playing state, and the same play button later sets it to 2.
        assertEquals(1, seen.get("playStatus").getAsInt());
        assertEquals("Al-Ikhlas", seen.get("articleName").getAsString());
        TextView playing = panel.findViewById(R.id.tv_quran_playing);
        assertTrue(playing.getText().toString(), playing.getText().toString().contains("Say: He is God"));

        // The same button pauses a section that is playing.
        sectionList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_play).performClick();
        awaitWithClock(5000, () -> QuranManager.Companion.getInstance().getQuranInfo().playingSection.playStatus == 2);
        assertFalse(QuranPlayer.Companion.getInstance().isPlaying());
        JsonObject paused = as(KARIM, "/room/quran/status").getAsJsonObject("data").getAsJsonObject("playingSection");
        assertEquals(2, paused.get("playStatus").getAsInt());

        // resumed, the section goes on air with the time that was left at the pause
        sectionList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_play).performClick();
        awaitWithClock(5000, () -> QuranManager.Companion.getInstance().getQuranInfo().playingSection.playStatus == 1);
        assertTrue(QuranComponentUtils.Companion.quranRoomIsPlaying());
        // The resumed countdown equals the one the server reported at the pause.
        assertEquals(paused.get("countdown").getAsInt(), QuranManager.Companion.getInstance().getQuranInfo().playingSection.countdown);
    }

    @Test
    public void leavingTheRoomTakesItsSectionOffTheAir() throws Exception {
        FrameLayout panel = enterQuranRoom(AMIRA);
        as(KARIM, "/room/effective/enter", "roomId", ROOM);
        playFirstSection(panel);

        room.findViewById(R.id.tv_room_exit).performClick();
        // The player stops as soon as the exit click returns, while the server leaves the room
        // asynchronously.
        assertFalse(QuranPlayer.Companion.getInstance().isPlaying());
        await(5000, () -> server.state.roomOf(AMIRA) == null);
        assertFalse(as(KARIM, "/room/quran/status").getAsJsonObject("data").has("playingSection"));
    }
}
