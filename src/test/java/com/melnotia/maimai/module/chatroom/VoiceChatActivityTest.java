/*
 * Tests of the voice room activity, entered through the room navigator against the local server
 * and the ThunderEngine instance. Each test logs in, opens a room, and drives it by tapping seat
 * avatars, picking menu lines, pressing bar buttons and sliding the speaker slider. Other users
 * act through direct server calls, and the room sees those only through pushes. Checks cover the
 * room's views, the server's State, RoomManager's view of the room and the engine's channel and
 * audio state. Minimising moves the room into the floating window, which these tests also drive.
 */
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
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dallevex.keke.R;
import com.dallevex.keke.server.State;
import com.melnotia.maimai.module.chatroom.widge.ChatSeatView;
import com.melnotia.maimai.net.RoomTestBase;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.ui.widget.floatWindow.FloatWindowManager;
import com.melnotia.maimai.utils.roomManager.RoomManager;
import com.pelmezo.livesdk.ThunderEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


/** The voice room, entered through the room navigator as the home lists do, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class VoiceChatActivityTest extends RoomTestBase {
    /**
     * The id of a room the server guards with an entry code: 1111 is refused and 2468 lets the
     * user in.
     */
    private static final long LOCKED = 20004;

    /**
     * Logs in first, because openRoom enters as the logged-in user.
     */
    private VoiceChatActivity enter(long uid, long roomId) throws Exception {
        logIn(uid);
        return openRoom(roomId);
    }

    private static ChatSeatView seat(VoiceChatActivity activity, int index) {
        // Eight seat views, indices 0 to 7. A higher index throws ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.view_chat_seat_1, R.id.view_chat_seat_2, R.id.view_chat_seat_3, R.id.view_chat_seat_4,
                R.id.view_chat_seat_5, R.id.view_chat_seat_6, R.id.view_chat_seat_7, R.id.view_chat_seat_8};
        return activity.findViewById(ids[index]);
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a seat's avatar a second after the last tap (the seat ignores quicker ones). */
    private static void tap(ChatSeatView seat) {
        // The 1.1-second gap keeps this tap from counting as a quick repeat of the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        seat.findViewById(R.id.chat_room_avatar).performClick();
        // Runs the work the click posted, so a seat menu it shows exists before pick looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes a free seat with a tap; the seat then reloads the room from the server, which is awaited so that
     * its older view of the room can't undo a change made after it.
     */
    private static void takeSeat(ChatSeatView seat) throws InterruptedException {
        // Compares by identity: a new RoomInfo object means the reload has finished.
        RoomInfo before = RoomManager.getRoomInfo();
        tap(seat);
        await(5000, () -> RoomManager.getRoomInfo() != before && RoomManager.isOnMic());
    }

    /** Picks a line of the seat menu that is showing. */
    private static void pick(FragmentActivity activity, String item) {
        // The seat menu and the sound-quality menu are both found under this tag. Lines that are
        // not TextViews are skipped, and a missing line fails the test with its text.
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

    /** Slides the upright speaker slider (laid out 180 high) to y from its top and lets it go. */
    private static void slide(SeekBar bar, float y) {
        // Lays the bar out 48 by 180, so y measures from its top. A release at 180 gives progress
        // 0.
        bar.layout(0, 0, 48, 180);
        long now = SystemClock.uptimeMillis();
        // Down and up at the same time and place make a tap at y.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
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
        // seatId 2 on the server is seat index 2 in the room's views.
        as(LAYLA, "/room/seat/member/update", "targetUid", LAYLA, "seatId", 2, "op", 1);
        VoiceChatActivity room = enter(AMIRA, TALK);
        // The online count reaching 2 shows that the room has loaded both members.
        await(5000, () -> "2".equals(text(room, R.id.tv_room_online)));

        assertEquals("Evening talk", text(room, R.id.tv_room_name));
        assertEquals("Layla", text(seat(room, 2), R.id.chat_room_nick));
        assertEquals("", text(seat(room, 0), R.id.chat_room_nick));
        assertEquals("Karim", text(room.findViewById(R.id.chat_room_owner_seat), R.id.chat_room_nick));
        // The engine's channel name is the room id as text.
        assertEquals(String.valueOf(TALK), engine().getRoom());
    }

    @Test
    public void aLockedRoomAsksForItsCodeAndLetsInOnlyWithTheRightOne() throws Exception {
        logIn(AMIRA);
        startRoom(LOCKED);
        // The code prompt appears before any entry, so the user is not yet in the room.
        await(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(RoomManager.isInRoom());

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("1111");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A wrong code closes this prompt and opens a new one, so the wait ends when a different
        // dialog is latest.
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
        VoiceChatActivity room = enter(AMIRA, TALK);
        // A user without a seat has local audio stopped and no mic buttons on the bar.
        assertTrue(engine().isLocalAudioStopped());
        assertEquals(View.GONE, room.findViewById(R.id.emotion_mic_layout).getVisibility());

        takeSeat(seat(room, 1));
        await(5000, () -> "Amira".equals(text(seat(room, 1), R.id.chat_room_nick)));
        // the bar's mic and expression buttons come with the seat
        assertEquals(View.VISIBLE, room.findViewById(R.id.emotion_mic_layout).getVisibility());
        assertEquals(View.VISIBLE, room.findViewById(R.id.emotion_expression).getVisibility());
        assertEquals(AMIRA, serverSeat(server.state.room(TALK), 1).uid);
        assertTrue(RoomManager.isOnMic());
        // Taking a seat starts local audio.
        assertFalse(engine().isLocalAudioStopped());

        tap(seat(room, 1));
        // Tapping one's own seat offers the leave line.
        pick(room, room.getString(R.string.room_seat_leave));
        await(5000, () -> !RoomManager.isOnMic());
        assertEquals("", text(seat(room, 1), R.id.chat_room_nick));
        assertEquals(0, serverSeat(server.state.room(TALK), 1).uid);
        assertTrue(engine().isLocalAudioStopped());
        // The bar's mic buttons are hidden later than the seat clears, so this is awaited.
        await(5000, () -> room.findViewById(R.id.emotion_mic_layout).getVisibility() == View.GONE);
    }

    @Test
    public void theOwnerLocksAFreeSeatFromItsMenu() throws Exception {
        VoiceChatActivity room = enter(KARIM, TALK);
        // This local variable hides the server field, hence this.server on the same line.
        State.Room server = this.server.state.room(TALK);

        tap(seat(room, 0));
        pick(room, room.getString(R.string.room_seat_lock));
        // The client's seat info turns to eState 1 once the lock comes back.
        await(5000, () -> RoomManager.getRoomInfo().mSeatInfos.get(0).eState == 1);
        assertEquals(1, serverSeat(server, 0).lock);
    }

    @Test
    public void aKickedUserSeesItAndIsOutOfTheRoomAndTheChannel() throws Exception {
        as(KARIM, "/room/effective/enter", "roomId", TALK);
        VoiceChatActivity room = enter(LAYLA, TALK);

        as(KARIM, "/room/member/kick", "targetUid", LAYLA);
        // A kick pushed to the room finishes the activity, shows a toast, and leaves both the room
        // and the channel.
        await(5000, room::isFinishing);
        assertEquals(room.getString(R.string.room_kicked_out_of_room), ShadowToast.getTextOfLatestToast());
        assertFalse(RoomManager.isInRoom());
        assertNull(engine().getRoom());
    }

    @Test
    public void theOwnersMuteAndTheSpeakerSliderReachTheVoiceEngine() throws Exception {
        as(KARIM, "/room/effective/enter", "roomId", TALK);
        VoiceChatActivity room = enter(LAYLA, TALK);
        takeSeat(seat(room, 3));
        await(5000, () -> !engine().isLocalAudioStopped());

        // The owner's mute with state 1 stops the seated user's local audio, and state 0 starts it
        // again.
        as(KARIM, "/room/member/mic/update", "targetUid", LAYLA, "state", 1);
        await(5000, () -> engine().isLocalAudioStopped());
        as(KARIM, "/room/member/mic/update", "targetUid", LAYLA, "state", 0);
        await(5000, () -> !engine().isLocalAudioStopped());

        // the bar's panel and its sound button show the speaker's slider
        room.findViewById(R.id.emotion_voice).performClick();
        room.findViewById(R.id.emotion_sound).performClick();
        assertEquals(View.VISIBLE, room.findViewById(R.id.room_voice_volume).getVisibility());
        SeekBar speaker = room.findViewById(R.id.pop_voice_seek);
        speaker.setProgress(0);
        // Slider progress goes straight to the loudspeaker volume: 0 gives 0 and 60 gives 60.
        assertEquals(0, engine().getLoudSpeakerVolume());
        speaker.setProgress(60);
        assertEquals(60, engine().getLoudSpeakerVolume());
    }

    @Test
    public void theSpeakerSliderLetGoAtZeroOrAboveTurnsTheBarsVoiceIcon() throws Exception {
        VoiceChatActivity room = enter(KARIM, TALK);
        room.findViewById(R.id.emotion_voice).performClick();
        room.findViewById(R.id.emotion_sound).performClick();
        SeekBar speaker = room.findViewById(R.id.pop_voice_seek);
        ImageView voice = room.findViewById(R.id.emotion_voice);
        // A release at the bottom gives progress 0 and turns the bar's icon to the muted one. A
        // release at the top restores the normal icon.
        slide(speaker, 180);
        assertEquals(0, speaker.getProgress());
        assertEquals(R.drawable.ic_chat_room_voice_none, shadowOf(voice.getDrawable()).getCreatedFromResId());
        slide(speaker, 0);
        assertEquals(R.drawable.ic_chat_room_voice, shadowOf(voice.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anAdminSetsTheRoomsSoundQualityFromTheBarsPanel() throws Exception {
        VoiceChatActivity room = enter(OMAR, TALK);
        room.findViewById(R.id.emotion_voice).performClick();
        assertEquals("Standard", text(room, R.id.emotion_higher_tv));
        room.findViewById(R.id.emotion_higher).performClick();
        // Runs the menu's fragment commit, so pick can find it.
        shadowOf(Looper.getMainLooper()).idle();
        pick(room, "HQ");
        await(5000, () -> "HQ".equals(text(room, R.id.emotion_higher_tv)));
        // Choosing HQ sets the server room's musicTimbre to 10 and the engine's audio profile to
        // 3.
        assertEquals(10, server.state.room(TALK).musicTimbre);
        assertEquals(3, engine().getAudioProfile());
    }

    @Test
    public void anotherUserEnteringTakingASeatAndLeavingShowsThroughThePushes() throws Exception {
        VoiceChatActivity room = enter(AMIRA, TALK);
        // A count of 1 shows that the room has loaded before Layla acts.
        await(5000, () -> "1".equals(text(room, R.id.tv_room_online)));

        as(LAYLA, "/room/effective/enter", "roomId", TALK);
        await(5000, () -> "2".equals(text(room, R.id.tv_room_online)));
        as(LAYLA, "/room/seat/member/update", "targetUid", LAYLA, "seatId", 5, "op", 1);
        await(5000, () -> "Layla".equals(text(seat(room, 5), R.id.chat_room_nick)));

        as(LAYLA, "/room/effective/exit", "roomId", TALK);
        await(5000, () -> "1".equals(text(room, R.id.tv_room_online)));
        // Exiting also clears Layla's seat in the room's views.
        assertEquals("", text(seat(room, 5), R.id.chat_room_nick));
    }

    @Test
    public void theHeartbeatKeepsTheUserInAndTheServerLetsGoOfASilentOne() throws Exception {
        as(LAYLA, "/room/effective/enter", "roomId", TALK);
        enter(AMIRA, TALK);
        // The real 50 ms sleep passes the 10 ms idle limit. The 31 seconds of looper time then run
        // the room's periodic work: Layla, who entered only by a direct call, is dropped and Amira
        // stays.
        server.state.memberIdleMs = 10;
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        await(5000, () -> !server.state.room(TALK).members().contains(LAYLA));
        assertTrue(server.state.room(TALK).members().contains(AMIRA));
    }

    @Test
    public void minimisingKeepsTheRoomInTheFloatingWindowWhichLeadsBack() throws Exception {
        VoiceChatActivity room = enter(AMIRA, TALK);
        room.findViewById(R.id.tv_room_minimize).performClick();
        // Minimising finishes the activity but keeps the room and the channel, and shows the
        // floating window.
        assertTrue(room.isFinishing());
        assertTrue(FloatWindowManager.getInstance().isShowing());
        assertTrue(RoomManager.isInRoom());
        assertEquals(String.valueOf(TALK), engine().getRoom());

        // A plain activity stands in as the home screen, and the floating window attaches to its
        // content view.
        ActivityController<FragmentActivity> home = Robolectric.buildActivity(FragmentActivity.class).setup();
        controllers.add(home);
        View window = FloatWindowManager.getInstance().getView();
        assertTrue(window.getParent() == home.get().findViewById(android.R.id.content));
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap that starts the room again
        // with its id and hides the window.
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
        // Karim is already in, so Layla's entry takes the window's count to 3.
        enter(AMIRA, TALK).minimize();
        View window = FloatWindowManager.getInstance().getView();

        as(LAYLA, "/room/effective/enter", "roomId", TALK);
        await(5000, () -> "3".equals(text(window, R.id.tv_guest)));

        // A kick closes the floating window and leaves both the room and the channel.
        as(KARIM, "/room/member/kick", "targetUid", AMIRA);
        await(5000, () -> !FloatWindowManager.getInstance().isShowing());
        assertFalse(RoomManager.isInRoom());
        assertNull(engine().getRoom());
    }

    @Test
    public void exitingLeavesTheRoomOnTheServerAndTheChannel() throws Exception {
        VoiceChatActivity room = enter(AMIRA, TALK);
        room.findViewById(R.id.tv_room_exit).performClick();

        // Exiting finishes at once and leaves the room locally. The server drops the member later,
        // hence the wait.
        assertTrue(room.isFinishing());
        assertFalse(RoomManager.isInRoom());
        assertNull(engine().getRoom());
        await(5000, () -> !server.state.room(TALK).members().contains(AMIRA));
    }
}
