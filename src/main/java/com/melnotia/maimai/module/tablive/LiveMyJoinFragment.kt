/*
 * Shows the activities the current user has registered for, fetched with
 * MaiMaiAgent.activityMyRegistered and bound row by row through the nested adapter. A load runs
 * when the fragment becomes visible, on pull-to-refresh and on each EnrollChangedEvent, and its
 * result replaces the adapter's whole list. Taps on a row's buttons lead to the report popup, the
 * host's profile, confirming a cancellation, entering the room, enrolling, or cancelling an
 * enrollment. Views are found through a per-fragment cache that is filled lazily and emptied in
 * onDestroyView.
 */
package com.melnotia.maimai.module.tablive

import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.UserSessionHelper as UserSession
import com.melnotia.maimai.base.BaseApplication
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.events.EnrollChangedEvent
import com.melnotia.maimai.events.RecommendJoinEvent
import com.melnotia.maimai.module.chatroom.ChatRoomNavigator
import com.melnotia.maimai.module.launch.LaunchHelper
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.live.ActivityItem
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.AudioRateView
import com.melnotia.maimai.ui.widget.UserLevelView
import com.melnotia.maimai.ui.widget.powerful.PowerImageView
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout
import com.melnotia.maimai.utils.DateUtils
import com.melnotia.maimai.utils.ToastUtils2
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.Subscribe

import java.util.Date

class LiveMyJoinFragment : BaseFragment() {

    /**
     * Keyed by layout id and filled by findCachedView; onDestroyView empties it so views from a
     * destroyed layout are never handed out again.
     */
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Created in setRecyclerView during onViewCreated; updateActivityItem writes into it, so
     * results must not arrive before that setup has run.
     */
    lateinit var adapter: LiveMyJoinFragment.ActivityItemAdapter
    /**
     * The report popup that is open now, if any; it is dismissed before a new one is made so only
     * one shows at a time.
     */
    var pop: ReportPop? = null

    class ActivityItemAdapter : PTBaseAdapter<ActivityItem, BaseViewHolder>(R.layout.activity_item) {
        /**
         * Each row shows one of two layouts: a cancellation notice when status is 2 or 3, or the
         * normal card with host, times and action button.
         */
        override fun convert(holder: BaseViewHolder?, item: ActivityItem?) {
            // Rows with activityType 2 hide the category label.
            if (item != null && item.activityType == 2) {
                holder?.setGone(R.id.layout_live_cat, true)
            } else {
                holder?.setGone(R.id.layout_live_cat, false)
            }
            // Both margins are converted from dp to pixels; which one is used depends on whether
            // the activity image is shown.
            val marginTopWithImage = ResourceUtils.dpToPx(mContext, 108F)
            val marginTopWithoutImage = ResourceUtils.dpToPx(mContext, 23F)
            val ivAvatar = holder?.getViewOrNull<ImageView>(R.id.live_image)
            val goRoom = holder?.getViewOrNull<View>(R.id.live_go)?.layoutParams as FrameLayout.LayoutParams
            // With an image, the go button sits 108dp down to clear it; without one it moves up to
            // 23dp.
            if (!TextUtils.isEmpty(item?.activityImgUrl)) {
                ivAvatar?.visibility = View.VISIBLE
                ImageLoader2.load(mContext, ivAvatar, item?.activityImgUrl)
                goRoom?.topMargin = marginTopWithImage
            } else {
                ivAvatar?.visibility = View.GONE
                goRoom?.topMargin = marginTopWithoutImage
            }

            if (item?.status == 2 || item?.status == 3) {
                holder?.setGone(R.id.live_normal, true)
                holder?.setGone(R.id.live_cancel, false)

                // Topic and nick are HTML-encoded before being wrapped in colored font tags, so
                // markup in user text shows as plain text. startTime is in seconds and is
                // multiplied by 1000 for Date, e.g. 1500 becomes 1500000 ms.
                val string = BaseApplication.getFormattedString(
                    R.string.live_cancel_1,
                    "<font color='#44D7B6'>${TextUtils.htmlEncode("${item?.topic}")}</font>",
                    "<font color='#44D7B6'>${TextUtils.htmlEncode("${item!!.user.nick}")}</font>",
                    "<font color='#44D7B6'>${DateUtils.format(Date(1000 * item!!.startTime))}</font>"
                )
                holder?.setText(R.id.live_cancel_text, Html.fromHtml(string))
            } else {
                // The more button is hidden on the user's own activities and on activityType 2
                // rows, which leaves no report menu there.
                val isSelf = item?.user?.uid == UserSession.getUid()
                if (isSelf || item != null && item?.activityType == 2) {
                    holder?.setGone(R.id.live_more, true)
                } else {
                    holder?.setGone(R.id.live_more, false)
                }

                holder?.setGone(R.id.live_normal, false)
                holder?.setGone(R.id.live_cancel, true)

                ImageLoader2.loadWithPlaceholder(
                    holder?.itemView?.context,
                    holder?.getViewOrNull<ImageView>(R.id.live_avatar),
                    item?.user?.avatar,
                    R.drawable.ic_mine_avatar
                )
                holder!!.setText(R.id.live_name, item?.user?.nick)
                holder.setText(R.id.live_title, item?.topic)

                // startTime and createTime are both seconds, turned into milliseconds as in the
                // cancellation text.
                holder.setText(R.id.live_time, DateUtils.format(Date(item?.startTime!! * 1000)))

                holder.setText(
                    R.id.live_public_time,
                    BaseApplication.getResString(R.string.Published_at)
                        .plus(" ")
                        .plus(DateUtils.format(Date(item?.createTime!! * 1000)))
                )

                // Categories are shown as one slash-joined string built by actCat.
                holder.setText(
                    R.id.live_cat, actCat(item)
                )

                holder.setText(R.id.live_note, item?.description)
                val goLayout: PowerLinearLayout? = holder.getViewOrNull(R.id.live_go)
                val goText: TextView? = holder.getViewOrNull(R.id.live_go_text)
                val whiteGifView: AudioRateView? = holder.getViewOrNull(R.id.live_white_gif)
                val levelView: UserLevelView? = holder.getViewOrNull(R.id.live_userLevelView)
                levelView?.setLevels(
                    item.user.aristocracyLevel, item.user.aristocracyIcon,
                    item.user.richLevel, item.user.charmLevel
                )
                // This id comes from another module's R class. Gender 2 gets the blue boy icon, 1
                // the pink girl icon, and any other value hides the view.
                val sex = holder.getViewOrNull<PowerImageView>(com.melnotia.kito.R.id.left_sex)
                if (item.user.gender == 2) {
                    sex?.let {
                        it.bgColor = Color.parseColor("#FF36BCFF")
                        it.setImageResource(R.drawable.boy)
                        it.visibility = View.VISIBLE
                    }
                } else if (item.user.gender == 1) {
                    sex?.let {
                        it.bgColor = Color.parseColor("#FFFF7397")
                        it.setImageResource(R.drawable.girl)
                        it.visibility = View.VISIBLE
                    }
                } else {
                    sex?.let {
                        it.visibility = View.GONE
                    }
                }
                // Started activities show an enter button with the audio animation running.
                // Otherwise the animation is stopped and hidden, which matters because recycled
                // rows may still be animating from an earlier item.
                if (item.started) {
                    goLayout?.bgColor = Color.parseColor("#FFF7C300")
                    goText?.text = BaseApplication.getResString(R.string.enter)
                    goText?.setTextColor(Color.parseColor("#FFFFFFFF"))

                    whiteGifView?.visibility = View.VISIBLE
                    whiteGifView?.startAnimation()

                } else {
                    whiteGifView?.visibility = View.GONE
                    whiteGifView?.stopAnimation()
                    // Not yet joined shows a filled enroll button. Joined shows a transparent
                    // background with teal Enrolled text.
                    if (!item.joined) {
                        goLayout?.bgColor = Color.parseColor("#FF44D7B6")
                        goText?.text = BaseApplication.getResString(R.string.Enroll)
                        goText?.setTextColor(Color.parseColor("#FFFFFFFF"))

                    } else {
                        goLayout?.bgColor = Color.parseColor("#00C6FCF4")
                        goText?.text = BaseApplication.getResString(R.string.Enrolled)
                        goText?.setTextColor(Color.parseColor("#FF44D7B6"))
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "BillingManager"
        /**
         * Attaches an empty arguments bundle; the fragment reads nothing from it here.
         */
        fun create(): LiveMyJoinFragment {
            return LiveMyJoinFragment().apply {
                arguments = Bundle()
            }
        }

        /**
         * Appends each requirement followed by "/" and then cuts the last character. For ["A",
         * "B"], "A/B/" becomes "A/B". A null item or an empty list gives "".
         */
        fun actCat(item: ActivityItem?): String {
            val builder = StringBuilder()
            item?.requireList?.forEach {
                builder.append(it.require)
                builder.append("/")
            }

            if (builder.isNotEmpty())
                return builder.substring(0, builder.length - 1)

            return ""
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_live_recommend
    }

    /**
     * The refresh and list setup need the inflated view, so they run after super has created it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setSmartRefreshLayout()
        setRecyclerView()
    }

    /**
     * Any enrollment change posted on the event bus triggers a full reload of the list.
     */
    @Subscribe
    fun onJoin(liveJoinEvent: EnrollChangedEvent) {
        loadData()
    }

    /**
     * Loads only when the layout exists, since loadData's result handling needs the cached views
     * and the adapter.
     */
    override fun onVisible() {
        super.onVisible()
        if (view != null) {
            loadData()
        }
    }

    private fun setSmartRefreshLayout() {
        // finishRefresh is called right after the request starts, so the refresh indicator closes
        // before the response comes back.
        findCachedView<SmartRefreshLayout>(R.id.live_smart_refresh_layout)!!.setOnRefreshListener {
            loadData()
            findCachedView<SmartRefreshLayout>(R.id.live_smart_refresh_layout)!!.finishRefresh()
        }
    }

    /**
     * On success the result goes to updateActivityItem. On error only the empty view is shown, and
     * any rows already in the adapter stay.
     */
    private fun loadData() {
        MaiMaiAgent.activityMyRegistered()
            .subscribe({ response ->
                updateActivityItem(response.data)
            }, {
                findCachedView<LinearLayout>(R.id.empty)?.visibility = View.VISIBLE
            })
    }

    private fun updateActivityItem(data: List<ActivityItem>?) {
        // Results that arrive while the fragment is hidden are dropped; the next onVisible call
        // loads again.
        if (!isFragmentVisible) {
            return
        }
        // The list is replaced, not appended to. The response's data must not be null.
        adapter.data.clear()
        adapter.addData(data!!)
        // The empty placeholder appears only when the server returned no activities.
        if (data.isEmpty()) {
            findCachedView<LinearLayout>(R.id.empty)!!.visibility = View.VISIBLE
        } else {
            findCachedView<LinearLayout>(R.id.empty)!!.visibility = View.GONE
        }
    }

    private fun setRecyclerView() {
        // Adapter creation and binding happen here only, and the list uses a linear layout
        // manager.
        adapter = ActivityItemAdapter()
        adapter?.bindToRecyclerViewWithLinearLayoutManager(
            findCachedView<RecyclerView>(
                R.id.live_recommend_recycler_view
            )
        )
        // Only these ids send child clicks to the listener below.
        adapter?.addChildClickViewIds(
            R.id.live_ok,
            R.id.live_avatar,
            R.id.live_go,
            R.id.live_more
        )
        // The listener chooses its action by the id of the tapped view. Each branch looks up the
        // row's item by position and gets null if the list changed.
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                // Any open popup is closed before a report popup is built for this item and
                // anchored to the tapped view.
                R.id.live_more -> {
                    pop?.dismiss()
                    val item = adapter.getItemOrNull(position) as ActivityItem?
                    item?.let {
                        pop = ReportPop(activity, it)
                        pop?.showAt(view)
                    }
                }
                // A missing user or uid 0 means there is no profile to open, so the tap is
                // ignored.
                R.id.live_avatar -> {
                    val item = adapter.getItemOrNull(position) as ActivityItem?
                    val tid = item?.user?.uid ?: 0L
                    if (tid == 0L) {
                        return@setOnItemChildClickListener
                    }
                    LaunchHelper.openProfile(activity, item!!.user.uid)
                }
                // The cancellation is confirmed on the server, and the whole list is then
                // reloaded. A missing item sends activityId 0.
                R.id.live_ok -> {
                    val item = adapter.getItemOrNull(position) as ActivityItem?
                    addObserver(
                        MaiMaiAgent.activityConfirmCancel(item?.activityId ?: 0L)
                            .subscribeWith(object : ResponseCallback<HttpResponse<String>>() {
                                override fun onSuccess(response: HttpResponse<String>?) {
                                    loadData()
                                    ToastUtils2.show(R.string.succeed)
                                }

                                // The generic failure toast appears only when showServerMsg
                                // returns false.
                                override fun onFailure(e: BaseException?) {
                                    if (!e?.showServerMsg()!!) {
                                        ToastUtils2.show(R.string.failed)
                                    }
                                }

                            })
                    )
                }
                else -> {
                    // The only registered id left here is live_go, so this branch serves the
                    // action button. A started activity opens its room directly.
                    val item = adapter.getItemOrNull(position) as ActivityItem?
                    if (item != null && item.started) {
                        ChatRoomNavigator.enterRoom(activity, item.roomId)
                        return@setOnItemChildClickListener
                    }
                    // Enrolling marks the item joined locally and redraws it rather than reloading
                    // the list. RecommendJoinEvent tells other screens that the enrollment
                    // changed.
                    if (item != null && !item.joined) {
                        addObserver(
                            MaiMaiAgent.activityReg(item.activityId)
                                .subscribeWith(object : ResponseCallback<HttpResponse<String>>() {
                                    override fun onSuccess(response: HttpResponse<String>?) {
                                        EventBusHelper.post(RecommendJoinEvent())
                                        item.joined = true
                                        adapter.notifyDataSetChanged()
                                        ToastUtils2.show(R.string.succeed)
                                    }

                                    override fun onFailure(e: BaseException?) {
                                        if (!e?.showServerMsg()!!) {
                                            ToastUtils2.show(R.string.failed)
                                        }
                                    }
                                })
                        )
                    } else {
                        // A joined, not-started activity asks for confirmation before cancelling.
                        // On success joined is cleared locally and the list is redrawn.
                        PTPowerDialog.create(activity)
                            .setContent(R.string.cancel_enrollment)
                            .setCancelText(R.string.cancel)
                            .setSureButton(R.string.ok) {
                                addObserver(
                                    MaiMaiAgent.activityCancelReg(item?.activityId ?: 0L)
                                        .subscribeWith(object : ResponseCallback<HttpResponse<String>>() {
                                            override fun onSuccess(response: HttpResponse<String>?) {
                                                EventBusHelper.post(RecommendJoinEvent())
                                                item?.joined = false
                                                adapter.notifyDataSetChanged()
                                                ToastUtils2.show(R.string.succeed)
                                            }

                                            override fun onFailure(e: BaseException?) {
                                                if (!e?.showServerMsg()!!) {
                                                    ToastUtils2.show(R.string.failed)
                                                }
                                            }
                                        })
                                )
                            }.showDialog()
                    }
                }
            }
        }
    }

    // Looks up a view of the fragment's layout by id and keeps it for later lookups
    private fun <T : View> findCachedView(resId: Int): T? {
        var findedView = viewCache[resId]
        // After onDestroyView the view is null, so lookups return null and nothing is cached until
        // a new layout exists.
        if (findedView == null && view != null) {
            findedView = view!!.findViewById(resId)
            findedView?.let {
                viewCache[resId] = it
            }
        }
        // The cast is unchecked, so the caller's type argument must match the real view class.
        return findedView as T?
    }

    private fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Emptying the cache here keeps views of the old layout from being reused if the view is
     * created again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * This fragment does not use immersion mode.
     */
    override fun useImmersionMode(): Boolean {
        return false
    }
}
