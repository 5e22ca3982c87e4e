/*
 * Lets the user tick room members as vote competitors and returns the chosen set to a listener.
 * show() seeds the selection map with the current competitors before the dialog appears.
 * onActivityCreated then lists the room's members, drawing each row checked when its uid is in
 * that map, and a row tap flips that membership and redraws the row. The confirm button hands a
 * copy of the selection, in the order users were added, to the listener and closes the dialog.
 */
package com.melnotia.maimai.vote.dialog

import android.os.Bundle
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.utils.roomManager.RoomManager
import com.melnotia.maimai.vote.R
import com.melnotia.maimai.vote.bean.VoteUser

/** Picks a vote's competitors among the room's owner and the users on its seats. */
class VoteCompetitorDialog : BaseDialog() {

    interface OnCompetitorSelectListener {
        fun onUserSelected(userList: ArrayList<VoteUser>)
    }

    private var listener: OnCompetitorSelectListener? = null
    /**
     * Keyed by uid, so a user is toggled in and out by id; LinkedHashMap keeps insertion order,
     * which is the order the listener receives. Users seeded by show() stay selected even if they
     * are no longer in the room list.
     */
    private val selected = LinkedHashMap<Long, VoteUser>()

    override fun getLayoutId() = R.layout.dialog_vote_competitor

    override fun getWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val adapter = object : PTBaseAdapter<VoteUser, BaseViewHolder>(R.layout.item_vote_competitor) {
            override fun convert(holder: BaseViewHolder, item: VoteUser) {
                val row = holder.getView<CheckedTextView>(R.id.tv_vote_competitor)
                row.text = item.nick
                // Reads the map on every bind, so a row's check mark always follows the current
                // selection.
                row.isChecked = selected.containsKey(item.uid)
            }
        }
        val list = findViewById<RecyclerView>(R.id.rcv_vote_competitor)
        list?.layoutManager = LinearLayoutManager(context)
        adapter.bindToRecyclerView(list)
        adapter.setNewInstance(roomUsers())
        adapter.setOnItemClickListener { _, _, position ->
            val user = adapter.getItem(position)
            // remove returns null only when the uid was not selected, so one lookup both deselects
            // and otherwise selects: tapping uid 5 once adds it, tapping again removes it.
            if (selected.remove(user.uid) == null) {
                selected[user.uid] = user
            }
            // Only the tapped row is rebound, which is enough because convert reads its state from
            // the map.
            adapter.notifyItemChanged(position)
        }
        findViewById<android.view.View>(R.id.btn_vote_competitor_ok)?.setOnClickListener {
            // A new ArrayList of the map's values, so the list given out is separate from the
            // dialog's map.
            listener?.onUserSelected(ArrayList(selected.values))
            dismissAllowingStateLoss()
        }
    }

    /** The owner and the seated users, each once. */
    private fun roomUsers(): MutableList<VoteUser> {
        // With no room info the list is simply empty.
        val room = RoomManager.getRoomInfo() ?: return mutableListOf()
        val users = LinkedHashMap<Long, VoteUser>()
        (listOf(room.tOwnerInfo) + room.mSeatUserInfos.values).filter { it != null && it.lUid != 0L }.forEach {
            users.getOrPut(it.lUid) { VoteUser().apply { uid = it.lUid; nick = it.sNickName; avatar = it.sAvatar } }
        }
        return users.values.toMutableList()
    }

    companion object {
        private const val TAG = "VoteCompetitorDialog"

        fun show(fm: FragmentManager, current: ArrayList<VoteUser>?, listener: OnCompetitorSelectListener) {
            val dialog = VoteCompetitorDialog()
            dialog.listener = listener
            // Seeded before showing, so the first bind already draws these users checked.
            current?.forEach { dialog.selected[it.uid] = it }
            dialog.showAllowingStateLoss(fm, TAG)
        }
    }
}
