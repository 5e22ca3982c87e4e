package com.melnotia.maimai.module.chatroom.dialog

import com.dallevex.keke.R

/**
 * One action of the room's user card: its code (RoomUserInfoDialog's click handlers switch on
 * it), its icon for the icon row and its label for the seat row.
 */
class SeatFunction(val type: Int, val iconId: Int, val textId: Int) {
    companion object {
        val Gift = SeatFunction(1, R.drawable.ic_userinfo_gift, 0)
        val Chat = SeatFunction(2, R.drawable.ic_userinfo_chat, 0)
        val HeadWear = SeatFunction(3, R.drawable.ic_userinfo_headwear, 0)
        val MusicOpen = SeatFunction(4, R.drawable.ic_userinfo_music_open, 0)
        val MusicClose = SeatFunction(5, R.drawable.ic_userinfo_music_close, 0)
        val SeatLock = SeatFunction(6, 0, R.string.userinfo_seat_lock)
        val SeatUnLock = SeatFunction(7, 0, R.string.userinfo_seat_unlock)
        val MicMute = SeatFunction(8, 0, R.string.userinfo_mic_mute)
        val MicUnMute = SeatFunction(9, 0, R.string.userinfo_mic_unmute)
        val SeatRemove = SeatFunction(10, 0, R.string.room_seat_profile)
        val SeatKick = SeatFunction(11, 0, R.string.userinfo_seat_kick)
        val Focus = SeatFunction(12, R.drawable.ic_chatroom_focus, 0)
    }
}
