/*
 * Shows the online count and a horizontal row of member avatars for the current voice chat room.
 * Once the activity exists, the views are looked up, then the row gets its layout manager, spacing
 * and adapter. After that, main-thread EventBus notifications replace the count text and the
 * adapter's list, but only for the room id RoomManager reports. The latest notification is kept so
 * updateNum can apply it again, and tapping the row asks a hosting VoiceChatActivity to show the
 * full list.
 */
package com.melnotia.maimai.module.chatroom

import android.graphics.Rect
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.AppGlobals
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.AppGlobals.ClickUtils as ClickFilter
import com.melnotia.maimai.common.AppGlobals.ResourceUtils as DensityUtils
import com.melnotia.maimai.net.model.jce.RoomOnlineUpdateNotify
import com.melnotia.maimai.net.model.jce.RoomOnlineUser
import com.melnotia.maimai.ui.glide.GlideImageLoader
import com.melnotia.maimai.utils.AmountFormatter as NumberFormatUtils
import com.melnotia.maimai.utils.RectHelper
import com.melnotia.maimai.utils.roomManager.RoomManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChatRoomOnlineFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_room_online
    }

    private var recyclerView: RecyclerView? = null


    private var adapter: PTBaseAdapter<RoomOnlineUser, BaseViewHolder>? = null
    private var numTv: TextView? = null

    /**
     * Holds the last notification received, even a null one or one for another room, because it is
     * stored before the room check.
     */
    private var lastNotify: RoomOnlineUpdateNotify? = null


    private fun initView() {
        recyclerView = findViewById(R.id.rcv_room_online) as RecyclerView?
        numTv = findViewById(R.id.tv_room_online) as TextView?
        findViewById<View>(R.id.fl_room_online).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A tap within 1000 ms of the previous one, as judged by ClickFilter.isFastClick,
                // is ignored.
                if (ClickFilter.isFastClick(v, 1000)) {
                    return
                }

                // Only a VoiceChatActivity host reacts; under any other activity the tap does
                // nothing.
                if (activity is VoiceChatActivity) {
                    (activity as VoiceChatActivity).showOnlineList()
                }
            }

        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // initView has to run first, since initData configures the recyclerView that initView
        // finds.
        initView()
        initData()
    }

    private fun initData() {
        recyclerView ?. run {
            layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        }

        recyclerView ?. run {
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)

                    val item = parent.getChildAdapterPosition(view)
                    val normalLeft = DensityUtils.dpToPx(this@ChatRoomOnlineFragment.mContext, 1.0f)
                    if (item == 0) {
                        // With five or fewer avatars, push the first one so the row ends at the right edge
                        val avatarSize = DensityUtils.dpToPx(this@ChatRoomOnlineFragment.mContext, 32.0f)
                        var left = 0
                        // Reads the fragment's adapter, not the decoration's parent, and counts 0
                        // before the adapter is created.
                        val count = this@ChatRoomOnlineFragment.adapter?.itemCount ?: 0
                        if (count <= 5) {
                            // Example at density 2: the avatar is 64 px and the gap is 2 px, so 3
                            // items in a 600 px row give 600 - (192 + 4) = 404 px before the first
                            // avatar. With more than five items, left stays 0 and the row starts
                            // at the left edge.
                            left = parent.measuredWidth - (avatarSize * count + (count - 1) * normalLeft)
                        }
                        outRect.left = left
                    }

                    // Every item, including the first, gets the same 1 dp gap on its right.
                    outRect.right = normalLeft

                    RectHelper.normalize(outRect)
                }

            })
        }

        adapter = object : PTBaseAdapter<RoomOnlineUser, BaseViewHolder>(R.layout.item_fragment_room_online) {
            override fun convert(helper: BaseViewHolder?, item: RoomOnlineUser?) {
                val avatar = helper ?. getView<ImageView>(R.id.iv_online_avatar)
                val aristocracyIcon = helper ?. getView<ImageView>(R.id.iv_online_aristocracy)
                val aristocracyFlag = helper ?. getView<ImageView>(R.id.iv_online_aristocracy_flag)
                val aristocracyBg = helper ?. getView<ImageView>(R.id.iv_online_aristocracy_bg)
                // Holders are recycled, so the badge background is hidden first and shown again
                // only when this user has a non-empty aristocracy icon.
                aristocracyBg ?. visibility = View.GONE
                GlideImageLoader.load(mContext, avatar, item ?. avatar, R.drawable.ic_chat_room_user_avatar)

                GlideImageLoader.loadIcon(mContext, aristocracyIcon, item ?. aristocracyIcon, 0)
                if (!TextUtils.isEmpty(item ?. aristocracyIcon) && aristocracyBg != null) {
                    aristocracyBg.visibility = View.VISIBLE
                }
                // 贵族等级
                when (item ?. aristocracyLevel) {
                    // Levels 1 to 5 each map to their own flag drawable. Any other level, or a
                    // null item, clears the flag so a recycled holder does not keep an earlier
                    // user's badge.
                    5 -> {
                        aristocracyFlag ?. setImageResource(R.drawable.ic_online_aristocracy_5)
                    }

                    4 -> {
                        aristocracyFlag ?. setImageResource(R.drawable.ic_online_aristocracy_4)
                    }
                    3 -> {
                        aristocracyFlag ?. setImageResource(R.drawable.ic_online_aristocracy_3)
                    }
                    2 -> {
                        aristocracyFlag ?. setImageResource(R.drawable.ic_online_aristocracy_2)
                    }
                    1 -> {
                        aristocracyFlag ?. setImageResource(R.drawable.ic_online_aristocracy_1)
                    }
                    else -> {
                        aristocracyFlag ?. setImageDrawable(null)
                    }
                }
            }

        }

        // Attached after the layout manager and decoration are set on the same recyclerView.
        adapter ?. bindToRecyclerView(recyclerView)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomOnlineUpdateNotify(roomOnlineNotify: RoomOnlineUpdateNotify?) {
        // Storing before the checks means updateNum later applies exactly what arrived last,
        // including a skipped notification.
        lastNotify = roomOnlineNotify
        if (roomOnlineNotify != null) {
            // A notification whose roomId differs from RoomManager.getRoomId() returns here and
            // leaves the count and avatars unchanged.
            if (roomOnlineNotify.roomId != RoomManager.getRoomId()) {
                return
            }

            numTv?.text = NumberFormatUtils.format(roomOnlineNotify.roomNum)
            // Replaces the whole list. Because the first item's offset depends on itemCount, its
            // position is worked out again at the next layout.
            adapter?.setNewData(roomOnlineNotify.members)
        }
    }

    /**
     * Applies lastNotify again if one is stored, otherwise AppGlobals.sRoomOnlineUpdateNotify. The
     * displayed count comes from that notification's roomNum, not from num.
     */
    fun updateNum(num: Int) {
        lastNotify ?.run {
            onRoomOnlineUpdateNotify(lastNotify)
        } ?: apply {
            onRoomOnlineUpdateNotify(AppGlobals.sRoomOnlineUpdateNotify)
        }
    }
}
