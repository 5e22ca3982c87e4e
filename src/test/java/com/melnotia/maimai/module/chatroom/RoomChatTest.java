/*
 * Drives the voice room's UI under Robolectric against the local test server, then checks both
 * what the screens show and what the server recorded. It covers the chat (history, sending,
 * danmaku, pictures, avatar actions), gifts (cost, combos, lucky and gesture gifts, PK camps), the
 * owner's music list, the TV room's video picker, and PK invitations shown as chat rows. Helpers
 * read the chat through the list's ChatAdapter data and find rows by laying the list out and
 * matching a child's text. Server-side calls go through `as(uid, path, ...)`, and `await` polls a
 * condition for up to the given milliseconds. The After hook resets global audio and danmaku state
 * that would otherwise carry over between tests.
 */
package com.melnotia.maimai.module.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dallevex.keke.R;
import com.dallevex.keke.chatui.adapter.ChatAdapter;
import com.dallevex.keke.chatui.enity.ChatGiftInfo;
import com.dallevex.keke.chatui.enity.ChatImageInfo;
import com.dallevex.keke.chatui.enity.ChatPKStartInfo;
import com.dallevex.keke.chatui.enity.ChatRoomMessage;
import com.dallevex.keke.chatui.enity.ChatSimpleInfo;
import com.dallevex.keke.chatui.enity.ChatSystemInfo;
import com.dallevex.keke.chatui.enity.MessageInfo;
import com.google.gson.JsonObject;
import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.MixAudioState;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.module.chatroom.youtobevideo.KitoVideoFragment;
import com.melnotia.maimai.module.gifs.widget.gesturegift.GestureGiftDrawLayout;
import com.melnotia.maimai.module.chatroom.youtobevideo.VideoListFragment;
import com.melnotia.maimai.module.mix.MixAudioHelper;
import com.melnotia.maimai.net.RoomTestBase;
import com.melnotia.maimai.net.websocket.im.WebSocketUtils;
import com.melnotia.maimai.net.model.Music;
import com.melnotia.maimai.oversea.ui.media.ImageViewActivity;
import com.melnotia.maimai.oversea.view.photoview.PhotoView;
import com.melnotia.maimai.pk.PKManager;
import com.melnotia.maimai.pk.PKSquareActivity;
import com.melnotia.maimai.pk.PKSquareHomeFragment;
import com.melnotia.maimai.utils.roomManager.RoomManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/** The room's chat, its input, the gifts, the music and the TV room, in the voice room against the local server. */
@RunWith(RobolectricTestRunner.class)
public class RoomChatTest extends RoomTestBase {
    /**
     * Room id of the room that opens with the video player; its server type is expected to be 1
     * once the TV room is closed.
     */
    static final long MOVIES = 20005;

    /**
     * The danmaku switch and the MixAudioHelper singleton are process-wide, so a test that turns
     * them on would leave them set for the next one.
     */
    @After
    public void resetRoomSound() {
        AppGlobals.danmaOpenProperty.set(false);
        MixAudioHelper.getInstance().resetMix();
    }

    /**
     * Logs in as uid first, so the room opened afterwards belongs to that user's session.
     */
    private VoiceChatActivity enter(long uid, long roomId) throws Exception {
        logIn(uid);
        return openRoom(roomId);
    }

    private static List<MessageInfo> chat(VoiceChatActivity room) {
        RecyclerView list = room.findViewById(R.id.barrage_chat_list);
        // Reads the messages held by the chat list's ChatAdapter at call time, so each poll inside
        // await sees newly arrived ones.
        return ((ChatAdapter) list.getAdapter()).getData();
    }

    /** The texts of the chat's user messages. */
    private static List<String> texts(VoiceChatActivity room) {
        List<String> texts = new ArrayList<>();
        for (MessageInfo info : chat(room)) {
            if (info.getData() instanceof ChatRoomMessage) {
                // Only ChatRoomMessage entries are user texts; gift, image, system and PK rows are
                // skipped.
                texts.add(String.valueOf(((ChatRoomMessage) info.getData()).content));
            }
        }
        return texts;
    }

    /** The addresses of the chat's images. */
    private static List<String> images(VoiceChatActivity room) {
        List<String> images = new ArrayList<>();
        for (MessageInfo info : chat(room)) {
            if (info.getData() instanceof ChatImageInfo) {
                // Collects image addresses in chat order; the picture test compares this list by
                // equality with another room's list, so order matters there.
                images.add(((ChatImageInfo) info.getData()).imageUrl);
            }
        }
        return images;
    }

    private JsonObject history() throws Exception {
        // Karim reads the server's stored chat of TALK, which shows whether a send reached the
        // server, independent of what the client displays.
        return as(KARIM, "/room/chat/history", "roomId", TALK);
    }

    /** Types into the room's chat input (opened from the bottom bar) and taps send. */
    private static void send(VoiceChatActivity room, String text) {
        // The input layer opens only from the bottom bar's chat button, and the text field and
        // send button are used only after it.
        room.findViewById(R.id.emotion_chat).performClick();
        ((EditText) room.findViewById(R.id.et_chat_input)).setText(text);
        room.findViewById(R.id.tv_chat_input_send).performClick();
    }

    /** The chat row showing the text, laid out on screen. */
    private static View row(VoiceChatActivity room, String text) {
        return row((RecyclerView) room.findViewById(R.id.barrage_chat_list), R.id.chat_item_content, text);
    }

    /** The row of the list whose view textId shows the text, laid out on screen. */
    private static View row(RecyclerView list, int textId, String text) {
        // Only attached children are searched, so the list is laid out first; a matching row that
        // falls off screen is not found and ends in the AssertionError below.
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(textId);
            // Rows without the view textId are skipped, since chat rows of different types have
            // different layouts.
            if (content != null && text.equals(content.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void theChatShowsTheRoomsHistoryAndANewMessageOfAnotherUser() throws Exception {
        // Layla is entered in the room on the server before she sends, and her message is sent
        // before Amira opens the room, so it can only reach Amira through history.
        as(LAYLA, "/room/effective/enter", "roomId", TALK);
        as(LAYLA, "/room/chat/send", "roomId", TALK, "text", "Earlier words");
        VoiceChatActivity room = enter(AMIRA, TALK);
        await(5000, () -> texts(room).contains("Earlier words"));

        as(LAYLA, "/room/chat/send", "roomId", TALK, "text", "Welcome Amira");
        await(5000, () -> texts(room).contains("Welcome Amira"));
        // The newest message is the last in the adapter's data, and it must carry Layla's uid and
        // nickname.
        ChatRoomMessage message = (ChatRoomMessage) chat(room).get(chat(room).size() - 1).getData();
        assertEquals(LAYLA, message.userInfo.lUid);
        assertEquals("Layla", message.userInfo.sNickName);
    }

    @Test
    public void aTextGoesToTheRoomAndAnEmptyOneIsNotSent() throws Exception {
        VoiceChatActivity room = enter(AMIRA, TALK);
        // A text of spaces only: after half a second of clock, the server's history is still empty
        // and the input layer stays open.
        send(room, "   ");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, history().getAsJsonArray("data").size());
        assertEquals(View.VISIBLE, room.findViewById(R.id.room_input_layer).getVisibility());

        send(room, "Hello room");
        await(5000, () -> texts(room).contains("Hello room"));
        // The stored history's first entry holds exactly the sent text, and after a successful
        // send the field is cleared and the layer closed.
        assertEquals("Hello room", history().getAsJsonArray("data").get(0).getAsJsonObject().get("content").getAsString());
        assertEquals("", ((EditText) room.findViewById(R.id.et_chat_input)).getText().toString());
        assertEquals(View.GONE, room.findViewById(R.id.room_input_layer).getVisibility());
    }

    /** The danmaku flying over the room (moved on by the clock) and where each one is. */
    private static Map<String, Float> flying(VoiceChatActivity room) {
        // Each call advances the main looper's clock by 50 ms, so animations move on and
        // successive calls report new x positions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ViewGroup layer = room.findViewById(R.id.room_danmu);
        Map<String, Float> flying = new HashMap<>();
        for (int i = 0; i < layer.getChildCount(); i++) {
            View danmaku = layer.getChildAt(i);
            // Danmaku views that are not visible are left out, so only ones actually on screen
            // count as flying.
            if (danmaku.getVisibility() == View.VISIBLE) {
                flying.put(((TextView) danmaku.findViewById(R.id.tv_content)).getText().toString(), danmaku.getX());
            }
        }
        return flying;
    }

    @Test
    public void aDanmakuSwitchedOnInTheInputFliesOverTheRoomOnceInThirtySeconds() throws Exception {
        VoiceChatActivity room = enter(AMIRA, TALK);
        room.findViewById(R.id.emotion_chat).performClick();
        // Tapping the checkbox in the input turns on the global danmaku switch that the After hook
        // turns off again.
        room.findViewById(R.id.cb_chat_input_danma).performClick();
        assertTrue(AppGlobals.danmaOpenProperty.get());
        EditText input = room.findViewById(R.id.et_chat_input);
        send(room, "Fly across");
        await(5000, () -> input.getText().length() == 0);
        // A sent danmaku clears the field, and the hint then begins with the BullettioTips string.
        assertTrue(input.getHint().toString().startsWith(room.getString(R.string.BullettioTips)));
        await(5000, () -> flying(room).containsKey("Fly across"));
        float x = flying(room).get("Fly across");
        // The x position must change, showing the danmaku is being animated across rather than
        // standing still.
        await(5000, () -> flying(room).get("Fly across") != x);
        // A danmaku is not added to the chat as a user message.
        assertFalse(texts(room).contains("Fly across"));

        send(room, "Once more");
        // A second danmaku within thirty seconds is refused with this toast, the typed text is
        // kept, and nothing flies.
        await(5000, () -> "one danmaku every 30 seconds".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Once more", input.getText().toString());
        assertFalse(flying(room).containsKey("Once more"));
    }

    @Test
    public void anotherUsersDanmakuFliesOverTheRoom() throws Exception {
        as(LAYLA, "/room/effective/enter", "roomId", TALK);
        VoiceChatActivity room = enter(AMIRA, TALK);
        // This send carries no roomId; Layla was entered in TALK on the server above, and the
        // danmaku shows in Amira's room.
        as(LAYLA, "/room/danma/send", "text", "Hello from Layla");
        await(5000, () -> flying(room).containsKey("Hello from Layla"));
    }

    @Test
    public void theOwnerSendsAPictureToTheChat() throws Exception {
        VoiceChatActivity room = enter(KARIM, TALK);
        room.findViewById(R.id.emotion_chat).performClick();
        // The image button closes the input layer before the picture is picked.
        room.findViewById(R.id.iv_chat_input_image).performClick();
        assertEquals(View.GONE, room.findViewById(R.id.room_input_layer).getVisibility());
        pickPicture(room);
        await(5000, () -> images(room).size() == 1);
        // The address shown in the chat contains "/extra/", and the server's history stores that
        // same address as the message content.
        assertTrue(images(room).get(0).contains("/extra/"));
        assertEquals(images(room).get(0), history().getAsJsonArray("data").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void aPictureInTheChatShowsItsSender() throws Exception {
        as(OMAR, "/room/effective/enter", "roomId", TALK);
        // A message of type 8 whose text is an address shows in the chat as an image, as
        // images(room) finding one confirms.
        as(OMAR, "/room/chat/send", "roomId", TALK, "text", "file:///a.png", "type", 8);
        VoiceChatActivity room = enter(AMIRA, TALK);
        await(5000, () -> images(room).size() == 1);
        // Succeeds only if a laid-out row shows Omar's nickname; otherwise row throws.
        row((RecyclerView) room.findViewById(R.id.barrage_chat_list), R.id.chat_item_content_nick, "Omar");
    }

    @Test
    public void aGuestMayNotSendAPicture() throws Exception {
        VoiceChatActivity room = enter(AMIRA, TALK);
        room.findViewById(R.id.emotion_chat).performClick();
        room.findViewById(R.id.iv_chat_input_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A guest's tap on the image button gives the permission_denied toast and opens no
        // CircleDialog picker.
        assertEquals(room.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(room.getSupportFragmentManager().findFragmentByTag("CircleDialog"));
        // nor does the server take one from a guest
        assertEquals(111, as(AMIRA, "/room/chat/send", "roomId", TALK, "text", "file:///a.png", "type", 8).get("code").getAsInt());
    }

    /** The picture of the chat's row that shows the image, laid out on screen. */
    private static View picture(VoiceChatActivity room, String url) {
        RecyclerView list = laidOut(room.findViewById(R.id.barrage_chat_list));
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each attached child is mapped back to its adapter position, so the data found
            // belongs to that child, not to the child's index.
            Object data = chat(room).get(list.getChildAdapterPosition(list.getChildAt(i))).getData();
            if (data instanceof ChatImageInfo && url.equals(((ChatImageInfo) data).imageUrl)) {
                // The view tapped to open the picture is chat_item_content_text of the matching
                // row.
                return list.getChildAt(i).findViewById(R.id.chat_item_content_text);
            }
        }
        throw new AssertionError("no picture " + url);
    }

    @Test
    public void aTapOnAPictureInTheChatShowsItOnItsOwnPageWhichATapCloses() throws Exception {
        VoiceChatActivity karims = enter(KARIM, TALK);
        // Two pictures are sent one after the other, waiting each time until the count reaches i;
        // `sent` is copied into a final local for the lambda.
        for (int i = 1; i <= 2; i++) {
            karims.findViewById(R.id.emotion_chat).performClick();
            karims.findViewById(R.id.iv_chat_input_image).performClick();
            pickPicture(karims);
            int sent = i;
            await(5000, () -> images(karims).size() == sent);
        }
        List<String> sent = images(karims);
        // Karim leaves, his activity is destroyed and the socket is closed, so that Amira's room
        // then opens on a session of its own.
        karims.findViewById(R.id.tv_room_exit).performClick();
        controllers.get(controllers.size() - 1).pause().stop().destroy();
        WebSocketUtils.disconnect();

        VoiceChatActivity room = enter(AMIRA, TALK);
        // Amira must see both of Karim's pictures in the same order, through the room's history.
        await(5000, () -> images(room).equals(sent));
        for (String url : sent) {
            picture(room, url).performClick();
            // Robolectric only records started activities, so the viewer is built by hand from the
            // recorded intent and added to controllers like the others.
            Intent page = shadowOf(room).getNextStartedActivity();
            assertEquals(new ComponentName(room, ImageViewActivity.class), page.getComponent());
            assertEquals(url, page.getStringExtra(ImageViewActivity.KEY_URL));
            ActivityController<ImageViewActivity> viewer = Robolectric.buildActivity(ImageViewActivity.class, page).setup();
            controllers.add(viewer);
            PhotoView photo = viewer.get().findViewById(R.id.image_view_photo);
            // Polls while advancing the clock, giving the image load time to set a drawable on the
            // PhotoView.
            awaitWithClock(5000, () -> photo.getDrawable() != null);
            tap(photo);
            // One tap on the photo finishes the viewer after the clock is advanced by half a
            // second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertTrue(viewer.get().isFinishing());
        }
    }

    @Test
    public void aMessagesAvatarOpensItsUsersCardAndALongPressMentionsThem() throws Exception {
        as(LAYLA, "/room/effective/enter", "roomId", TALK);
        VoiceChatActivity room = enter(AMIRA, TALK);
        as(LAYLA, "/room/chat/send", "roomId", TALK, "text", "Tap me");
        await(5000, () -> texts(room).contains("Tap me"));
        // Lets pending main-thread work settle so the new row is bound before the avatar is used.
        shadowOf(Looper.getMainLooper()).idle();

        row(room, "Tap me").findViewById(R.id.iv_chatroom_item_chat_avatar).performLongClick();
        assertEquals(View.VISIBLE, room.findViewById(R.id.room_input_layer).getVisibility());
        // A long press on the avatar opens the input with "@" plus the sender's nickname and a
        // trailing space.
        assertEquals("@Layla ", ((EditText) room.findViewById(R.id.et_chat_input)).getText().toString());

        row(room, "Tap me").findViewById(R.id.iv_chatroom_item_chat_avatar).performClick();
        await(5000, () -> {
            // The looper is idled on every poll, since the user card is added by a fragment
            // transaction that only runs on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            return room.getSupportFragmentManager().findFragmentByTag("RoomUserInfoDialog") != null;
        });
    }

    @Test
    public void aGiftCostsTheSendersGoldAndShowsInTheRoom() throws Exception {
        VoiceChatActivity room = enter(AMIRA, TALK);
        sendGift(room, 1);
        await(5000, () -> chat(room).stream().anyMatch(m -> m.getData() instanceof ChatGiftInfo));
        // Gift 1 costs 1000, so Amira's 5000 gold drops to 4000.
        assertEquals(5000 - 1000, server.state.user(AMIRA).gold);
        // With no one else picked, the gift goes to Karim, the owner.
        assertEquals(KARIM, ((ChatGiftInfo) chat(room).get(chat(room).size() - 1).getData()).acceptUser.lUid);
        ViewGroup rows = room.findViewById(R.id.room_gift_rewardlayout);
        // A single gift gives exactly one row in the room's gift reward layer.
        await(5000, () -> rows.getChildCount() == 1);
    }

    /** The box of the one PK in the square's list: the room's games open the square, whose list opens it. */
    private Fragment pkBox(VoiceChatActivity room) throws InterruptedException {
        // Game 5 in the room's games starts PKSquareActivity; like any started activity under
        // Robolectric, it has to be built from the recorded intent.
        openGame(room, 5);
        ActivityController<PKSquareActivity> square = Robolectric.buildActivity(PKSquareActivity.class,
                shadowOf(room).getNextStartedActivity()).setup();
        controllers.add(square);
        RecyclerView list = ((PKSquareHomeFragment) shownWithView(square.get(), "PKSquareHomeFragment"))
                .getPKSquareFragment().getView().findViewById(R.id.pk_square_list);
        // The square's list is filled from the server, so it is awaited before its single row is
        // laid out and tapped to open the PKingbox2Dialog.
        await(5000, () -> list.getAdapter().getItemCount() == 1);
        laidOut(list).getChildAt(0).performClick();
        return shownWithView(square.get(), "PKingbox2Dialog");
    }

    @Test
    public void aGiftToAPlayerOfAOneToOnePkCountsForTheirCamp() throws Exception {
        // Karim launches a one-to-one PK (type 1) with gift 2, and Layla takes camp 2, seat 0.
        long gameId = as(KARIM, "/pk/launch", "type", 1, "giftId", 2).getAsJsonObject("data").get("gameId").getAsLong();
        as(LAYLA, "/pk/accept", "gameId", gameId, "campCode", 2, "seat", 0);
        VoiceChatActivity room = enter(AMIRA, TALK);
        View box = pkBox(room).requireView();
        // in a one-to-one PK a gift goes through the room's gift panel: the box has no Send by either player
        RecyclerView seats = laidOut(box.findViewById(R.id.pk_user_container));
        assertEquals(View.INVISIBLE, seats.getChildAt(0).findViewById(R.id.left_send).getVisibility());
        assertEquals(View.INVISIBLE, seats.getChildAt(0).findViewById(R.id.right_send).getVisibility());

        // the room's gift panel sends the Rose to Karim, the owner, who plays for the left camp
        sendGift(room, 0);
        // The Rose counts 10 for the left camp, and the right camp stays at 0.
        await(5000, () -> "10".equals(text(box, R.id.gift_left_count)));
        assertEquals("0", text(box, R.id.gift_right_count));
        // PKManager is a singleton, so its box and game are cleared to keep this PK out of later
        // tests.
        PKManager.getInstance().closePkingBox();
        PKManager.getInstance().setPkGameInfo(null);
    }

    @Test
    public void theOwnerOnASeatReceivesAGiftToAllOnce() throws Exception {
        for (long uid : new long[] {KARIM, LAYLA}) {
            as(uid, "/room/effective/enter", "roomId", TALK);
            // Each user enters the room and takes a seat numbered by the uid's offset from AMIRA,
            // so the two take different seats.
            as(uid, "/room/seat/member/update", "targetUid", uid, "seatId", (int) (uid - AMIRA), "op", 1);
        }
        VoiceChatActivity room = enter(AMIRA, TALK);
        sendGift(room, 0);
        await(5000, () -> server.state.user(AMIRA).gold < 5000);
        // A gift to all on the seats reaches Karim and Layla: two receivers at 10 gold a Rose cost
        // 20, with the owner on a seat counted once.
        assertEquals(5000 - 20, server.state.user(AMIRA).gold);
    }

    @Test
    public void aGiftWithTooLittleGoldOffersRecharge() throws Exception {
        VoiceChatActivity room = enter(LAYLA, TALK);
        // Layla has 50 gold and gift 1 costs 1000, so the send fails.
        sendGift(room, 1);
        await(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The failure shows a platform AlertDialog with the recharge message, and Layla's 50 gold
        // stays untouched.
        assertEquals(room.getString(R.string.insufficient_golds_recharge_now), shadowOf(offer).getMessage().toString());
        assertEquals(50, server.state.user(LAYLA).gold);
    }

    @Test
    public void theSameGiftAgainCountsOnItsComboRow() throws Exception {
        VoiceChatActivity room = enter(AMIRA, TALK);
        ViewGroup rows = room.findViewById(R.id.room_gift_rewardlayout);
        sendGift(room, 0);
        await(5000, () -> rows.getChildCount() == 1);
        sendGift(room, 0);
        // The second Rose raises the count on the existing row to "2" instead of adding a row.
        await(5000, () -> "2".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_itemgift_numcount)).getText().toString()));
        assertEquals(1, rows.getChildCount());
        // Two Roses at 10 each: 5000 - 20.
        assertEquals(5000 - 20, server.state.user(AMIRA).gold);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now; the event is recycled after dispatch because
        // MotionEvent objects are pooled.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aGiftDrawnAsAGestureIsReplayedInTheRoomAndCountsAsASentOne() throws Exception {
        long gameId = as(KARIM, "/pk/launch", "type", 1, "giftId", 2).getAsJsonObject("data").get("gameId").getAsLong();
        as(LAYLA, "/pk/accept", "gameId", gameId, "campCode", 2, "seat", 0);
        VoiceChatActivity room = enter(AMIRA, TALK);
        room.findViewById(R.id.emotion_gift).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment panel = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("GiftPanelDialog");
        ((GridView) panel.getView().findViewById(R.id.gv_gift_panel_gifts)).performItemClick(null, 0, 0);
        panel.getView().findViewById(R.id.tv_gift_panel_draw).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GestureGiftDrawLayout canvas = panel.getView().findViewById(R.id.gesture_layout_draw_gift);
        touch(canvas, MotionEvent.ACTION_DOWN, 20, 20);
        // The first MOVE repeats the DOWN point and the second moves 380 px right; the assertion
        // needs at least two recorded points.
        touch(canvas, MotionEvent.ACTION_MOVE, 20, 20);
        touch(canvas, MotionEvent.ACTION_MOVE, 400, 20);
        touch(canvas, MotionEvent.ACTION_UP, 400, 20);
        shadowOf(Looper.getMainLooper()).idle();
        int points = canvas.getPoints().size();
        assertTrue("drawn points: " + points, points > 1);

        panel.getView().findViewById(R.id.tv_gift_panel_send).performClick();
        ViewGroup play = room.findViewById(R.id.room_gift_draw_play);
        await(5000, () -> play.getChildCount() > 0);
        // Each drawn point sends one Rose at 10 gold, so a stroke of n points costs 10 × n.
        assertEquals(5000 - 10 * points, server.state.user(AMIRA).gold);
        // the Rose drawn for Karim, the owner, counts for his PK camp and for the room's flow task
        JsonObject pk = as(OMAR, "/pk/list").getAsJsonObject("data").getAsJsonArray("pkList").get(0).getAsJsonObject();
        // The gesture gift goes to Karim, who plays in the alpha camp, so that camp's total equals
        // the gold spent.
        assertEquals(10 * points, pk.getAsJsonObject("alphaCamp").get("totalPrice").getAsInt());
        // The flow task's percent is expected to equal the number of drawn points.
        assertEquals(points, as(OMAR, "/activity/roomFlowTask/progress", "roomId", TALK).getAsJsonObject("data").get("percent").getAsInt());
    }

    @Test
    public void aLuckyGiftGivesEachReceiverADrawnPrize() throws Exception {
        VoiceChatActivity room = enter(AMIRA, TALK);
        // Gift 3 is the lucky gift; its prize is announced as a ChatSimpleInfo row in the chat.
        sendGift(room, 3);
        await(5000, () -> chat(room).stream().anyMatch(m -> m.getData() instanceof ChatSimpleInfo));
        String won = null;
        for (MessageInfo m : chat(room)) {
            if (m.getData() instanceof ChatSimpleInfo) {
                won = String.valueOf(((ChatSimpleInfo) m.getData()).content);
            }
        }
        // The prize is drawn, so either of the two possible announcements is accepted.
        assertTrue(won, "Karim won 1 Rose from Lucky box".equals(won) || "Karim won 1 Car from Lucky box".equals(won));
        ViewGroup rows = room.findViewById(R.id.room_gift_rewardlayout);
        await(5000, () -> rows.getChildCount() == 1);
        assertTrue(((ViewGroup) room.findViewById(R.id.room_gift_luckybag)).getChildCount() > 0);
        // The lucky gift costs 100, and it also adds at least one view to the luckybag layer.
        assertEquals(5000 - 100, server.state.user(AMIRA).gold);
    }

    @Test
    public void theButtonOfALuckyGiftsWinRowOpensTheGiftPanel() throws Exception {
        VoiceChatActivity room = enter(AMIRA, TALK);
        sendGift(room, 3);
        ChatSimpleInfo[] won = new ChatSimpleInfo[1];
        // The predicate stores each ChatSimpleInfo it checks in the array, because a lambda cannot
        // assign a local; anyMatch stops at the first lucky-gift guide, which then stays in
        // won[0].
        await(5000, () -> chat(room).stream().anyMatch(m -> m.getData() instanceof ChatSimpleInfo
                && (won[0] = (ChatSimpleInfo) m.getData()).type == ChatSimpleInfo.TYPE_LUCKYGIFT_GUIDE));
        ((DialogFragment) shown(room, "GiftPanelDialog")).dismissAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(room.getSupportFragmentManager().findFragmentByTag("GiftPanelDialog"));

        View button = row(room, String.valueOf(won[0].content)).findViewById(R.id.iv_item_chat_simple_other);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        shownWithView(room, "GiftPanelDialog");
    }

    @Test
    public void theOwnerAddsPlaysPausesAndDeletesRoomMusic() throws Exception {
        VoiceChatActivity room = enter(KARIM, TALK);
        room.findViewById(R.id.emotion_music).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("MusicListDialog");
        assertNotNull("no music list", dialog);
        ListView list = dialog.getView().findViewById(R.id.lv_music_list);

        File song = new File(room.getCacheDir(), "Desert song.mp3");
        // Four bytes are enough for a file to pick; the expected song name is the file name
        // without ".mp3".
        Files.write(song.toPath(), new byte[]{1, 2, 3, 4});
        dialog.getView().findViewById(R.id.tv_music_add).performClick();
        Intent pick = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker intent is recorded rather than run, so its result is fed back by hand with
        // the file's Uri.
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        // A song id other than 0 shows the server has stored the song, not just the local list.
        await(5000, () -> list.getAdapter().getCount() == 1 && ((Music) list.getAdapter().getItem(0)).getMySongId() != 0);
        assertEquals("Desert song", as(KARIM, "/user/music/list").getAsJsonArray("data").get(0).getAsJsonObject().get("songName").getAsString());

        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.iv_music_play).performClick();
        assertEquals(MixAudioState.playing, MixAudioHelper.getInstance().getState());
        assertEquals("Desert song", MixAudioHelper.getInstance().getCurrentMusic().getSongName());
        // The row from the first getView is passed back in as the convertView, so the adapter
        // rebinds the same row for the second tap, which pauses.
        list.getAdapter().getView(0, row, list).findViewById(R.id.iv_music_play).performClick();
        assertEquals(MixAudioState.pause, MixAudioHelper.getInstance().getState());

        list.getAdapter().getView(0, row, list).findViewById(R.id.iv_music_delete).performClick();
        // Deleting empties the dialog's list and the server's music list alike.
        await(5000, () -> list.getAdapter().getCount() == 0);
        assertEquals(0, as(KARIM, "/user/music/list").getAsJsonArray("data").size());
    }

    /** The number of items a list's adapter holds (a load-more row aside). */
    private static int items(RecyclerView list) {
        // Returns -1 while no adapter is set, so "not loaded yet" differs from an empty list; the
        // adapter's data leaves out any load-more row.
        return list.getAdapter() == null ? -1 : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    /** Confirms the PTPowerDialog that is showing. */
    private static void confirm(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only an added PTPowerDialog is confirmed, and the first one found ends the search;
            // if none is found, the test fails.
            if (f instanceof PTPowerDialog && f.isAdded()) {
                ((PTPowerDialog) f).getDialog().findViewById(R.id.btn_dialog_ok).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no dialog to confirm");
    }

    @Test
    public void theOwnerPicksAVideoForTheTvRoomAndClosesIt() throws Exception {
        // Cleared so that the agreement step appears and its confirmation can be tested.
        AppState.isYoutobeAgree.set(false);
        VoiceChatActivity room = enter(KARIM, MOVIES);
        View player = room.findViewById(R.id.room_video_player);
        TextView title = room.findViewById(R.id.tv_video_title);
        assertEquals(View.VISIBLE, player.getVisibility());
        // With no video chosen yet, the title shows video_nothing_plays; the longer wait allows
        // for the TV room's setup.
        await(8000, () -> room.getString(R.string.video_nothing_plays).equals(title.getText().toString()));

        room.findViewById(R.id.iv_room_bottom_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 of the "more" menu opens the video lists.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        KitoVideoFragment videos = (KitoVideoFragment) room.getSupportFragmentManager().findFragmentByTag("KitoVideoFragment");
        assertNotNull("no video lists", videos);
        videos.getView().findViewById(R.id.ll_agree).performClick();
        // Agreeing brings up a PTPowerDialog, and only its confirmation sets isYoutobeAgree.
        confirm(room);
        assertTrue(AppState.isYoutobeAgree.get());

        await(5000, () -> videos.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof VideoListFragment && f.getView() != null));
        // The first child fragment is taken as the trending list, and it must hold two videos.
        VideoListFragment trending = (VideoListFragment) videos.getChildFragmentManager().getFragments().get(0);
        RecyclerView trendingList = trending.getView().findViewById(R.id.recycler_view);
        await(5000, () -> items(trendingList) == 2);

        ((EditText) videos.getView().findViewById(R.id.edit)).setText("oud");
        videos.getView().findViewById(R.id.do_search).performClick();
        RecyclerView found = videos.getView().findViewById(R.id.recycler_search_view);
        // The search results show in their own list, which must become visible with one match.
        await(5000, () -> found.getVisibility() == View.VISIBLE && items(found) == 1);
        row(found, R.id.title, "Oud evening").performClick();
        // Tapping the result plays it in the room: the title shows its name, and the state shows
        // video_playing.
        await(5000, () -> "Oud evening".equals(title.getText().toString()));
        assertEquals(room.getString(R.string.video_playing), ((TextView) room.findViewById(R.id.tv_video_state)).getText().toString());

        // Closing the TV room asks for confirmation; afterwards the player is gone, the server's
        // room type is 1 and the local room type is no longer 22.
        VideoListFragment.Companion.showChangeRoom(room, trending);
        confirm(room);
        await(5000, () -> player.getVisibility() == View.GONE);
        assertEquals(1, server.state.room(MOVIES).type);
        assertFalse(RoomManager.getRoomInfo().eType == 22);
    }

    /** The PK at this place in the square's list, the oldest first. */
    private JsonObject pk(int index) {
        try {
            // Turns any checked exception from the server call into an AssertionError, so callers
            // need not declare it.
            return as(LAYLA, "/pk/list").getAsJsonObject("data").getAsJsonArray("pkList").get(index).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static long pkRows(VoiceChatActivity room) {
        // Counts the chat's PK start rows, one for each PK announced in this room.
        return chat(room).stream().filter(m -> m.getData() instanceof ChatPKStartInfo).count();
    }

    @Test
    public void aRoomPkAcceptedFromTheChatRowByAUserOfTheStartersRoomPutsHerInTheStartersCampWhateverABoxPickedBefore() throws Exception {
        as(KARIM, "/room/effective/enter", "roomId", TALK);
        // Amira launches the first PK herself; Karim is entered in TALK so his later launch is
        // announced there.
        as(AMIRA, "/pk/launch", "type", 1, "giftId", 2);
        VoiceChatActivity room = enter(LAYLA, TALK);
        // Layla first takes the right seat of Amira's PK in its box
        Fragment box = pkBox(room);
        // The right avatar of the first seat row picks the right camp; confirming its
        // PkMessageDialog seats Layla at bravo seat 0.
        laidOut(box.requireView().findViewById(R.id.pk_user_container)).getChildAt(0).findViewById(R.id.pking_right_avatar).performClick();
        await(5000, () -> box.getChildFragmentManager().findFragmentByTag("PkMessageDialog") != null
                && box.getChildFragmentManager().findFragmentByTag("PkMessageDialog").getView() != null);
        box.getChildFragmentManager().findFragmentByTag("PkMessageDialog").requireView().findViewById(R.id.pk_message_ok).performClick();
        await(5000, () -> pk(0).getAsJsonObject("bravoCamp").getAsJsonObject("seats").has("0"));
        PKManager.getInstance().closePkingBox();

        // Karim's PK of type 3 comes second in the list, so pk(1) reads it.
        as(KARIM, "/pk/launch", "type", 3, "giftId", 2);
        await(5000, () -> pkRows(room) == 1);
        row(room, "Karim started a PK: take a seat to accept it").findViewById(R.id.iv_item_chat_pkstart_btn).performClick();
        shownWithView(room, "PkMessageDialog").requireView().findViewById(R.id.pk_message_ok).performClick();
        // Accepting from the chat row seats Layla at seat 1 of the alpha camp, Karim's camp,
        // whatever the box picked before.
        await(5000, () -> pk(1).getAsJsonObject("alphaCamp").getAsJsonObject("seats").has("1"));
        assertEquals(LAYLA, pk(1).getAsJsonObject("alphaCamp").getAsJsonObject("seats").getAsJsonObject("1").get("uid").getAsLong());
        // Clears the PK held by the PKManager singleton so it does not leak into later tests.
        PKManager.getInstance().setPkGameInfo(null);
    }

    @Test
    public void aPkLaunchedInTheRoomIsAcceptedFromItsChatRowAndAPlayersRoomIsToldOfAPkElsewhere() throws Exception {
        as(KARIM, "/room/effective/enter", "roomId", TALK);
        VoiceChatActivity room = enter(LAYLA, TALK);
        long gameId = as(KARIM, "/pk/launch", "type", 1, "giftId", 2).getAsJsonObject("data").get("gameId").getAsLong();
        await(5000, () -> pkRows(room) == 1);
        row(room, "Karim started a PK: take a seat to accept it").findViewById(R.id.iv_item_chat_pkstart_btn).performClick();
        shownWithView(room, "PkMessageDialog").requireView().findViewById(R.id.pk_message_ok).performClick();
        // Accepting from the row also puts Layla on a seat of the room on the server, then into
        // the bravo camp's seat 0 of that PK.
        await(5000, () -> server.state.room(TALK).seatOf(LAYLA) != null);
        await(5000, () -> pk(0).getAsJsonObject("bravoCamp").getAsJsonObject("seats").has("0"));
        assertEquals(gameId, pk(0).get("gameId").getAsLong());
        assertEquals(LAYLA, pk(0).getAsJsonObject("bravoCamp").getAsJsonObject("seats").getAsJsonObject("0").get("uid").getAsLong());
        long second = as(KARIM, "/pk/launch", "type", 1, "giftId", 2).getAsJsonObject("data").get("gameId").getAsLong();
        // A second PK adds a second start row to the chat.
        await(5000, () -> pkRows(room) == 2);

        // Amira, in Games, takes a seat in the PK of Evening talk: Omar, in Games too, is told, and the row takes him there
        room.findViewById(R.id.tv_room_exit).performClick();
        controllers.get(controllers.size() - 1).pause().stop().destroy();
        WebSocketUtils.disconnect();
        as(AMIRA, "/room/effective/enter", "roomId", 20003);
        VoiceChatActivity games = enter(OMAR, 20003);
        as(AMIRA, "/pk/accept", "gameId", second, "campCode", 2, "seat", 0);
        // Omar's room is told through a PK guide system row when Amira takes a seat in a PK of
        // another room.
        await(5000, () -> chat(games).stream().anyMatch(m -> m.getData() instanceof ChatSystemInfo
                && ((ChatSystemInfo) m.getData()).type == ChatSystemInfo.TYPE_PK_GUIDE));
        row(games, "Amira plays a PK in Evening talk: come and cheer").findViewById(R.id.iv_item_chat_system_btn).performClick();
        Intent next = shadowOf(games).getNextStartedActivity();
        assertEquals(VoiceChatActivity.class.getName(), next.getComponent().getClassName());
        // The row's button starts the voice room with TALK's id, the room where the PK is played.
        assertEquals(TALK, next.getLongExtra(ChatRoomNavigator.EXTRA_ROOM_ID, 0));
    }
}
