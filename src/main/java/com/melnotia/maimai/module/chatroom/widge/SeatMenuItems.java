/*
 * Builds the seat menu's dialog lines, each pairing a label read from a string resource with a
 * fixed integer id from 1 to 14. Every call creates a new ItemsParams, so a caller can put
 * together whichever lines fit a seat in any order; the id, not the line's place in the menu, is
 * what tells one tap from another.
 */
package com.melnotia.maimai.module.chatroom.widge;

import com.dallevex.keke.R;
import com.melnotia.maimai.common.AppGlobals.ResourceUtils;
import com.mylhyl.circledialog.params.ItemsParams;

/** The seat menu's lines; each id is a case of ChatSeatView.onMenuItemClick. */
public final class SeatMenuItems {
    private SeatMenuItems() {
    }

    /**
     * Looks the label up from the string resource on each call and passes the id through
     * unchanged.
     */
    private static ItemsParams item(int text, int id) {
        return new ItemsParams(ResourceUtils.getString(text), id);
    }

    /**
     * Ids run 1 to 14 with no gaps or repeats; two lines sharing an id could not be told apart
     * when tapped, so a new line needs a number not yet in use.
     */
    public static ItemsParams invite() {
        return item(R.string.room_seat_invite, 1);
    }

    public static ItemsParams lock() {
        return item(R.string.room_seat_lock, 2);
    }

    public static ItemsParams unlock() {
        return item(R.string.room_seat_unlock, 3);
    }

    /** Lets the seat speak again (the seat's mic value 0). */
    public static ItemsParams openMic() {
        return item(R.string.room_seat_open_mic, 4);
    }

    /** Mutes the seat (the seat's mic value 1). */
    public static ItemsParams closeMic() {
        return item(R.string.room_seat_close_mic, 5);
    }

    public static ItemsParams profile() {
        return item(R.string.room_seat_profile, 6);
    }

    public static ItemsParams gift() {
        return item(R.string.room_seat_gift, 7);
    }

    public static ItemsParams sit() {
        return item(R.string.room_seat_sit, 8);
    }

    public static ItemsParams leaveSeat() {
        return item(R.string.room_seat_leave, 9);
    }

    public static ItemsParams removeFromSeat() {
        return item(R.string.room_seat_remove, 10);
    }

    public static ItemsParams kick() {
        return item(R.string.room_seat_kick, 11);
    }

    public static ItemsParams report() {
        return item(R.string.room_seat_report, 12);
    }

    public static ItemsParams openMusic() {
        return item(R.string.room_seat_open_music, 13);
    }

    public static ItemsParams closeMusic() {
        return item(R.string.room_seat_close_music, 14);
    }
}
