/*
 * Robolectric tests of the singing room ROOM (20002). Through its panel, song search, song list
 * and upload screens, users queue, start, pause, cut and delete songs, while other users act on
 * the server directly through `as`. The client's view of the room is SingManager's jukebox,
 * meaning the current singerTrack and the queued tracks, and SingPlayer's playing flag; tests
 * compare these with the server's /room/singing answers. Waits use awaitWithClock. Screens a test
 * builds go into screens, and a running poll goes into polling, so that leave() can tear them down
 * after each test.
 */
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
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melnotia.maimai.components.SingComponentUtils;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.net.RoomTestBase;
import com.melnotia.maimai.sing.activity.SongSearchActivity;
import com.melnotia.maimai.sing.activity.UploadMusicActivity;
import com.melnotia.maimai.sing.adapter.SearchSongAdapter;
import com.melnotia.maimai.sing.bean.Jukebox;
import com.melnotia.maimai.sing.bean.SingerTrack;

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
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The singing room (seed room type 20): the panel the room shows, its song list, queue and lyrics. */
@RunWith(RobolectricTestRunner.class)
public class SingRoomTest extends RoomTestBase {
    /** The seed's singing room, Layla's. */
    static final long ROOM = 20002;

    /**
     * Set by enterSingRoom; the song list and its dialogs are looked up in it.
     */
    private VoiceChatActivity room;
    /**
     * Set only by the poll test; leave() stops it so it does not keep polling after that test.
     */
    private SingPollingTask polling;
    /** The singing room's own screens that a test opened. */
    private final java.util.List<ActivityController<?>> screens = new java.util.ArrayList<>();
    /**
     * Used only to download an uploaded song by its URL and count its bytes.
     */
    private final OkHttpClient http = new OkHttpClient();

    @After
    public void leave() {
        // Null unless the poll test ran.
        if (polling != null) {
            polling.stopPolling();
        }
        for (ActivityController<?> screen : screens) {
            // Each extra screen is taken through pause, stop and destroy so that none outlives its
            // test.
            screen.pause().stop().destroy();
        }
    }

    /** Enters the room from the navigator; the room's panel, once the jukebox is in. */
    private FrameLayout enterSingRoom(long uid) throws Exception {
        logIn(uid);
        room = openRoom(ROOM);
        FrameLayout panel = room.findViewById(R.id.room_panel);
        // The panel holds its one child, the singing panel, and SingManager has loaded the room's
        // jukebox; tests read both straight away.
        awaitWithClock(5000, () -> panel.getChildCount() == 1 && SingManager.Companion.getInstance().getJukeBox() != null);
        return panel;
    }

    private static SingerTrack singer() {
        // Null when no jukebox is loaded or when no one is singing; the cut step waits for exactly
        // that null.
        Jukebox box = SingManager.Companion.getInstance().getJukeBox();
        return box == null ? null : box.singerTrack;
    }

    private static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) com.melnotia.maimai.common.AppGlobals.AppContext.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The download tap comes after this, which marks the active network as a connected Wi-Fi
        // one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void tapOk(FragmentActivity activity) throws InterruptedException {
        // Waits until the confirmation tagged PTPowerDialog is added and its Dialog created, then
        // taps its OK button.
        awaitWithClock(3000, () -> activity.getSupportFragmentManager().findFragmentByTag("PTPowerDialog") != null
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PTPowerDialog")).getDialog() != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PTPowerDialog");
        dialog.getDialog().findViewById(R.id.btn_dialog_ok).performClick();
    }

    @Test
    public void searchQueueStartPauseCutAndDeleteASongWithItsLyrics() throws Exception {
        FrameLayout frame = enterSingRoom(LAYLA);
        // Karim enters on the server so that he can queue a song later.
        as(KARIM, "/room/effective/enter", "roomId", ROOM);
        frame.findViewById(R.id.btn_sing_empty_select).performClick();
        awaitWithClock(3000, () -> room.getSupportFragmentManager().findFragmentByTag("SongCountryDialog") != null);
        DialogFragment countries = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("SongCountryDialog");
        countries.getView().findViewById(R.id.layout_search_song).performClick();
        // The search screen is started by the country dialog's entry; it is built from the
        // recorded intent and kept in screens for teardown.
        Intent started = shadowOf(room).getNextStartedActivity();
        assertEquals(SongSearchActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<SongSearchActivity> searching = Robolectric.buildActivity(SongSearchActivity.class, started).setup();
        screens.add(searching);
        SongSearchActivity search = searching.get();
        RecyclerView results = search.findViewById(R.id.rcv_songsearch);
        ((EditText) search.findViewById(R.id.et_sing_search)).setText("no such song");
        search.findViewById(R.id.btn_sing_search).performClick();
        // A search with no match switches the adapter to its empty view.
        awaitWithClock(5000, () -> ((SearchSongAdapter) results.getAdapter()).hasEmptyView());
        ((EditText) search.findViewById(R.id.et_sing_search)).setText("desert");
        search.findViewById(R.id.btn_sing_search).performClick();
        // "desert" matches exactly one song, and its row must be laid out before its views can be
        // reached.
        awaitWithClock(5000, () -> ((SearchSongAdapter) results.getAdapter()).getData().size() == 1
                && results.findViewHolderForAdapterPosition(0) != null);
        View download = results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_item_search_download);
        onWifi();
        download.performClick();
        View sing = download.findViewById(R.id.btn_layout_sing);
        // The sing button sits inside the download area and shows once the download is done, hence
        // the longer 10000 ms wait.
        awaitWithClock(10000, () -> sing.getVisibility() == View.VISIBLE);

        // not on a mic yet: the row takes a free seat, then queues the song
        download.performClick();
        // The confirmation for taking a free seat appears on the search screen, so its OK button
        // is tapped there.
        tapOk(search);
        // Layla, on a mic now, becomes the current singer with her song still preparing.
        awaitWithClock(5000, () -> singer() != null && singer().user.uid == LAYLA);
        assertEquals("Desert Wind", singer().song.songName);
        assertEquals(SingerTrack.STATE_PREPARING, singer().state);
        assertTrue(SingManager.Companion.isInMic());
        as(KARIM, "/room/singing/song", "songId", 1);
        // Karim's song queues behind Layla's, so the jukebox holds 2 tracks.
        awaitWithClock(3000, () -> SingManager.Companion.getInstance().getJukeBox().tracks.size() == 2);

        frame.findViewById(R.id.btn_sing_empty_startsing).performClick();
        awaitWithClock(5000, () -> SingComponentUtils.Companion.singRoomIsPlaying());
        // The server's own state shows the same playing state as the client.
        assertEquals(SingerTrack.STATE_PLAYING, as(KARIM, "/room/singing/info").getAsJsonObject("data")
                .getAsJsonObject("singerTrack").get("state").getAsInt());

        frame.findViewById(R.id.btn_sing_lyrics).performClick();
        TextView lyrics = frame.findViewById(R.id.tv_lyrics_content);
        awaitWithClock(5000, () -> lyrics.getText().toString().contains("Sand and stars"));
        frame.findViewById(R.id.layout_lyrics).performClick();

        frame.findViewById(R.id.btn_sing_setting).performClick();
        frame.findViewById(R.id.btn_sing_setting_pause).performClick();
        // The first pause tap suspends the track and stops the player; the second resumes both.
        awaitWithClock(5000, () -> singer().state == SingerTrack.STATE_SUSPEND);
        assertFalse(SingPlayer.Companion.getInstance().isPlaying());
        frame.findViewById(R.id.btn_sing_setting_pause).performClick();
        awaitWithClock(5000, () -> singer().state == SingerTrack.STATE_PLAYING && SingPlayer.Companion.getInstance().isPlaying());

        frame.findViewById(R.id.btn_sing_content_list).performClick();
        awaitWithClock(3000, () -> room.getSupportFragmentManager().findFragmentByTag("RoomSongListDialog") != null);
        DialogFragment list = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("RoomSongListDialog");
        RecyclerView queue = list.getView().findViewById(R.id.rcv_dialog_list);
        // Row 1 is Karim's queued song; it must be laid out before its delete icon is reached.
        awaitWithClock(3000, () -> queue.getAdapter().getItemCount() == 2 && queue.findViewHolderForAdapterPosition(1) != null);
        View delete = queue.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_item_song_delete);
        // Layla, the room's owner, sees a delete icon on another singer's row.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        tapOk(room);
        awaitWithClock(5000, () -> SingManager.Companion.getInstance().getJukeBox().tracks.size() == 1);
        // The server's list agrees with the client's: one track left.
        assertEquals(1, as(KARIM, "/room/singing/info").getAsJsonObject("data").getAsJsonArray("tracks").size());

        frame.findViewById(R.id.btn_sing_setting).performClick();
        frame.findViewById(R.id.btn_sing_setting_cut).performClick();
        // With no song queued behind hers, cutting the current one leaves no singer and brings
        // back the empty panel's select button.
        awaitWithClock(5000, () -> singer() == null);
        assertFalse(SingPlayer.Companion.getInstance().isPlaying());
        assertEquals(View.VISIBLE, frame.findViewById(R.id.btn_sing_empty_select).getVisibility());
    }

    @Test
    public void theOpenLyricsShowTheNextSongsAfterACut() throws Exception {
        FrameLayout frame = enterSingRoom(LAYLA);
        as(KARIM, "/room/effective/enter", "roomId", ROOM);
        as(AMIRA, "/room/effective/enter", "roomId", ROOM);
        // Karim's song goes into an empty queue, so the answer's singerTrack is his track, and its
        // id is kept for the cut.
        long karims = as(KARIM, "/room/singing/song", "songId", 1).getAsJsonObject("data")
                .getAsJsonObject("singerTrack").get("trackId").getAsLong();
        as(AMIRA, "/room/singing/song", "songId", 3);
        awaitWithClock(5000, () -> SingManager.Companion.getInstance().getJukeBox().tracks.size() == 2);
        frame.findViewById(R.id.btn_sing_lyrics).performClick();
        TextView lyrics = frame.findViewById(R.id.tv_lyrics_content);
        // The lyrics are opened while both songs are queued.
        awaitWithClock(5000, () -> lyrics.getText().toString().contains("The river wakes"));

        as(KARIM, "/room/singing/cut", "trackId", karims);
        // After the server-side cut the open lyrics panel changes its text without being reopened
        // and stays visible.
        awaitWithClock(5000, () -> lyrics.getText().toString().contains("Sand and stars"));
        assertEquals(View.VISIBLE, frame.findViewById(R.id.layout_lyrics).getVisibility());
    }

    @Test
    public void aSingerWhoLeavesTheRoomTakesTheirSongsOffTheQueue() throws Exception {
        as(KARIM, "/room/effective/enter", "roomId", ROOM);
        as(LAYLA, "/room/effective/enter", "roomId", ROOM);
        long karims = as(KARIM, "/room/singing/song", "songId", 1).getAsJsonObject("data")
                .getAsJsonObject("singerTrack").get("trackId").getAsLong();
        // Karim starts his own track, so it is being sung when he leaves.
        as(KARIM, "/room/singing/start", "trackId", karims);
        as(LAYLA, "/room/singing/song", "songId", 3);
        as(KARIM, "/room/singing/song", "songId", 2);
        FrameLayout frame = enterSingRoom(AMIRA);
        TextView count = frame.findViewById(R.id.tv_sing_content_num);
        // Amira enters last: the count shows all 3 queued songs, and the content song-name field
        // shows the current singer, Karim.
        awaitWithClock(5000, () -> "3".contentEquals(count.getText()));
        assertEquals("Karim", ((TextView) frame.findViewById(R.id.tv_sing_content_songname)).getText().toString());

        // Karim's song being sung is cut and his queued one goes: Layla's waits for her
        as(KARIM, "/room/effective/exit");
        // Karim's exit removes both his tracks, leaving Layla's as the only one.
        awaitWithClock(5000, () -> "1".contentEquals(count.getText()));
        assertEquals(SingerTrack.STATE_PREPARING, singer().state);
        // Her track now waits in the preparing state, and the panel shows her name in the sing
        // error area.
        assertEquals("Layla", ((TextView) frame.findViewById(R.id.tv_sing_error_songname)).getText().toString());
    }

    @Test
    public void onlyTheSingerOrAManagerChangesATrackAndOnlyInItsTurn() throws Exception {
        as(LAYLA, "/room/effective/enter", "roomId", ROOM);
        as(KARIM, "/room/effective/enter", "roomId", ROOM);
        as(KARIM, "/room/singing/song", "songId", 1);
        JsonObject box = as(LAYLA, "/room/singing/song", "songId", 3).getAsJsonObject("data");
        long karims = box.getAsJsonObject("singerTrack").get("trackId").getAsLong();
        // Karim queued first, so his track is the current one and Layla's sits at index 1 of
        // tracks.
        long laylas = box.getAsJsonArray("tracks").get(1).getAsJsonObject().get("trackId").getAsLong();

        // Layla's track is not first in line, so starting it is refused with 400.
        assertEquals(400, as(LAYLA, "/room/singing/start", "trackId", laylas).get("code").getAsInt());
        // Karim's track was never started here, and suspending it is refused with 400.
        assertEquals(400, as(KARIM, "/room/singing/suspend", "trackId", karims).get("code").getAsInt());
        // Karim cannot delete another singer's track; the server answers with code 111.
        assertEquals(111, as(KARIM, "/room/singing/delete", "trackId", laylas).get("code").getAsInt());
        // the room's owner may cut another singer's song; the next one then waits for its singer
        JsonObject after = as(LAYLA, "/room/singing/cut", "trackId", karims).getAsJsonObject("data");
        assertEquals(laylas, after.getAsJsonObject("singerTrack").get("trackId").getAsLong());
        assertEquals(SingerTrack.STATE_PREPARING, after.getAsJsonObject("singerTrack").get("state").getAsInt());
        assertEquals(1, after.getAsJsonArray("tracks").size());
    }

    @Test
    public void uploadASongThatTheLibraryThenFinds() throws Exception {
        enterSingRoom(AMIRA);
        // Built directly, not from the room, and kept in screens for teardown.
        ActivityController<UploadMusicActivity> uploading = Robolectric.buildActivity(UploadMusicActivity.class).setup();
        screens.add(uploading);
        UploadMusicActivity upload = uploading.get();
        TextView type = upload.findViewById(R.id.tv_select_song_type);
        // The song type is filled from the server before the upload begins; "Egypt" turns up below
        // as country "EG".
        awaitWithClock(5000, () -> "Egypt".contentEquals(type.getText()));

        File mp3 = new File(upload.getCacheDir(), "river.mp3");
        // The file is 2048 zero bytes; only its length is checked after the download.
        Files.write(mp3.toPath(), new byte[2048]);
        // The shadow retriever gives back this title, artist and duration (95000 ms) when the
        // upload screen reads the file.
        ShadowMediaMetadataRetriever.addMetadata(mp3.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "River Song");
        ShadowMediaMetadataRetriever.addMetadata(mp3.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Amira");
        ShadowMediaMetadataRetriever.addMetadata(mp3.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "95000");
        upload.findViewById(R.id.layout_add_song).performClick();
        Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // receiveResult returns the file's Uri to the screen as if the picker had chosen it, and
        // the name field then takes the title.
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mp3)));
        assertEquals("River Song", ((EditText) upload.findViewById(R.id.et_song_name)).getText().toString());

        upload.findViewById(R.id.btn_upload).performClick();
        // The test takes the dialog's appearance to mean the upload is done before it searches the
        // library.
        awaitWithClock(5000, () -> upload.getSupportFragmentManager().findFragmentByTag("PTPowerDialog") != null);
        JsonObject found = as(KARIM, "/room/ktvsong/search", "word", "river").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("Amira", found.get("songAuthor").getAsString());
        // 95000 ms is stored as 95 seconds.
        assertEquals(95, found.get("songDuration").getAsInt());
        assertEquals("EG", found.get("country").getAsString());
        // The returned songUrl serves the uploaded file, so it must hold exactly the 2048 bytes
        // written.
        try (Response file = http.newCall(new Request.Builder().url(found.get("songUrl").getAsString()).build()).execute()) {
            assertEquals(2048, file.body().bytes().length);
        }
    }

    @Test
    public void thePollAnswersWithTheRoomsJukebox() throws Exception {
        enterSingRoom(AMIRA);
        as(KARIM, "/room/effective/enter", "roomId", ROOM);
        as(KARIM, "/room/singing/song", "songId", 2);
        // The listener's callbacks set these while the test thread polls them, so both are held in
        // AtomicReferences.
        AtomicReference<Jukebox> polled = new AtomicReference<>();
        AtomicReference<Boolean> timedOut = new AtomicReference<>(false);
        // Kept in the field so that leave() stops it even when an assertion fails.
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
        // The first answer should already carry Karim's queued song as the current singerTrack.
        polling.startPolling();
        awaitWithClock(5000, () -> polled.get() != null);
        assertNotNull(polled.get().singerTrack);
        assertEquals(KARIM, polled.get().singerTrack.user.uid);
        assertEquals("Cairo Lights", polled.get().singerTrack.song.songName);
        // The poll answered before timing out.
        assertFalse(timedOut.get());
    }
}
