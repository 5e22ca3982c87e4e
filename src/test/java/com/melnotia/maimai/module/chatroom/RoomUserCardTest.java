/*
 * Robolectric tests of the room's user card against the local server state. Each test seats users
 * on the server with sit before anyone enters, then enters as one user and opens a card by tapping
 * a seat avatar or an online-list row. The actions are read from the card's two RecyclerView rows,
 * one of icons and one of texts, and tapped after a forced layout. Results are checked on the
 * server state, on the seat info that RoomManager holds after a push, or on the next started
 * activity. openCard finds the card by its fragment tag, so closeCard must run before a second
 * card opens.
 */
package com.melnotia.maimai.module.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.module.chatroom.dialog.HostTaskDialog;
import com.melnotia.maimai.module.chatroom.dialog.SeatFunction;
import com.melnotia.maimai.module.chatroom.widge.ChatSeatView;
import com.melnotia.maimai.module.gifs.GiftEvents;
import com.melnotia.maimai.module.user.UserZoneActivity;
import com.melnotia.maimai.utils.roomManager.RoomManager;
import com.melnotia.maimai.net.RoomTestBase;
import com.dallevex.keke.server.State;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The room's user card, opened from a seat or the online list, with the actions each role gets. */
@RunWith(RobolectricTestRunner.class)
public class RoomUserCardTest extends RoomTestBase {
    /** An admin of Karim's room. */
    private static final String CARD = "RoomUserInfoDialog";

    /** Puts the user in the room on that seat, on the server, before anyone enters. */
    private State.Seat sit(long uid, int index) {
        // Changes the server's state directly, so the seat is filled before enter loads the room.
        // The returned State.Seat object is polled later, as in laylas.mic or laylas.lock. The
        // index counts from zero, so index 1 is the room's second seat, which openCard also maps
        // to view_chat_seat_2.
        State.Room talk = server.state.room(TALK);
        talk.members().add(uid);
        State.Seat seat = talk.seats().get(index);
        seat.uid = uid;
        return seat;
    }

    /** Taps the seat's occupant and waits for the card's actions. */
    private View openCard(VoiceChatActivity room, int index) throws Exception {
        // Maps index 0 to 3 onto the first four seat views. An index of 4 or more throws
        // ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.view_chat_seat_1, R.id.view_chat_seat_2, R.id.view_chat_seat_3, R.id.view_chat_seat_4};
        ChatSeatView seat = room.findViewById(ids[index]);
        // Runs pending main-thread work and moves the looper clock on by 1.1 seconds, so this tap
        // comes more than a second after any earlier one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        seat.findViewById(R.id.chat_room_avatar).performClick();
        // Finds the dialog fragment by its tag. requireView fails if that fragment has no view.
        View card = RoomTestBase.<Fragment>shown(room, CARD).requireView();
        // The action rows fill asynchronously, so this waits up to five seconds for the first
        // icon.
        await(5000, () -> icons(card).size() > 0);
        return card;
    }

    @SuppressWarnings("unchecked")
    private static List<SeatFunction> functions(View card, int id) {
        RecyclerView list = card.findViewById(id);
        // A row with no adapter yet yields an empty list, so await keeps polling instead of
        // hitting a null. Otherwise the adapter is cast to PTBaseAdapter and its data list is
        // returned for order-sensitive equals checks against list().
        return list.getAdapter() == null ? new ArrayList<>() : ((PTBaseAdapter<SeatFunction, ?>) list.getAdapter()).getData();
    }

    private static List<SeatFunction> icons(View card) {
        // Reads the upper row of icon actions. This row is shown whenever the card opens.
        return functions(card, R.id.rcv_room_userinfo_icon);
    }

    private static List<SeatFunction> texts(View card) {
        // A hidden text row counts as empty, whatever its adapter holds. This is how the tests see
        // that a role gets no seat actions.
        return card.findViewById(R.id.rcv_room_userinfo_text).getVisibility() == View.VISIBLE
                ? functions(card, R.id.rcv_room_userinfo_text) : new ArrayList<>();
    }

    /** Taps the action in the card's row. */
    private static void tap(View card, int listId, SeatFunction function) {
        RecyclerView list = card.findViewById(listId);
        // A RecyclerView lays out no children until it is measured and laid out: 1000 wide here,
        // and at most 400 high. Child i is then taken to be data item i, which holds only while
        // every item fits within that size. A function missing from the list gives indexOf -1, and
        // getChildAt(-1) returns no view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        list.getChildAt(functions(card, listId).indexOf(function)).performClick();
    }

    /** Takes the open card away, so the next openCard waits on a new one. */
    private static void closeCard(VoiceChatActivity room) {
        // commitNow removes the card synchronously, so the next lookup by CARD cannot find the old
        // fragment.
        room.getSupportFragmentManager().beginTransaction().remove(room.getSupportFragmentManager().findFragmentByTag(CARD)).commitNow();
    }

    private static boolean closed(VoiceChatActivity room) {
        // Idles first, so a dismissal the tap posted has run before the fragment lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return room.getSupportFragmentManager().findFragmentByTag(CARD) == null;
    }

    /**
     * Builds a mutable list in argument order. Equality with the adapter's data depends on both
     * the order and the content.
     */
    private static List<SeatFunction> list(SeatFunction... functions) {
        List<SeatFunction> l = new ArrayList<>();
        for (SeatFunction f : functions) {
            l.add(f);
        }
        return l;
    }

    @Test
    public void theOwnerMutesAndKicksAGuestAndGetsNoSeatActionsOnAnAdmin() throws Exception {
        // Layla is the guest on seat 1. Omar, on seat 2, is treated by the last assertions as an
        // admin whose card shows no seat actions.
        State.Seat laylas = sit(LAYLA, 1);
        sit(OMAR, 2);
        VoiceChatActivity room = enter(KARIM, 1, TALK);

        View card = openCard(room, 1);
        assertEquals("Layla", ((TextView) card.findViewById(R.id.tv_room_userinfo_name)).getText().toString());
        // The expected age is the current year minus 1998, so the check stays right in any year.
        // In year Y the text is the female sign followed by Y − 1998.
        assertEquals("\u2640 " + (java.time.Year.now().getValue() - 1998), ((TextView) card.findViewById(R.id.view_room_userinfo_sexage)).getText().toString());
        // The owner looking at a guest gets five icons, the last being music open.
        assertEquals(list(SeatFunction.Companion.getGift(), SeatFunction.Companion.getFocus(), SeatFunction.Companion.getChat(),
                SeatFunction.Companion.getHeadWear(), SeatFunction.Companion.getMusicOpen()), icons(card));
        // The owner also gets four text actions, in this order: remove, mute, lock, kick. Index 1
        // is the mic action and index 2 is the lock action, which later checks rely on.
        assertEquals(list(SeatFunction.Companion.getSeatRemove(), SeatFunction.Companion.getMicMute(),
                SeatFunction.Companion.getSeatLock(), SeatFunction.Companion.getSeatKick()), texts(card));
        tap(card, R.id.rcv_room_userinfo_text, SeatFunction.Companion.getMicMute());
        // Muting sets the server seat's mic to 1 and closes the card.
        await(5000, () -> laylas.mic == 1 && closed(room));

        // the pushed seat state turns the action round
        await(5000, () -> RoomManager.getSeatInfo(LAYLA).eMIC == 1);
        card = openCard(room, 1);
        assertEquals(SeatFunction.Companion.getMicUnMute(), texts(card).get(1));
        tap(card, R.id.rcv_room_userinfo_text, SeatFunction.Companion.getSeatKick());
        // Kicking takes Layla out of the server's member set and closes the card.
        await(5000, () -> !server.state.room(TALK).members().contains(LAYLA) && closed(room));

        // the freed seat is pushed unmuted, so the next user on it is carded as not muted
        as(AMIRA, "/room/effective/enter", "roomId", TALK);
        as(AMIRA, "/room/seat/member/update", "seatId", 1, "op", 1);
        // Checks both that Amira's seat info exists and that it reports eMIC 0. This shows that
        // the mute did not stay on the seat after Layla left.
        await(5000, () -> RoomManager.getSeatInfo(AMIRA) != null && RoomManager.getSeatInfo(AMIRA).eMIC == 0);
        card = openCard(room, 1);
        assertEquals(SeatFunction.Companion.getMicMute(), texts(card).get(1));
        // Closes Amira's card so that openCard for Omar finds a new fragment under the same tag.
        closeCard(room);

        // an admin's card keeps the owner's hands off the admin's seat
        card = openCard(room, 2);
        assertEquals(list(SeatFunction.Companion.getGift(), SeatFunction.Companion.getFocus(), SeatFunction.Companion.getChat(),
                SeatFunction.Companion.getHeadWear()), icons(card));
        // The owner gets only the four plain icons on Omar's card, with the text row hidden.
        assertTrue(texts(card).isEmpty());
    }

    @Test
    public void anAdminLocksAGuestsSeatAndOpensTheGuestsPage() throws Exception {
        State.Seat laylas = sit(LAYLA, 1);
        // Omar enters, and as an admin he gets the same four seat actions on Layla's card.
        VoiceChatActivity room = enter(OMAR, 0, TALK);

        View card = openCard(room, 1);
        assertEquals(4, texts(card).size());
        tap(card, R.id.rcv_room_userinfo_text, SeatFunction.Companion.getSeatLock());
        // Locking sets the server seat's lock to 1 and closes the card.
        await(5000, () -> laylas.lock == 1 && closed(room));

        // Once the client sees eState 1, the lock action at index 2 turns into unlock.
        await(5000, () -> RoomManager.getSeatInfo(LAYLA).eState == 1);
        card = openCard(room, 1);
        assertEquals(SeatFunction.Companion.getSeatUnLock(), texts(card).get(2));
        // Drains the queue of started activities, so the intent read after the tap is the one that
        // tap started.
        while (shadowOf(room.getApplication()).getNextStartedActivity() != null) {
        }
        // Per the checks below, this action opens UserZoneActivity for Layla, closes the card and
        // leaves her in her seat.
        tap(card, R.id.rcv_room_userinfo_text, SeatFunction.Companion.getSeatRemove());
        Intent page = shadowOf(room.getApplication()).getNextStartedActivity();
        assertEquals(UserZoneActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(LAYLA, page.getLongExtra(UserZoneActivity.KEY_UID, 0));
        assertTrue(closed(room));
        assertEquals(LAYLA, laylas.uid);
    }

    @Test
    public void aHostsTaskBadgeOnTheSeatOpensTheHostTaskDialog() throws Exception {
        // Layla sits on seat 1, which is view_chat_seat_2, while Amira watches.
        sit(LAYLA, 1);
        VoiceChatActivity room = enter(AMIRA, 0, TALK);
        ChatSeatView seat = room.findViewById(R.id.view_chat_seat_2);
        // The host-task badge appears only after the room finishes loading, hence the wait.
        await(5000, () -> seat.findViewById(R.id.htv_hosttask).getVisibility() == View.VISIBLE);
        seat.findViewById(R.id.htv_hosttask).performClick();
        HostTaskDialog dialog = RoomTestBase.shown(room, "HostTaskDialog");
        assertEquals("Layla", ((TextView) dialog.requireView().findViewById(R.id.tv_hosttask_name)).getText().toString());
    }

    @Test
    public void theCardShowsTheFanGroupMedalTheUserWears() throws Exception {
        sit(AMIRA, 1);
        sit(LAYLA, 2);
        // Amira joins Karim's fan group and wears its medal before Karim enters, so her card loads
        // with the medal.
        as(AMIRA, "/activity/fans/group/join", "hostUid", KARIM, "joinType", 1);
        as(AMIRA, "/activity/fans/group/wearMedal", "hostUid", KARIM);
        VoiceChatActivity room = enter(KARIM, 0, TALK);

        View medal = openCard(room, 1).findViewById(R.id.view_fansmedal);
        assertEquals(View.VISIBLE, medal.getVisibility());
        // Takes the medal to be a ViewGroup whose second child is the TextView holding the host's
        // name.
        assertEquals("Karim", ((TextView) ((ViewGroup) medal).getChildAt(1)).getText().toString());

        closeCard(room);
        // Layla wears no medal, so her card hides the medal view.
        assertEquals(View.GONE, openCard(room, 2).findViewById(R.id.view_fansmedal).getVisibility());
    }

    /**
     * An EventBus subscriber that records the uid of each ShowUserEvent. It shows which user the
     * gift panel was asked to open for.
     */
    public static class GiftPanel {
        final List<Long> shown = new ArrayList<>();

        @Subscribe
        public void on(GiftEvents.ShowUserEvent event) {
            shown.add(event.userInfo.lUid);
        }
    }

    @Test
    public void aGuestFollowsFromTheOnlineListAndSendsAGiftFromTheSeat() throws Exception {
        sit(LAYLA, 1);
        VoiceChatActivity room = enter(AMIRA, 0, TALK);

        // the online list opens the card of the user picked
        room.showOnlineList();
        // showOnlineList adds its fragment asynchronously; this waits until the "online" tag is
        // present.
        await(5000, () -> room.getSupportFragmentManager().findFragmentByTag("online") != null);
        ListView users = (ListView) RoomTestBase.<Fragment>shown(room, "online").requireView();
        int layla = 0;
        // The list's items are compared with the name, so each item is expected to equal a user's
        // display name.
        while (!"Layla".equals(users.getItemAtPosition(layla))) {
            layla++;
        }
        // Clicks the row with a null view, passing the index as both the position and the id.
        users.performItemClick(null, layla, layla);
        View card = RoomTestBase.<Fragment>shown(room, CARD).requireView();
        await(5000, () -> icons(card).size() > 0);
        assertEquals(list(SeatFunction.Companion.getGift(), SeatFunction.Companion.getFocus(), SeatFunction.Companion.getChat(),
                SeatFunction.Companion.getHeadWear()), icons(card));
        assertTrue(texts(card).isEmpty());
        tap(card, R.id.rcv_room_userinfo_icon, SeatFunction.Companion.getFocus());
        // Following is recorded in the server's follows set for Amira.
        await(5000, () -> server.state.user(AMIRA).follows.contains(LAYLA));
        // Unlike the seat actions, following leaves the card open.
        assertFalse(closed(room));

        GiftPanel panel = new GiftPanel();
        // Registers only for the gift tap. The finally block unregisters the panel even when an
        // assertion fails, so it does not receive events in later tests.
        EventBusHelper.register(panel);
        try {
            // Replaces the online-list card with a seat card for the same user, since the gift
            // check runs from the seat.
            View seatCard = openCardAgain(room);
            tap(seatCard, R.id.rcv_room_userinfo_icon, SeatFunction.Companion.getGift());
            // The gift action posts ShowUserEvent for Layla and closes the card.
            assertEquals(LAYLA, (long) panel.shown.get(0));
            assertTrue(closed(room));
        } finally {
            EventBusHelper.unregister(panel);
        }
    }

    private View openCardAgain(VoiceChatActivity room) throws Exception {
        // Closes the card first, because openCard takes whichever fragment holds the CARD tag.
        closeCard(room);
        return openCard(room, 1);
    }
}
