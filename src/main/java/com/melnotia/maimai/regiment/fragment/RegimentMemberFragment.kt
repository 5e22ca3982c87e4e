/*
 * Shows a ranked list of regiment members, loaded page by page, under a header with a banner, a
 * settlement countdown and the current user's own rank. Arguments become the request's type and
 * host uid, and each request goes through fetchData, whose callback fills the header on the first
 * page and passes the rows to handleListData. Pull-to-refresh resets pageIndex and fetches again,
 * while load-more fetches with the index already advanced by the last good page. A Timer drives
 * CountdownTask once a second, and the task posts each update to the main thread.
 */
package com.melnotia.maimai.regiment.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.melnotia.maimai.components.AppRouter as ProfileNavigator
import com.melnotia.maimai.UrlConfig
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.regiment.R
import com.melnotia.maimai.regiment.api.RegimentRequests as RegimentApi
import com.melnotia.maimai.regiment.adapter.MemberRankAdapter
import com.melnotia.maimai.regiment.bean.MemberRankInfo
import com.melnotia.maimai.regiment.bean.MyRankInfo
import com.melnotia.maimai.regiment.bean.RankUserInfo
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.utils.DateUtils
import com.melnotia.maimai.utils.ToastUtils2
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.Timer
import java.util.TimerTask

class RegimentMemberFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_regiment_member

    /**
     * Read from arguments. When it is absent, the request uses 1, but the time-and-question header
     * stays in the layout's default state, because only an explicit 1 shows it.
     */
    private var type: Int? = null
    /**
     * Stays null when no uid argument is given, and fetchData then sends 0.
     */
    private var hostUid: Long? = null

    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var memberAdapter: MemberRankAdapter? = null
    private var bannerIv: ImageView? = null
    private var updateTimeTv: TextView? = null
    private var timeQuestionLayout: View? = null
    private var rankTv: TextView? = null
    private var nameTv: TextView? = null
    private var amountTv: TextView? = null
    private var avatarIv: ImageView? = null

    /**
     * Replaced on every first-page load and cancelled in onDestroyView, so at most one countdown
     * timer is running.
     */
    private var countDownTimer: Timer? = null

    private val defaultPageIndex = 1
    /**
     * The next page to request. It moves forward only after a non-empty page, so a failed or empty
     * load repeats the same page.
     */
    private var pageIndex = defaultPageIndex
    private val pageSize = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arg = arguments
        // The containsKey checks keep the fields null when a key is missing, instead of taking the
        // Bundle's 0 default.
        if (arg != null && arg.containsKey(KEY_TYPE)) {
            type = arg.getInt(KEY_TYPE)
        }
        if (arg != null && arg.containsKey(KEY_UID)) {
            hostUid = arg.getLong(KEY_UID)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This order matters: initData binds the adapter to the recyclerView that initView finds,
        // and initListener attaches listeners to that adapter, so neither can run earlier.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        refreshLayout = findViewById(R.id.ptr_member) as SmartRefreshLayout?
        recyclerView = findViewById(R.id.rcv_member) as RecyclerView?
        rankTv = findViewById(R.id.tv_rank_num) as TextView?
        avatarIv = findViewById(R.id.iv_avatar) as ImageView?
        nameTv = findViewById(R.id.tv_nickname) as TextView?
        amountTv = findViewById(R.id.tv_amount) as TextView?
    }

    private fun initData() {
        memberAdapter = MemberRankAdapter().apply { bindToRecyclerView(this@RegimentMemberFragment.recyclerView) }
        // header view
        val header = LayoutInflater.from(context).inflate(R.layout.layout_regiment_header_member, null).apply {
            bannerIv = findViewById(R.id.iv_banner)
            timeQuestionLayout = findViewById(R.id.layout_time_and_question)
        }
        // Only type 1 shows the update-time and question row.
        if (type == 1) {
            timeQuestionLayout?.visibility = View.VISIBLE
        }
        updateTimeTv = header.findViewById(R.id.tv_update_time)
        header.findViewById<View>(R.id.iv_question)?.setOnClickListener { onQuestionClick(it) }
        bannerIv?.setOnClickListener { onBannerClick(it) }

        memberAdapter?.setHeaderView(header)
        fetchData()
    }

    private fun onQuestionClick(view: View) {
        ProfileNavigator.openWebPage(context, "", UrlConfig.questionUrl)
    }

    private fun onBannerClick(view: View) {
        ProfileNavigator.openWebPage(context, "", UrlConfig.bannerUrl)
    }

    private fun initListener() {
        refreshLayout?.setEnableRefresh(true)
        refreshLayout?.setOnRefreshListener(OnRefreshListener { onRefresh(it) })

        memberAdapter?.loadMoreModule?.setOnLoadMoreListener { onLoadMore() }
        memberAdapter?.addChildClickViewIds(R.id.iv_avatar)
        memberAdapter?.setOnItemChildClickListener { adapter, view, position ->
            onAvatarChildClick(adapter, view, position)
        }
    }

    private fun onRefresh(it: RefreshLayout) {
        // Going back to the first page makes showRankResult rebuild the header and makes
        // handleListData replace the list rather than append to it.
        pageIndex = defaultPageIndex
        fetchData()
    }

    private fun onLoadMore() {
        // No reset here. The index was already advanced by the previous successful page.
        fetchData()
    }

    private fun onAvatarChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view.id == R.id.iv_avatar) {
            // The position is passed straight to getItem. A missing item opens the profile for uid
            // 0.
            val data = memberAdapter?.getItem(position) as RankUserInfo?
            ProfileNavigator.openUserProfile(context, data?.uid ?: 0L)
        }
    }


    private fun fetchData() {
        // Each request is passed to addObserver. The callback reads pageIndex when the response
        // arrives, not when the request was sent.
        addObserver(RegimentApi.getMemberRank(type ?: 1, hostUid ?: 0L, pageIndex, pageSize).subscribeWith(object : ResponseCallback<HttpResponse<MemberRankInfo>>() {
            override fun onSuccess(data: HttpResponse<MemberRankInfo>) {
                showRankResult(data)
            }

            override fun onFailure(e: BaseException?) {
                if (!TextUtils.isEmpty(e?.message)) {
                    ToastUtils2.show(e?.message)
                }
                // Only a load-more failure is reported to the load-more footer. A first-page
                // failure just ends the refresh in onFinish.
                if (pageIndex != defaultPageIndex) {
                    memberAdapter?.loadMoreModule?.loadMoreFail()
                }
            }

            private fun showRankResult(data: HttpResponse<MemberRankInfo>?) {
                // The banner, the countdown and the user's own rank are refreshed only for the
                // first page. Later pages only add rows.
                if (pageIndex == defaultPageIndex) {
                    if (TextUtils.isEmpty(data?.data?.banner)) {
                        bannerIv?.visibility = View.GONE
                    } else {
                        bannerIv?.visibility = View.VISIBLE
                        ImageLoader2.loadImage(context, bannerIv, data?.data?.banner, R.color.color_d8d8d8)
                    }

                    // endTime is in seconds: as a Long in milliseconds it can be compared with
                    // System.currentTimeMillis(). A missing endTime becomes 0, which leaves the
                    // countdown text unchanged.
                    val endTime = (data?.data?.endTime ?: 0) * 1000L
                    // Cancelling the old timer first keeps repeated refreshes from stacking
                    // several countdowns on the same TextView.
                    countDownTimer?.cancel()
                    countDownTimer = Timer()
                    // A delay of 0 and a period of 1000 ms draw the first countdown at once and
                    // then update it every second.
                    countDownTimer?.schedule(CountdownTask(this@RegimentMemberFragment, endTime), 0, 1000)

                    val myRank: MyRankInfo? = data?.data?.myRank
                    rankTv?.text = myRank?.rank.toString()
                    ImageLoader2.loadAvatar(context, avatarIv, myRank?.avatar)
                    nameTv?.text = myRank?.nick
                    amountTv?.text = myRank?.amount.toString()
                }

                val list = data?.data?.rankList
                handleListData(list)
            }

            override fun onFinish() {
                super.onFinish()
                // Stops the pull-to-refresh indicator after both success and failure.
                refreshLayout?.finishRefresh()
            }
        }))
    }

    /**
     * For example, a first page of 20 rows replaces the list and sets pageIndex to 2. A second
     * page of 13 rows appends, sets pageIndex to 3 and ends load-more, because 13 is less than 20.
     */
    private fun handleListData(list: List<RankUserInfo>?) {
        if (pageIndex == defaultPageIndex) {
            // An empty first page ends load-more and leaves pageIndex at 1, so the next refresh
            // asks for page 1 again.
            if (ListUtils.isEmpty(list)) {
                memberAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                pageIndex++
            }
            memberAdapter?.setNewInstance(list?.toMutableList())
            // Turns load-more off when the first page does not fill the screen.
            memberAdapter?.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
            // Returns to the top so the refreshed header and first rows are visible.
            recyclerView?.scrollToPosition(0)
        } else {
            if (list.isNullOrEmpty()) {
                memberAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                pageIndex++
                if (list.size >= pageSize) {
                    memberAdapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    memberAdapter?.loadMoreModule?.loadMoreEnd()
                }
                memberAdapter?.addData(list)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the countdown ticks once the view that shows them is gone.
        countDownTimer?.cancel()
    }

    companion object {
        private const val KEY_TYPE = "KEY_TYPE"
        private const val KEY_UID = "KEY_UID"

        /**
         * Packs type and uid into arguments, where onCreate reads them back.
         */
        fun get(type: Int, uid: Long): RegimentMemberFragment {
            return RegimentMemberFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_TYPE, type)
                    putLong(KEY_UID, uid)
                }
            }
        }
    }

    /**
     * 倒计时
     */
    private class CountdownTask(private val fragment: RegimentMemberFragment, private val endTime: Long) : TimerTask() {

        override fun run() {
            // TimerTask runs on the Timer's own thread, so the text update is posted to the view.
            // If updateTimeTv is null, nothing is posted.
            fragment.updateTimeTv?.post { updateCountdown(endTime, fragment) }
        }

        /**
         * With endTime at 1,000,000 ms and the clock at 400,000 ms, 600,000 ms are passed to
         * formatTime. Once the end has passed, the text keeps its last value.
         */
        private fun updateCountdown(endTime: Long, fragment: RegimentMemberFragment) {
            val curTime = System.currentTimeMillis()
            // remaining time until the end
            val spendTime = endTime - curTime
            if (spendTime > 0) {
                val days = DateUtils.formatTime(spendTime, "dd")
                val time = DateUtils.formatTime(spendTime, "HH:mm:ss")

                fragment.updateTimeTv?.text = ResourceUtils.getString(R.string.regiment_settlement_time_, days, time)
            }
        }
    }
}
