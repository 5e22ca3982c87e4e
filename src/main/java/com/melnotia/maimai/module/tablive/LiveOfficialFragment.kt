/*
 * Shows a paged list of official activities with pull-to-refresh, load-more paging, and per-row
 * actions: enroll, cancel enrollment, enter a started room, open the host's home page, open a jump
 * link, or show a report popup. loadData resets to page 1 and replaces the list, while
 * loadMoreData requests the next page and appends it. Both set hasMore from whether the page came
 * back full, stamp AppState.liveLastRefresh in seconds, and ask MainRefresher to refresh. A reload
 * is triggered when the fragment becomes visible, on a pull to refresh, and on RecommendJoinEvent
 * or LivePublishEvent. ActivityItemAdapter renders each row, and its button state mirrors the
 * started and joined branches of the click handler.
 */
package com.melnotia.maimai.module.tablive

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.UserSessionHelper as UserSession
import com.melnotia.maimai.base.BaseApplication
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.event.EventBusHelper as EventDispatcher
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

class LiveOfficialFragment : BaseFragment() {

    /**
     * Assigned in setRecyclerView during onViewCreated, so every load and click path depends on
     * onViewCreated having run first.
     */
    lateinit var adapter: ActivityItemAdapter

    /**
     * Holds at most one report popup; the previous one is dismissed before a new one is shown.
     */
    var pop : ReportPop ?= null

    /**
     * The last page number requested. loadMoreData pre-increments it and decrements it again if
     * the request fails.
     */
    var page = 1

    val size = 20

    /**
     * True while the last page came back full. For example, 20 items with size 20 gives true, and
     * 13 items gives false, so the next load-more ends the footer instead of requesting.
     */
    var hasMore = true


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setSmartRefreshLayout()
        setRecyclerView()
    }

    private fun setSmartRefreshLayout() {

        // The refresh indicator is finished as soon as the request starts, not when its response
        // arrives.
        requireView().findViewById<SmartRefreshLayout>(R.id.live_smart_refresh_layout)
            .setOnRefreshListener { refreshLayout ->
                loadData()
                requireView().findViewById<SmartRefreshLayout>(R.id.live_smart_refresh_layout)
                    .finishRefresh()
            }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onVisible() {
        super.onVisible()
        // Posted to run after the current message. The view?.run guard skips the load if the view
        // was destroyed in the meantime.
        Handler().post {
            view?.run { loadData() }
        }
    }

    /**
     * Both event handlers simply reload from the first page.
     */
    @Subscribe
    fun on(liveJoinEvent: RecommendJoinEvent) {
        loadData()
    }

    @Subscribe
    fun onPublics(livePublishEvent: LivePublishEvent) {
        loadData()
    }

    private fun loadData() {
        // A reload replaces the list, so it starts again from the first page
        page = 1
        MaiMaiAgent.activityOfficialList(page, size)
            .subscribe({ httpResponse ->
                adapter.data.clear()
                adapter.notifyDataSetChanged()
                this@LiveOfficialFragment.updateActivityItem(httpResponse.data)
                // A full page, such as 20 of 20, keeps paging enabled; 7 of 20 turns it off.
                hasMore = httpResponse.data.size >= size
                AppState.liveLastRefresh.set(System.currentTimeMillis() / 1000)
                MainRefresher().refresh()
            }) {
                // On failure the old list is left in place and only the empty view is shown. With
                // no view there is nothing to update.
                if (view == null) return@subscribe
                requireView().findViewById<LinearLayout>(R.id.empty)
                    .run { visibility = View.VISIBLE }
            }
    }

    private fun loadMoreData() {
        if (hasMore) {
            // Pre-increment: after page 1 has loaded, this requests page 2.
            MaiMaiAgent.activityOfficialList(++page, size)
                .subscribe({ activityListHttpResponse ->
                    updateActivityItem(activityListHttpResponse.data)
                    hasMore = activityListHttpResponse.data.size >= size
                    adapter.loadMoreModule.loadMoreComplete()
                    AppState.liveLastRefresh.set(System.currentTimeMillis() / 1000)
                    MainRefresher().refresh()
                }) {
                    if (view == null) return@subscribe
                    // Restores the page number so a retry asks for the same page again.
                    page--
                    if (adapter.data.isEmpty()) {
                        requireView().findViewById<LinearLayout>(R.id.empty)
                            .run { visibility = View.VISIBLE }
                    }
                    // A failed page lets the footer offer a retry of the same page; the empty view
                    // shows only when nothing is listed.
                    adapter.loadMoreModule.loadMoreFail()
                }
        } else {
            adapter.loadMoreModule.loadMoreEnd(false)
        }
    }

    private fun updateActivityItem(data: List<ActivityItem>?) {
        // While hidden, the fetched items are dropped even though hasMore and page have already
        // been updated by the caller.
        if (!isFragmentVisible) return
        // Throws if the response carries a null list; an empty adapter shows the empty view instead.
        adapter.addData(data!!)
        if (adapter.data.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.empty).run {
                visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.empty).run {
                visibility = View.GONE
            }
        }
    }

    private fun setRecyclerView() {

        // The four ids registered below are the only child views whose clicks reach the listener.
        adapter = ActivityItemAdapter()
        adapter.bindToRecyclerViewWithLinearLayoutManager(
            requireView().findViewById(
                R.id.live_recommend_recycler_view
            )
        )
        adapter.loadMoreModule.setOnLoadMoreListener { loadMoreData() }
        adapter.addChildClickViewIds(R.id.live_avatar, R.id.live_go,R.id.live_more,R.id.live_image)
        // Dispatches on the clicked view's id. The final else branch handles live_go, the only
        // other registered id.
        adapter.setOnItemChildClickListener { adapter, view, position ->

            if (view.id == R.id.live_more){

                pop?.dismiss()

                // getItemOrNull yields null for a position that no longer matches the data, and
                // the popup is then skipped.
                val item: ActivityItem? = adapter.getItemOrNull(position) as ActivityItem?

                if (item != null){

                    pop = ReportPop(activity, item)
                    pop?.showAt(view)
                }

            }else if (view.id == R.id.live_avatar){
                val item: ActivityItem? = adapter.getItemOrNull(position) as ActivityItem?
                val id = item?.user?.uid ?: 0
                // A missing item or user both resolve to uid 0, meaning there is no home page to
                // open.
                if (id == 0L) {
                    return@setOnItemChildClickListener
                }
                LaunchHelper.openUserHome(activity, item!!.user.uid)
            }else if (view.id == R.id.live_image){


                val item: ActivityItem? = adapter.getItemOrNull(position) as ActivityItem?
                if (!TextUtils.isEmpty(item?.jumpUrl)){

                    LaunchHelper.openUrl(activity,"",item?.jumpUrl,null)

                }
            } else {
                val item: ActivityItem? = adapter.getItemOrNull(position) as ActivityItem?
                if (item != null && item!!.started) {
                    //进入直播间
                    ChatRoomNavigator.enterRoom(activity, item.roomId)
                } else if (item == null || item.joined) {
                    //取消报名
                    PTPowerDialog.builder(activity)
                        .setContent(R.string.cancel_enrollment)
                        .setCancelText(R.string.cancel)
                        .setSureButton(R.string.ok) {
                            // A null item sends activityId 0 to the cancel request.
                            addObserver(MaiMaiAgent.activityCancelReg(item?.activityId?:0).subscribeWith(object : ResponseCallback<HttpResponse<String>>() {
                                override fun onSuccess(t: HttpResponse<String>?) {
                                    if (item != null){
                                        // The local flag is flipped and the list redrawn, so the
                                        // button shows Enroll again without reloading from the
                                        // server.
                                        item!!.joined = false
                                    }
                                  adapter.notifyDataSetChanged()
                                    ToastUtils2.show(R.string.succeed)
                                    EventDispatcher.post(EnrollChangedEvent())
                                }

                                override fun onFailure(baseException: BaseException?) {
                                    // If showServerMsg reports that it displayed nothing, a
                                    // generic failure toast is shown instead.
                                    if (!baseException?.showServerMsg()!!) {
                                        ToastUtils2.show(R.string.failed)
                                    }
                                }

                            }))

                        }
                        .showDialog()
                } else {
                    //报名
                    addObserver(MaiMaiAgent.activityReg(item!!.activityId).subscribeWith(object : ResponseCallback<HttpResponse<String>>() {

                        override fun onSuccess(t: HttpResponse<String>?) {

                            // EnrollChangedEvent is posted before the local joined flag is set;
                            // the redraw follows.
                            EventDispatcher.post(EnrollChangedEvent())

                            // Marks the row as joined so the next redraw shows Enrolled and routes
                            // the next click to cancellation.
                            item.joined = true
                            adapter.notifyDataSetChanged()

                            ToastUtils2.show(R.string.succeed)

                        }

                        override fun onFailure(baseException: BaseException?) {
                            if (!baseException?.showServerMsg()!!) {
                                ToastUtils2.show(R.string.failed)
                            }
                        }

                    }))
                }
            }
        }
    }

    override fun useImmersionMode(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_live_recommend
    }

    class ActivityItemAdapter : PTBaseAdapter<ActivityItem, BaseViewHolder> {
        constructor( ) : super(R.layout.activity_item_official)

        /**
         * Fills one row from an ActivityItem. Most lookups are null-tolerant, but item itself is
         * asserted non-null when the times are formatted.
         */
        override fun convert(helper: BaseViewHolder?, item: ActivityItem?) {
            val context = helper?.itemView?.context
            ImageLoader2.loadAvatar(
                context,
                helper?.getViewOrNull(R.id.live_avatar),
                item?.user?.avatar,
                R.drawable.ic_mine_avatar
            )
            helper?.setText(R.id.live_name, item?.user?.nick)
            helper?.setText(R.id.live_title, item?.topic)
            // startTime is in seconds and Date takes milliseconds, so a value of 90 becomes 90000.
            helper?.setText(R.id.live_time, DateUtils.formatTime(Date(item!!.startTime * 1000)))
            helper?.setText(
                R.id.live_public_time,
                BaseApplication.getResString(R.string.Published_at) + ' ' + DateUtils.formatTime(
                    Date(
                        item!!.createTime * 1000
                    )
                )
            )
            helper?.setText(R.id.live_cat, actCat(item))
            helper?.setText(R.id.live_note, item?.description)

            ImageLoader2.loadImage(
                mContext,
                helper?.getViewOrNull(R.id.live_image),
                item?.activityImgUrl
            )

            val img:PowerImageView? = helper?.getViewOrNull(com.melnotia.kito.R.id.left_sex)

            // The more button is hidden for the current user's own activities and for activityType
            // 2; setGone with true hides it.
            if (UserSession.currentUid() == item?.user?.uid || item?.activityType == 2) {
                helper?.setGone(R.id.live_more, true)
            } else {
                helper?.setGone(R.id.live_more, false)
            }


            // Gender 2 shows the boy icon on a blue background, gender 1 shows the girl icon on a
            // pink one, and any other value hides the icon.
            if (item?.user?.gender == 2) {

                img?.setBgColor(Color.parseColor("#FF36BCFF"))
                img?.setImageResource(R.drawable.boy)
                img?.visibility = View.VISIBLE
            } else if (item?.user?.gender == 1) {

                img?.setBgColor(Color.parseColor("#FFFF7397"))
                img?.setImageResource(R.drawable.girl)
                img?.visibility = View.VISIBLE
            } else{
                img?.visibility = View.GONE
            }

            val layout : PowerLinearLayout?  = helper?.getViewOrNull(R.id.live_go)
            val tv :TextView? = helper?.getViewOrNull(R.id.live_go_text)
            val gif :AudioRateView? = helper?.getViewOrNull(R.id.live_white_gif)

            val levelView: UserLevelView? = helper?.getViewOrNull(R.id.live_userLevelView)

            if (levelView != null){
                // Missing level fields fall back to 0, and a missing icon falls back to "".
                levelView?.setLevels(item?.user?.aristocracyLevel?:0,item?.user?.aristocracyIcon?:"",item?.user?.richLevel?:0,item?.user?.charmLevel?:0)

            }

            // Button states match the click handler. A started activity shows an Enter label with
            // the animated rate view running. Otherwise the animation stops and the button reads
            // Enrolled (joined or null item) or Enroll.
            if (item!= null && item!!.started){

                layout?.setBgColor(Color.parseColor("#FFF7C300"))

                tv?.setText(BaseApplication.getResString(R.string.enter))
                tv?.setTextColor(Color.parseColor("#FFFFFFFF"))
                gif?.visibility = View.VISIBLE
                gif?.startAnimation()
            }else{

                gif?.visibility = View.GONE
                gif?.stopAnimation()


                if (item == null || item.joined){
                    layout?.setBgColor(Color.parseColor("#00C6FCF4"))

                    tv?.setText(BaseApplication.getResString(R.string.Enrolled))
                    tv?.setTextColor(Color.parseColor("#FF44D7B6"))
                }else{
                    layout?.setBgColor(Color.parseColor("#FF44D7B6"))

                    tv?.setText(BaseApplication.getResString(R.string.Enroll))
                    tv?.setTextColor(Color.parseColor("#FFFFFFFF"))
                }
            }

            // Only a uid of exactly 0 hides the button. A null user gives null, which does not
            // equal 0L, so the button stays visible.
            if (item?.user?.uid == 0L){
                layout?.visibility = View.GONE
            }else{
                layout?.visibility = View.VISIBLE
            }


        }
    }

    companion object {
        private const val TAG = "BillingManager"

        /**
         * Attaches an empty Bundle as arguments.
         */
        fun create(): LiveOfficialFragment {
            val fragment = LiveOfficialFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }


        /**
         * Joins every require value with "/" and drops the trailing slash. For example, A and B
         * build "A/B/", which is trimmed to "A/B". A null item or an empty list yields "".
         */
        fun actCat(item: ActivityItem?): String {
            val builder = StringBuilder()
            if (item != null) {
                for (require in item.requireList.orEmpty()) {
                    builder.append(require.require).append("/")
                }
            }
            val text =
                if (builder.toString().length > 0) builder.toString().substring(0, builder.length - 1) else ""
            return text
        }
    }
}
