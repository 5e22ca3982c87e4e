/*
 * Shows a paged list of recommended activities fetched with MaiMaiAgent.activityRecommend, with
 * pull-to-refresh and load-more. loadData resets to the first page and replaces the adapter
 * contents, while loadMoreData asks for the next page and appends to them; both pass results
 * through updateActivityItem, which also shows or hides the empty view. The fragment reloads when
 * lazyData or onVisible runs with a view present, and when either of two EventBus events arrives.
 * Row child clicks open a report popup, open a user page, enter a chat room, or enroll in or
 * cancel an activity, posting EnrollChangedEvent on success. Views are looked up through an
 * id-keyed cache that is emptied in onDestroyView.
 */
package com.melnotia.maimai.module.tablive

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.UserSessionHelper as UserSession
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.base.BaseApplication
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.events.EnrollChangedEvent
import com.melnotia.maimai.events.LivePublishEvent
import com.melnotia.maimai.events.RecommendJoinEvent
import com.melnotia.maimai.module.chatroom.ChatRoomNavigator
import com.melnotia.maimai.module.launch.LaunchHelper
import com.melnotia.maimai.module.main.MainRefresher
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

import java.util.Date

import org.greenrobot.eventbus.Subscribe

class LiveRecommendFragment : BaseFragment() {

    /**
     * Assigned in setRecyclerView during onViewCreated; loadData, loadMoreData and
     * updateActivityItem all read it, so they depend on that step having run.
     */
    lateinit var adapter: ActivityItemAdapter

    /**
     * The one report popup in use; it is dismissed before a new one replaces it, so two popups are
     * never open together.
     */
    var pop: ReportPop? = null
    /**
     * Maps view ids to views found under the fragment's root view, so repeated lookups skip
     * findViewById.
     */
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * One-based number of the page last requested; loadData sets it to 1, and loadMoreData
     * increments it before each request.
     */
    var page = 1
    val size = 20
    /**
     * True when the last page came back full; with size 20, a page of 20 items allows another
     * request, while 13 items ends paging.
     */
    var hasMore = true

    override fun getLayoutId(): Int {
        return R.layout.fragment_live_recommend
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setSmartRefreshLayout()
        setRecyclerView()
    }

    /**
     * The refresh indicator is finished right after loadData starts, without waiting for the
     * request to complete.
     */
    private fun setSmartRefreshLayout() {
        (getCachedView(
                R.id.live_smart_refresh_layout
        ) as SmartRefreshLayout).setOnRefreshListener {
            loadData()
            (getCachedView(R.id.live_smart_refresh_layout) as SmartRefreshLayout).finishRefresh()
        }
    }

    /**
     * The view check keeps loadData from running before onViewCreated has set up the adapter.
     */
    override fun lazyData() {
        super.lazyData()
        if (view != null) {
            loadData()
        }
    }

    override fun onVisible() {
        super.onVisible()

        if (view != null) {
            loadData()
        }
    }

    /**
     * Both event handlers reload from the first page rather than changing single rows.
     */
    @Subscribe
    public fun on(liveJoinEvent: RecommendJoinEvent) {
        loadData()
    }

    @Subscribe
    public fun onPublics(livePublishEvent: LivePublishEvent) {
        loadData()
    }

    private fun loadData() {
        // A reload replaces the list, so it starts again from the first page
        page = 1
        MaiMaiAgent.activityRecommend(page, size)
                .subscribe({
                    // Clearing happens only in the success callback, so on a failed reload the old
                    // rows stay and the empty view is shown over them.
                    adapter.data.clear()
                    adapter.notifyDataSetChanged()
                    updateActivityItem(it.data)
                    // A short page means the server has nothing further, which later makes
                    // loadMoreData end paging.
                    hasMore = it.data.size >= size
                    // Stored in whole seconds, for example 1234567 ms becomes 1234.
                    AppState.lastRefreshTime.set(System.currentTimeMillis() / 1000)
                    MainRefresher().refresh()
                }, {
                    (getCachedView(R.id.empty) as LinearLayout?)?.visibility = View.VISIBLE
                })
    }

    /**
     * Called by the adapter's load-more listener; it either fetches the next page or tells the
     * load-more module there is nothing more.
     */
    private fun loadMoreData() {
        if (hasMore) {
            // The page number is advanced before the request is sent, and a failed request rolls
            // it back.
            MaiMaiAgent.activityRecommend(++page, size)
                    .subscribe({
                        updateActivityItem(it.data)
                        hasMore = it.data.size >= size
                        adapter.loadMoreModule.loadMoreComplete()
                        AppState.lastRefreshTime.set(System.currentTimeMillis() / 1000)
                        MainRefresher().refresh()
                    }, {
                        // Undoes the pre-increment so that the next attempt asks for the same page
                        // again; for example, a failed request for page 3 leaves page at 2.
                        page--
                        if (adapter.data.isEmpty()) {
                            (getCachedView(R.id.empty) as LinearLayout?)?.visibility = View.VISIBLE
                        }
                        adapter.loadMoreModule.loadMoreFail()
                    })
        } else {
            // Marks the list as finished so the load-more footer stops triggering requests.
            adapter.loadMoreModule.loadMoreEnd()
        }
    }

    /**
     * Adds a fetched page to the adapter and then sets the empty view from the adapter's total
     * size.
     */
    private fun updateActivityItem(list: List<ActivityItem>?) {
        // While the fragment is not visible the received list is dropped and the empty view is
        // left unchanged.
        if (!isFragmentVisible) {
            return
        }
        // A null list throws here, because of the non-null assertion.
        adapter.addData(list!!)
        // The empty view follows the whole adapter, not only the page just added.
        if (adapter.data.isEmpty()) {
            (getCachedView(R.id.empty) as LinearLayout?)?.visibility = View.VISIBLE
        } else {
            (getCachedView(R.id.empty) as LinearLayout?)?.visibility = View.GONE
        }
    }

    private fun setRecyclerView() {
        adapter = ActivityItemAdapter()
        adapter.bindToRecyclerViewWithLinearLayoutManager(getCachedView(R.id.live_recommend_recycler_view) as RecyclerView)
        adapter.loadMoreModule.setOnLoadMoreListener {
            loadMoreData()
        }
        // Only these three ids produce child clicks; the final else branch below therefore handles
        // live_go.
        adapter.addChildClickViewIds(R.id.live_avatar, R.id.live_go, R.id.live_more)
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.live_more) {
                // Any popup already open is closed first, even when the tapped row has no item.
                pop?.dismiss()
                val activityItem = adapter.getItemOrNull(position) as ActivityItem?
                if (activityItem != null) {
                    pop = ReportPop(
                        activity,
                        activityItem
                    )
                    pop?.show(view)
                }
            } else if (view.id == R.id.live_avatar) {
                val activityItem = adapter.getItemOrNull(position) as ActivityItem?
                val uid = activityItem?.user?.uid ?: 0L
                if (uid == 0L) return@setOnItemChildClickListener
                LaunchHelper.launchUserPage(activity, activityItem!!.user.uid)
            } else {
                // The live_go button has three outcomes: started activities open the room,
                // unjoined ones enroll, and everything else asks to cancel enrollment.
                val item = adapter.getItemOrNull(position) as ActivityItem?
                if (item?.started == true) {
                    ChatRoomNavigator.enterRoom(activity, item.roomId)
                    return@setOnItemChildClickListener
                }
                if (item?.joined == false) {
                    addObserver(
                            MaiMaiAgent.activityReg(item.activityId)
                                    .subscribeWith(object : ResponseCallback<HttpResponse<String>>() {
                                        override fun onSuccess(response: HttpResponse<String>) {
                                            EventBusHelper.post(EnrollChangedEvent())
                                            // The item is changed in place and the whole list is
                                            // redrawn, which switches the button to its enrolled
                                            // style.
                                            item.joined = true
                                            adapter.notifyDataSetChanged()
                                            ToastUtils2.showToast(R.string.succeed)
                                        }

                                        override fun onFailure(e: BaseException?) {
                                            // The generic failure toast appears only when
                                            // showServerMsg returns false.
                                            if (!e?.showServerMsg()!!) {
                                                ToastUtils2.showToast(R.string.failed)
                                            }
                                        }
                                    })
                    )
                } else {
                    // This branch is also reached when the item is null; in that case the cancel
                    // request is sent with activity id 0.
                    PTPowerDialog.create(activity)
                            .setContent(R.string.cancel_enrollment)
                            .setCancelText(R.string.cancel)
                            .setSureButton(R.string.ok) {
                                addObserver(
                                        MaiMaiAgent.activityCancelReg(item?.activityId ?: 0L)
                                                .subscribeWith(object : ResponseCallback<HttpResponse<String>>() {
                                                    override fun onSuccess(response: HttpResponse<String>) {
                                                        // Resetting joined makes convert draw the enroll
                                                        // style for this row again.
                                                        item?.joined = false
                                                        adapter.notifyDataSetChanged()
                                                        ToastUtils2.showToast(R.string.succeed)
                                                        EventBusHelper.post(EnrollChangedEvent())
                                                    }

                                                    override fun onFailure(e: BaseException?) {
                                                        if (!e?.showServerMsg()!!) {
                                                            ToastUtils2.showToast(R.string.failed)
                                                        }
                                                    }
                                                })
                                )
                            }.showDialog()
                }
            }
        }
    }

    /**
     * Returns the cached view if one exists; otherwise it searches the current root view and
     * caches a hit, so a miss is retried on the next call.
     */
    private fun getCachedView(id: Int): View? {
        var v = viewCache[id]
        if (v == null) {
            v = view?.findViewById(id)
            if (v != null) {
                viewCache[id] = v
            }
        }
        return v
    }

    private fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here stops later lookups from returning views of a destroyed hierarchy.
        clearViewCache()
    }

    override fun useImmersionMode(): Boolean {
        return false
    }


    /**
     * Binds one activity row: avatar, texts, times, requirement tags, gender badge, level badges
     * and the action button style.
     */
    class ActivityItemAdapter : PTBaseAdapter<ActivityItem, BaseViewHolder>(R.layout.activity_item) {
        override fun convert(helper: BaseViewHolder?, item: ActivityItem?) {
            val context = helper?.itemView?.context
            ImageLoader2.load(context, helper?.getViewOrNull<ImageView>(R.id.live_avatar), item?.user?.avatar,R.drawable.ic_mine_avatar)
            helper?.setText(R.id.live_name, item?.user?.nick)
            helper?.setText(R.id.live_title, item?.topic)
            // startTime and createTime are in seconds and are multiplied to milliseconds for Date,
            // so 60 becomes 60000.
            helper?.setText(R.id.live_time, DateUtils.format(Date(item!!.startTime * 1000)))
            helper?.setText(R.id.live_public_time, "${BaseApplication.getResString(R.string.Published_at)} ${DateUtils.format(Date(item!!.createTime * 1000))}")
            helper?.setText(R.id.live_cat, actCat(item))
            helper?.setText(R.id.live_note, item?.description)
            val isMine = item?.user?.uid == UserSession.uid()
            // The more button is hidden on the user's own activities, so they cannot report
            // themselves.
            helper?.setGone(R.id.live_more, isMine)

            //性别标签
            val leftSex = helper?.getViewOrNull<PowerImageView>(com.melnotia.kito.R.id.left_sex)
            // Gender 2 shows the boy icon and gender 1 shows the girl icon; any other value hides
            // the badge.
            if (item?.user?.gender == 2) {
                leftSex?.setBgColor(Color.parseColor("#FF36BCFF"))
                leftSex?.setImageResource(R.drawable.boy)
                leftSex?.visibility = View.VISIBLE
            } else if (item?.user?.gender == 1) {
                leftSex?.setBgColor(Color.parseColor("#FFFF7397"))
                leftSex?.setImageResource(R.drawable.girl)
                leftSex?.visibility = View.VISIBLE
            } else {
                leftSex?.visibility = View.GONE
            }


            val liveGo = helper?.getViewOrNull<PowerLinearLayout>(R.id.live_go)
            val liveGoText = helper?.getViewOrNull<TextView>(R.id.live_go_text)
            val liveWhiteGif = helper?.getViewOrNull<AudioRateView>(R.id.live_white_gif)
            val liveUserLevelView = helper?.getViewOrNull<UserLevelView>(R.id.live_userLevelView)
            //特权menu设置
            liveUserLevelView?.setLevels(item?.user?.aristocracyLevel ?: 0, item?.user?.aristocracyIcon,item?.user?.richLevel ?: 0, item?.user?.charmLevel ?: 0)

            // Started activities show the enter label with an animated indicator; otherwise the
            // animation is stopped and the button shows enroll or enrolled.
            if (item?.started == true) {
                liveGo?.setBgColor(Color.parseColor("#FFF7C300"))
                liveGoText?.text = BaseApplication.getResString(R.string.enter)
                liveGoText?.setTextColor(Color.parseColor("#FFFFFFFF"))
                liveWhiteGif?.visibility = View.VISIBLE
                liveWhiteGif?.startAnimation()
            } else {
                liveWhiteGif?.visibility = View.GONE
                liveWhiteGif?.stopAnimation()
                if (item?.joined == false) {
                    liveGo?.setBgColor(Color.parseColor("#FF44D7B6"))
                    liveGoText?.text = BaseApplication.getResString(R.string.Enroll)
                    liveGoText?.setTextColor(Color.parseColor("#FFFFFFFF"))
                } else {
                    // The zero alpha gives a transparent background, so the enrolled state is
                    // shown by the colored text alone.
                    liveGo?.setBgColor(Color.parseColor("#00C6FCF4"))
                    liveGoText?.text = BaseApplication.getResString(R.string.Enrolled)
                    liveGoText?.setTextColor(Color.parseColor("#FF44D7B6"))
                }
            }


        }
    }

    companion object {
        private const val TAG = "BillingManager"

        /**
         * Creates the fragment with an empty arguments bundle.
         */
        fun create(): LiveRecommendFragment {
            val args = Bundle()
            val fragment = LiveRecommendFragment().apply {
                arguments = args
            }
            return fragment
        }

        /**
         * Joins each requirement's require text with "/" and trims the trailing separator, so
         * requirements a and b give "a/b". A null or empty list gives "".
         */
        fun actCat(item: ActivityItem?): String {
            val sb = StringBuilder()
            if (item?.requireList != null) {
                for (activityRequire in item?.requireList!!) {
                    sb.append(activityRequire.require)
                    sb.append("/")
                }
            }
            return if (sb.isNotEmpty()) {
                sb.toString().substring(0, sb.length - 1)
            } else {
                ""
            }
        }
    }
}
