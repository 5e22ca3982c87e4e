/*
 * Exercises the room settings, which every test opens by tapping the room's name. Karim owns the
 * room, and Amira, Omar and Layla act as guests, some of them only through direct server calls
 * made with as. Each change is made in the UI and then checked on the server's state and, where
 * relevant, on the local room info and the room screen. Server-side rules, such as who may switch
 * the sub-room, send chat or clear it, are checked through the same direct calls.
 */
package com.melnotia.maimai.module.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.module.chatroom.fragment.RoomEditBGFragment;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.utils.roomManager.RoomManager;
import com.melnotia.maimai.net.RoomTestBase;
import com.melnotia.maimai.net.websocket.im.WebSocketUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

/** The room's settings, opened from the room's name by its owner. */
@RunWith(RobolectricTestRunner.class)
public class RoomSettingsTest extends RoomTestBase {

    /**
     * Tapping the room's name opens the settings under the tag "RoomSettingFragment", and that
     * fragment is returned for the test to use.
     */
    private Fragment openSettings(VoiceChatActivity room) {
        room.findViewById(R.id.tv_room_name).performClick();
        return shown(room, "RoomSettingFragment");
    }

    @Test
    public void theOwnerRenamesTheRoomAndAnEmptyNameIsRefused() throws Exception {
        VoiceChatActivity room = enter(KARIM, SEEDED, TALK);
        Fragment settings = openSettings(room);
        settings.requireView().findViewById(R.id.room_ed).performClick();
        // the name dialog is shown under the settings' tag, on top of them
        View edit = shown(room, "RoomSettingFragment").requireView();
        EditText name = edit.findViewById(R.id.nameedit);
        assertEquals("Evening talk", name.getText().toString());
        // "Evening talk" is 12 characters of the 20 allowed.
        assertEquals("12/20", text(edit, R.id.edit_limit));

        // A name of only spaces counts as empty: a toast refuses it and the server keeps the old
        // name.
        name.setText("  ");
        edit.findViewById(R.id.edit_name_done).performClick();
        await(5000, () -> "The room's name can't be empty".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Evening talk", server.state.room(TALK).name);

        name.setText("Night talk");
        edit.findViewById(R.id.edit_name_done).performClick();
        // The settings row, the server and the room screen's title all follow the rename. The
        // title is read from the activity's content root.
        await(5000, () -> "Night talk".equals(text(settings.requireView(), R.id.kito_name)));
        assertEquals("Night talk", server.state.room(TALK).name);
        await(5000, () -> "Night talk".equals(text(room.findViewById(android.R.id.content), R.id.tv_room_name)));
    }

    @Test
    public void theOwnerChangesTheBackground() throws Exception {
        VoiceChatActivity room = enter(KARIM, SEEDED, TALK);
        openSettings(room).requireView().findViewById(R.id.room_bg).performClick();
        View bg = shown(room, "RoomEditBGFragment").requireView();
        // Pressing OK before picking a picture leaves the server's background empty and puts no
        // picture behind the room.
        bg.findViewById(R.id.ok).performClick();
        assertEquals("", server.state.room(TALK).background);
        ImageView shown = room.findViewById(R.id.iv_room_bg);
        assertNull(shown.getDrawable());

        // the preview picks a picture, which is uploaded before it can be saved
        bg.findViewById(R.id.image).performClick();
        pickPicture(room);
        RoomEditBGFragment page = shown(room, "RoomEditBGFragment");
        // The picked picture is uploaded first. Its URL containing "/background/" marks the upload
        // as done, and only then does OK save it.
        await(5000, () -> page.getUrl().contains("/background/"));
        bg.findViewById(R.id.ok).performClick();
        await(5000, () -> page.getUrl().equals(server.state.room(TALK).background));
        // The local room info keeps the background URL in sCoverUrl.
        await(5000, () -> page.getUrl().equals(RoomManager.getRoomInfo().sCoverUrl));
        // the room screen shows it behind the room
        await(5000, () -> shown.getDrawable() != null);
    }

    @Test
    public void anOwnerOfTwoRoomsChangesTheBackgroundOfTheRoomHeIsIn() throws Exception {
        // Karim enters room 20005, so the update must reach that room and leave TALK's background
        // as it was.
        VoiceChatActivity room = enter(KARIM, SEEDED, 20005);
        openSettings(room).requireView().findViewById(R.id.room_bg).performClick();
        RoomEditBGFragment page = shown(room, "RoomEditBGFragment");
        page.requireView().findViewById(R.id.image).performClick();
        pickPicture(room);
        await(5000, () -> page.getUrl().contains("/background/"));
        page.requireView().findViewById(R.id.ok).performClick();
        await(5000, () -> page.getUrl().equals(server.state.room(20005).background));
        assertEquals("", server.state.room(TALK).background);
    }

    @Test
    public void theOwnerAddsACoverAndStaysInTheRoom() throws Exception {
        VoiceChatActivity room = enter(KARIM, SEEDED, TALK);
        View settings = openSettings(room).requireView();
        // The row reads add_cover until a cover exists and change_cover after one is uploaded.
        assertEquals(room.getString(R.string.add_cover), text(settings, R.id.add_cover));
        settings.findViewById(R.id.layout_add_cover).performClick();
        pickPicture(room);
        await(5000, () -> room.getString(R.string.change_cover).equals(text(settings, R.id.add_cover)));
        assertTrue(server.state.room(TALK).cover.contains("/cover/"));
        // Adding a cover neither closes the room screen nor leaves the room.
        assertFalse(room.isFinishing());
        assertTrue(RoomManager.isInRoom());
    }

    @Test
    public void theCoverStaysAfterANewBackgroundAndReEntering() throws Exception {
        VoiceChatActivity room = enter(KARIM, SEEDED, TALK);
        View settings = openSettings(room).requireView();
        settings.findViewById(R.id.layout_add_cover).performClick();
        pickPicture(room);
        await(5000, () -> server.state.room(TALK).cover.contains("/cover/"));
        settings.findViewById(R.id.room_bg).performClick();
        RoomEditBGFragment page = shown(room, "RoomEditBGFragment");
        page.requireView().findViewById(R.id.image).performClick();
        pickPicture(room);
        await(5000, () -> page.getUrl().contains("/background/"));
        page.requireView().findViewById(R.id.ok).performClick();
        await(5000, () -> page.getUrl().equals(server.state.room(TALK).background));

        // Karim leaves, and the server is awaited until it drops him before he enters again fresh.
        room.findViewById(R.id.tv_room_exit).performClick();
        await(5000, () -> !server.state.room(TALK).members().contains(KARIM));
        View again = openSettings(openRoom(TALK)).requireView();
        assertEquals(room.getString(R.string.change_cover), text(again, R.id.add_cover));
        assertEquals(View.GONE, again.findViewById(R.id.room_take_p).getVisibility());
    }

    @Test
    public void theOwnerSwitchesTheSubRoomAndTheRoomCloses() throws Exception {
        VoiceChatActivity room = enter(KARIM, SEEDED, TALK);
        openSettings(room).requireView().findViewById(R.id.subroom_container).performClick();
        // Switching the sub-room finishes the room screen. The server records sub-state 1, and the
        // local manager is no longer in a room.
        await(5000, room::isFinishing);
        assertEquals(1, server.state.room(TALK).subState);
        assertFalse(RoomManager.isInRoom());
        // the server, too, lets only an aristocrat switch it
        as(AMIRA, "/room/effective/enter", "roomId", 20003);
        // Amira, in room 20003, is refused with code 111, so that room's sub-state stays 0.
        assertEquals(111, as(AMIRA, "/room/sub/state/update", "state", 1).get("code").getAsInt());
        assertEquals(0, server.state.room(20003).subState);
    }

    @Test
    public void theOwnerLocksTheRoomWithACodeAndUnlocksIt() throws Exception {
        VoiceChatActivity room = enter(KARIM, SEEDED, TALK);
        View settings = openSettings(room).requireView();
        // lock_tip shows while the room is open, and lock_switch shows once it is locked.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.lock_tip).getVisibility());
        settings.findViewById(R.id.room_lock).performClick();
        View lock = shown(room, "RoomEditLockFragment").requireView();

        int[] boxes = {R.id.pw0, R.id.pw1, R.id.pw2, R.id.pw3};
        for (int i = 0; i < 4; i++) {
            ((EditText) lock.findViewById(boxes[i])).setText("0");
        }
        // The code 0000 is refused with its own toast, and a code with an empty box gets the
        // please-enter toast. Both are asserted without waiting, before any server call.
        lock.findViewById(R.id.ok).performClick();
        assertEquals(room.getString(R.string.room_canot_enter_0000), ShadowToast.getTextOfLatestToast());
        ((EditText) lock.findViewById(R.id.pw3)).setText("");
        lock.findViewById(R.id.ok).performClick();
        assertEquals(room.getString(R.string.room_please_enter_code), ShadowToast.getTextOfLatestToast());

        // The code is split one digit per box: 1, 3, 5, 7.
        String code = "1357";
        for (int i = 0; i < 4; i++) {
            ((EditText) lock.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        lock.findViewById(R.id.ok).performClick();
        await(5000, () -> "1357".equals(server.state.room(TALK).password));
        await(5000, () -> settings.findViewById(R.id.lock_switch).getVisibility() == View.VISIBLE);
        assertTrue(RoomManager.getRoomInfo().bLocked);

        // Tapping the lock row on a locked room clears the password directly, with no code page.
        settings.findViewById(R.id.room_lock).performClick();
        await(5000, () -> server.state.room(TALK).password.isEmpty());
        await(5000, () -> settings.findViewById(R.id.lock_tip).getVisibility() == View.VISIBLE);
        assertFalse(RoomManager.getRoomInfo().bLocked);
    }

    @Test
    public void aLockTheServerReportsAsUnsuccessfulLeavesTheRoomOpen() throws Exception {
        // The reply has HTTP 200 and code 200 but success false, and the test expects that to
        // count as a failed lock.
        server.route("/room/lock/update", call -> new MockResponse()
                .setBody("{\"code\":200,\"success\":false,\"message\":\"not locked\",\"data\":{\"eCode\":0}}"));
        VoiceChatActivity room = enter(KARIM, SEEDED, TALK);
        openSettings(room).requireView().findViewById(R.id.room_lock).performClick();
        View lock = shown(room, "RoomEditLockFragment").requireView();
        int[] boxes = {R.id.pw0, R.id.pw1, R.id.pw2, R.id.pw3};
        for (int i = 0; i < 4; i++) {
            ((EditText) lock.findViewById(boxes[i])).setText(String.valueOf(i + 1));
        }
        lock.findViewById(R.id.ok).performClick();
        await(5000, () -> room.getString(R.string.room_lock_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppState.currentRoomInfo.bLocked);
    }

    @Test
    public void onlyAnAristocratChangesTheLock() throws Exception {
        // When Karim enters with 0 instead of SEEDED, the lock row shows the PTPowerDialog offer
        // and the password stays empty.
        VoiceChatActivity room = enter(KARIM, 0, TALK);
        View settings = openSettings(room).requireView();
        settings.findViewById(R.id.room_lock).performClick();
        PTPowerDialog offer = shown(room, "PTPowerDialog");
        assertTrue(offer.isAdded());
        assertEquals("", server.state.room(TALK).password);
    }

    @Test
    public void aGuestSeesOnlyTheReportRow() throws Exception {
        VoiceChatActivity room = enter(AMIRA, SEEDED, TALK);
        View settings = openSettings(room).requireView();
        // For a guest the lock and name rows are gone and the report row shows.
        assertEquals(View.GONE, settings.findViewById(R.id.room_lock).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.room_ed).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.report).getVisibility());
    }

    @Test
    public void theOwnerPicksTheSingingThemeFromTheServersTypesAndTheRoomSeesItsPanel() throws Exception {
        logIn(KARIM, SEEDED);
        // the app's start loads the room types
        controllers.add(Robolectric.buildActivity(HomePageActivity.class).setup());
        await(5000, () -> !AppState.roomTypes.get().isEmpty());
        VoiceChatActivity room = openRoom(TALK);
        View settings = openSettings(room).requireView();
        // The room starts as Chat, the first of the four types and the checked one.
        assertEquals("Chat", text(settings, R.id.room_type));
        settings.findViewById(R.id.edit_room_theme).performClick();
        PTPowerDialog themes = shown(room, "PTPowerDialog");
        RecyclerView list = laidOut(themes.getDialog().findViewById(R.id.rcv_dialog_list));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.tv_item_list_name));
        }
        assertEquals(List.of("Chat", "Singing", "Quran", "Video"), names);
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.cb_item_checkbox)).isChecked());
        // Position 1 is Singing, saved on the server as type 20. Chat is saved as type 1, as
        // checked further down.
        list.getChildAt(1).performClick();
        themes.getDialog().findViewById(R.id.btn_dialog_ok).performClick();
        await(5000, () -> server.state.room(TALK).type == 20);
        await(5000, () -> "Singing".equals(text(settings, R.id.room_type)));
        // his own room follows his pick
        FrameLayout ownPanel = room.findViewById(R.id.room_panel);
        // The singing panel adds one child to room_panel, and going back to Chat removes it.
        awaitWithClock(5000, () -> ownPanel.getChildCount() == 1);
        settings.findViewById(R.id.edit_room_theme).performClick();
        PTPowerDialog again = shown(room, "PTPowerDialog");
        laidOut(again.getDialog().findViewById(R.id.rcv_dialog_list)).getChildAt(0).performClick();
        again.getDialog().findViewById(R.id.btn_dialog_ok).performClick();
        awaitWithClock(5000, () -> ownPanel.getChildCount() == 0);
        assertEquals(1, server.state.room(TALK).type);

        // Amira, in the room, sees the singing panel come and go as Karim changes the type
        room.findViewById(R.id.tv_room_exit).performClick();
        await(5000, () -> !server.state.room(TALK).members().contains(KARIM));
        // the system ends the closed screen
        controllers.get(controllers.size() - 1).pause().stop().destroy();
        // Karim's socket is dropped before the app logs in as Amira.
        WebSocketUtils.disconnect();
        logIn(AMIRA);
        FrameLayout panel = openRoom(TALK).findViewById(R.id.room_panel);
        // Karim re-enters and changes the type through direct server calls, and Amira's panel
        // follows each change.
        as(KARIM, "/room/effective/enter", "roomId", TALK);
        as(KARIM, "/room/type/update", "typeId", 20);
        awaitWithClock(5000, () -> panel.getChildCount() == 1);
        as(KARIM, "/room/type/update", "typeId", 1);
        awaitWithClock(5000, () -> panel.getChildCount() == 0);
    }

    @Test
    public void theOwnerClosesTheChatToGuestsAndOpensIt() throws Exception {
        // Amira and Omar are in the room before the chat is closed.
        for (long uid : new long[] {AMIRA, OMAR}) {
            as(uid, "/room/effective/enter", "roomId", TALK);
        }
        VoiceChatActivity room = enter(KARIM, SEEDED, TALK);
        View settings = openSettings(room).requireView();
        ImageView chat = settings.findViewById(R.id.chat_right);
        // The switch's state is read from the drawable resource id that the shadow records.
        await(5000, () -> shadowOf(chat.getDrawable()).getCreatedFromResId() == R.drawable.switchopen);
        settings.findViewById(R.id.chat_right_container).performClick();
        await(5000, () -> shadowOf(chat.getDrawable()).getCreatedFromResId() == R.drawable.switchclose);
        assertEquals(room.getString(R.string.succeed), ShadowToast.getTextOfLatestToast());
        JsonObject refused = as(AMIRA, "/room/chat/send", "text", "Hi");
        // Amira is refused with code 111 and a message, while Omar's and Karim's sends still
        // succeed.
        assertEquals(111, refused.get("code").getAsInt());
        assertEquals("The room's chat is closed", refused.get("message").getAsString());
        assertEquals(200, as(OMAR, "/room/chat/send", "text", "Hi").get("code").getAsInt());
        assertEquals(200, as(KARIM, "/room/chat/send", "text", "Hi").get("code").getAsInt());

        settings.findViewById(R.id.chat_right_container).performClick();
        await(5000, () -> shadowOf(chat.getDrawable()).getCreatedFromResId() == R.drawable.switchopen);
        assertEquals(200, as(AMIRA, "/room/chat/send", "text", "Hi").get("code").getAsInt());
    }

    @Test
    public void theOwnerClearsTheRoomsChat() throws Exception {
        // Layla's two messages come before the clear, so an empty history afterwards shows they
        // were removed.
        as(LAYLA, "/room/effective/enter", "roomId", TALK);
        as(LAYLA, "/room/chat/send", "text", "One");
        as(LAYLA, "/room/chat/send", "text", "Two");
        VoiceChatActivity room = enter(KARIM, SEEDED, TALK);
        openSettings(room).requireView().findViewById(R.id.clear_chat).performClick();
        shown(room, "PTPowerDialog");
        // The clear takes effect only after its confirm dialog's OK.
        prompt(room).getDialog().findViewById(R.id.btn_dialog_ok).performClick();
        await(5000, () -> room.getString(R.string.succeed).equals(ShadowToast.getTextOfLatestToast()));
        // what Amira would see on entering: the chat from the clear on
        assertEquals(0, as(AMIRA, "/room/chat/history", "roomId", TALK).getAsJsonArray("data").size());
        // A message sent after the clear is the only one in the history.
        as(LAYLA, "/room/chat/send", "text", "Three");
        JsonArray kept = as(AMIRA, "/room/chat/history", "roomId", TALK).getAsJsonArray("data");
        assertEquals(1, kept.size());
        assertEquals("Three", kept.get(0).getAsJsonObject().get("content").getAsString());
        // Amira, a guest, gets code 111 when she tries to clear.
        assertEquals(111, as(AMIRA, "/room/chat/clear", "roomId", TALK).get("code").getAsInt());
    }

    @Test
    public void theHatIsOnTheSeatWithTheMostLikesTheOwnersTooTillTheyAreCleared() throws Exception {
        VoiceChatActivity room = enter(KARIM, SEEDED, TALK);
        View karim = room.findViewById(R.id.chat_room_owner_seat);
        // A seatId is one below the view's number: seatId 1 shows in view_chat_seat_2 and seatId 2
        // in view_chat_seat_3.
        View layla = room.findViewById(R.id.view_chat_seat_2);
        assertEquals("120", text(karim, R.id.view_chatroom_seat_likevalue));
        // Layla sits down while Karim is in the room
        as(LAYLA, "/room/effective/enter", "roomId", TALK);
        as(LAYLA, "/room/seat/member/update", "targetUid", LAYLA, "seatId", 1, "op", 1);
        await(5000, () -> "80".equals(text(layla, R.id.view_chatroom_seat_likevalue)));
        // With 120 likes against Layla's 80, the hat is on Karim's seat.
        assertEquals(View.VISIBLE, karim.findViewById(R.id.ic_room_seat_hat).getVisibility());
        assertEquals(View.GONE, layla.findViewById(R.id.ic_room_seat_hat).getVisibility());
        // with more likes than Karim she takes the next seat
        server.state.room(TALK).likes.put(LAYLA, 200L);
        as(LAYLA, "/room/seat/member/update", "targetUid", LAYLA, "seatId", 2, "op", 1);
        View moved = room.findViewById(R.id.view_chat_seat_3);
        await(5000, () -> "200".equals(text(moved, R.id.view_chatroom_seat_likevalue)));
        assertEquals(View.VISIBLE, moved.findViewById(R.id.ic_room_seat_hat).getVisibility());
        assertEquals(View.GONE, karim.findViewById(R.id.ic_room_seat_hat).getVisibility());

        // Clearing the hearts sets both seats to 0, and with no seat ahead neither shows the hat.
        openSettings(room).requireView().findViewById(R.id.clear_heart).performClick();
        await(5000, () -> room.getString(R.string.clear_success).equals(ShadowToast.getTextOfLatestToast()));
        await(5000, () -> "0".equals(text(karim, R.id.view_chatroom_seat_likevalue)));
        assertEquals("0", text(moved, R.id.view_chatroom_seat_likevalue));
        assertEquals(View.GONE, karim.findViewById(R.id.ic_room_seat_hat).getVisibility());
        assertEquals(View.GONE, moved.findViewById(R.id.ic_room_seat_hat).getVisibility());
    }
}
