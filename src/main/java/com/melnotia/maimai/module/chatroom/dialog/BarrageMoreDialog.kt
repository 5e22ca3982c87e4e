/*
 * Builds a plain list dialog from the current room info and acts on a tapped row by its position.
 * The music row is always first, and a video row is added only when the room's type equals
 * TV_ROOM. The room info is read again at tap time for the singing check.
 */
package com.melnotia.maimai.module.chatroom.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.dallevex.keke.R
import com.melnotia.maimai.module.chatroom.youtobevideo.KitoVideoFragment
import com.melnotia.maimai.module.mix.MusicListDialog
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.roomManager.RoomManager
import com.melnotia.maimai.utils.roomManager.RoomManagerHelper

/** The bottom bar's "more": the room's music and, in a TV room, its videos. */
class BarrageMoreDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val items = mutableListOf(getString(R.string.room_bottom_music))
        val tvRoom = RoomManager.getRoomInfo().eType == TV_ROOM
        if (tvRoom) {
            items.add(getString(R.string.video_room_videos))
        }
        return AlertDialog.Builder(requireContext())
            .setItems(items.toTypedArray()) { _, which ->
                val activity = requireActivity()
                // Position 0 is always the music row, and a second row exists only in a TV room,
                // so the else branch is reached only there.
                if (which == 0) {
                    // The permission comes from the room info at tap time, not from when the
                    // dialog was built; when it is refused, a toast shows instead of the music
                    // list.
                    if (RoomManagerHelper.canSing(RoomManager.getRoomInfo())) {
                        MusicListDialog.show(activity)
                    } else {
                        ToastUtils.showRes(R.string.permission_denied)
                    }
                } else {
                    KitoVideoFragment.newInstance().showAllowingStateLoss(activity.supportFragmentManager, "KitoVideoFragment")
                }
            }
            .create()
    }

    companion object {
        /** The room type of a TV room, where the room watches videos together. */
        const val TV_ROOM = 22

        fun show(fm: FragmentManager) {
            BarrageMoreDialog().show(fm, "BarrageMoreDialog")
        }
    }
}
