/*
 * Shows a host's order history for one chosen day as a paged list, with a header that summarises
 * income and an optional average score. onViewCreated sets up pull-to-refresh, then builds the
 * header and the adapter. Becoming visible, refreshing or picking a date all call loadData: it
 * resets paging, fetches the first page of orders and the income summary, and replaces the rows.
 * Scrolling to the end calls loadMoreData, which appends further pages while hasMore holds. The
 * fields page, hasMore and selectDate are shared by both request paths, and the header views and
 * the adapter exist only after initHeaderView has run.
 */
package com.melnotia.maimai.module.tablive

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseApplication
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.module.launch.LaunchHelper
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.live.HostIncome
import com.melnotia.maimai.net.model.live.HostOrder
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.wheelpicker.OptionsPicker
import com.melnotia.maimai.utils.DateUtils
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.functions.Consumer

import java.util.Calendar
import java.util.Date

/**
 * Data paths write into the adapter only through updateActivityItem, so a fragment that is not
 * visible drops whatever arrives.
 */
class HostServiceHistoryFragment : BaseFragment() {

    private var incomeHeader: View? = null
    var thisWeekly:TextView? = null
    var lastWeekly:TextView? = null
    var thisMonth:TextView? = null
    var avgScoreTv:TextView? = null
    var avgScoreLayout:View? = null
    var adapter: Adapter? = null
    /**
     * Day whose orders are requested; it starts as today and only the date picker changes it.
     */
    internal var selectDate:Date = Date()
    /**
     * One-based page index: loadData sets it to 1, loadMoreData raises it before each request and
     * lowers it again if that request fails.
     */
    var page = 1
    /**
     * Page size, which also sets the hasMore threshold.
     */
    val size = 20
    /**
     * Set from each page's size; loadMoreData ends paging when it is false.
     */
    var hasMore = true
    var date = 20191121

    override fun getLayoutId(): Int {
        return R.layout.fragment_host_service_history
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setSmartRefreshLayout()
        initHeaderView()
    }

    override fun lazyData() {
        super.onVisible()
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

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setSmartRefreshLayout() {
        // A pull reloads the first page and the income header through loadData.
        requireView().findViewById<SmartRefreshLayout>(R.id.live_smart_refresh_layout)
            .setOnRefreshListener(OnRefreshListener { refreshLayout ->
                loadData()
                requireView().findViewById<SmartRefreshLayout>(R.id.live_smart_refresh_layout)
                    .finishRefresh()
            })
    }

    override fun useImmersionMode(): Boolean {
        return false
    }

    private var detailTime: TextView? = null
    private fun initHeaderView() {
        val inflater = LayoutInflater.from(context)
        // Inflated with no parent because it is attached later as the adapter's header.
        incomeHeader = inflater.inflate(R.layout.host_order_header, null)
        thisWeekly = incomeHeader?.findViewById(R.id.host_order_weekly)
        lastWeekly = incomeHeader?.findViewById(R.id.host_order_last_weekly)
        thisMonth = incomeHeader?.findViewById(R.id.host_order_month)
        avgScoreLayout = incomeHeader?.findViewById(R.id.rl_host_order_avgscore)
        avgScoreTv = incomeHeader?.findViewById(R.id.host_order_avgscore)
        // The details text and its icon share one listener that opens the same tip dialog.
        val listener = View.OnClickListener {
            PTPowerDialog.builder(activity).setMessage(R.string.host_details_tip)
                .setPositiveButton(R.string.ok).show()
        }
        incomeHeader?.findViewById<View>(R.id.tv_host_order_details)?.setOnClickListener(listener)
        incomeHeader?.findViewById<View>(R.id.iv_host_order_details)?.setOnClickListener(listener)

        // Binds the list, then asks for the next page each time the load-more footer is reached.
        adapter = Adapter().apply {
            bindToRecyclerViewWithLinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.recycler_view))
            loadMoreModule.setOnLoadMoreListener {
                loadMoreData()
            }
        }.apply {
            // Avatar taps are routed to the child-click listener below, which opens that visitor's
            // home page.
            addChildClickViewIds(R.id.host_order_avatar)
        }.apply {
            setOnItemChildClickListener { adapter1, view, position ->
                val item = adapter1.getItem(position) as HostOrder
                when(view.id) {
                    R.id.host_order_avatar -> {
                        LaunchHelper.openUserHome(activity, item.visitId)
                    }
                }
            }
        }.apply {
            // Clearing headers first means the list carries this header exactly once.
            removeAllHeaderView()
            addHeaderView(incomeHeader!!)
        }

        selectDate = Calendar.getInstance().apply {
            time = selectDate
        }.time

        detailTime = incomeHeader?.findViewById(R.id.detail_time)
        // The header shows the day currently being queried; onDateClick rewrites it when the day
        // changes.
        detailTime?.text =   DateUtils.formatDate(selectDate)
        detailTime?.setOnClickListener {
            onDateClick()
        }
    }

    private fun loadData() {
        // A reload (pull, or another day) replaces the list, so it starts again from the first page
        page = 1
        // The first page for the selected day; success replaces every row in the list.
        MaiMaiAgent.getHostOrderList(DateUtils.formatRequestDate(selectDate), page, size)
            .subscribe(Consumer<HttpResponse<List<HostOrder>>> {
                // The old rows are dropped before the new page is added, so a reload never mixes
                // days.
                adapter?.data?.clear()
                adapter?.notifyDataSetChanged()

                updateActivityItem(it.data)

                // A full page means more may follow: 20 rows gives true and 13 rows gives false.
                hasMore = (it.data?.size ?: 0) >= size
                adapter?.loadMoreModule?.loadMoreComplete()
                // The refresh time is stored in AppState in seconds.
                AppState.hostOrderRefreshTime.set(System.currentTimeMillis() / 1000)
            }, Consumer<Throwable> {
                // On failure the current rows stay in place and only the empty view is shown.
                view?.findViewById<LinearLayout>(R.id.empty)?.visibility = View.VISIBLE
            })

        // The income request runs independently of the order list, and its errors go to
        // ignoreError.
        MaiMaiAgent.getHostIncome()
            .subscribe(Consumer<HttpResponse<HostIncome>> {
                if (it.isOk && it.data != null) {
                    setupIncome(it.data)
                }
            }, Consumer<Throwable> {
                ignoreError(it)
            })
    }

    /**
     * Fills the three income figures by string concatenation.
     */
    private fun setupIncome(income: HostIncome?) {
        thisWeekly?.let {
            it.text = "" + income?.thisWeek;
        }

        lastWeekly?.let {
            it.text = "" + income?.lastWeek
        }

        thisMonth?.let {
            it.text = "" + income?.thisMonth;
        }

        // TextUtils.isEmpty treats null and "" alike, so either one hides the whole score row.
        if (TextUtils.isEmpty(income?.avgScore)) {
            avgScoreLayout?.visibility = View.GONE;
        } else {
            avgScoreLayout?.visibility = View.VISIBLE;
            avgScoreTv?.text = income?.avgScore;
        }
    }

    private fun loadMoreData() {
        if (hasMore) {
            page += 1
            // Asks for the next page of the same day and appends it without clearing.
            MaiMaiAgent.getHostOrderList(DateUtils.formatRequestDate(selectDate), page, size)
                .subscribe(Consumer<HttpResponse<List<HostOrder>>> {
                    updateActivityItem(it.data)

                    hasMore = (it.data?.size ?: 0) >= size
                    adapter?.loadMoreModule?.loadMoreComplete()
                }, Consumer<Throwable> {
                    // The empty view appears only when no rows are shown at all.
                    if (adapter?.data.isNullOrEmpty()) {
                        view?.findViewById<LinearLayout>(R.id.empty)?.visibility = View.VISIBLE
                    }
                    // The counter is rolled back so that a retry asks for the same page again.
                    page -= 1
                    adapter?.loadMoreModule?.loadMoreFail()
                })
        }else {
            // With no more pages the footer switches to its end state and no request is made.
            adapter?.loadMoreModule?.loadMoreEnd()
        }
    }

    fun onDateClick() {
        //时间选择器
        val pvTime: OptionsPicker =
            OptionsPicker.OptionsPickerBuilder(context) { date, view ->
                selectDate = date
                detailTime?.text =   DateUtils.formatDate(selectDate)
                onSelect()
            }.setType(booleanArrayOf(true, true, true, false, false, false))
                .setLabel("", "", "", "", "", "")
                .setCenterLabel(false)
                .setDividerColor(Color.DKGRAY)
                .setContentTextSize(21)
                .setDecorView(null)
                .build()
        // The picker opens on the current date, and no other setting controls where it starts.
        pvTime.setDate(
            Calendar.getInstance()
        )
        pvTime.show()
    }

    private fun onSelect() {
        loadData()
    }

    private fun updateActivityItem(data: List<HostOrder>?) {
        // While the fragment is hidden, arriving pages are discarded.
        if(!isFragmentVisible) {
            return;
        }

        data?.let { adapter?.addData(it) }
        // The empty view follows nullness only: a null list shows it, and any list, even an empty
        // one, hides it.
        if (data == null) {
            requireView().findViewById<LinearLayout>(R.id.empty).visibility = View.VISIBLE
        }else {
            requireView().findViewById<LinearLayout>(R.id.empty).visibility = View.GONE
        }
    }

    private fun ignoreError(throwable: Throwable?) {

    }

    /**
     * Row adapter for orders; each row is bound from one HostOrder.
     */
    inner class Adapter: PTBaseAdapter<HostOrder, BaseViewHolder>(R.layout.host_item_order) {

        override fun convert(helper: BaseViewHolder, item: HostOrder) {
            convertItem(helper, item)
        }

        protected fun convertItem(helper: BaseViewHolder, item: HostOrder) {
            ImageLoader2.loadImage(activity, helper.getViewOrNull<ImageView>(R.id.host_order_avatar),
                item.avatar, R.drawable.ic_mine_avatar)
            // orderDuration is in seconds; under one hour it is shown as minutes and seconds with
            // an "00:" hour prefix, e.g. 125 gives "00:02:05".
            val s  = if (item.orderDuration < 3600) {
                val d = DateUtils.formatTime(item.orderDuration * 1000L, "mm:ss", DateUtils.ZeroZone)
                "00:" + d
            } else {
                // Durations of one hour or more use an hour field, so 3725 seconds gives
                // "01:02:05".
                DateUtils.formatTime(item.orderDuration * 1000L, "HH:mm:ss", DateUtils.ZeroZone)
            }
            helper.setText(R.id.host_order_duration,
                ResourceUtils.getString(R.string.host_take_time) + ": "+ s)

            // Price per minute, e.g. a price of 5 shows as "5/" followed by the minute label.
            helper.setText(com.melnotia.kito.R.id.price_min, "${item.price}" + "/" + ResourceUtils.getString(R.string.host_take_minute))
            helper.setText(R.id.host_order_name, item.nick)
            // startTime is in seconds and is multiplied by 1000 for Date's milliseconds.
            helper.setText(R.id.host_order_time, BaseApplication.getStringRes(R.string.host_start)
                    + ": " + DateUtils.formatDateTime(Date(item.startTime * 1000)))
            // Status 0 shows the in-settlement label in one colour, and any other status shows the
            // diamond amount in another colour.
            if (item.settlementStatus == 0) {
                helper.setText(R.id.host_order_diamond, BaseApplication.getStringRes(R.string.host_In_settlement))
                helper.setTextColor(R.id.host_order_diamond, Color.parseColor("#E6AF75"))
            }else {
                helper.setText(R.id.host_order_diamond, item.diamondAmount.toString() + "")
                helper.setTextColor(R.id.host_order_diamond, Color.parseColor("#A2AAB3"))
            }
        }
    }

    companion object{

        /**
         * Builds the fragment with an empty argument bundle.
         */
        fun create() : HostServiceHistoryFragment {
            return HostServiceHistoryFragment().apply {
                arguments = Bundle()
            }
        }
    }
}
