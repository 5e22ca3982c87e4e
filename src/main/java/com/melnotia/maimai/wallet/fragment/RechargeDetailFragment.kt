/*
 * Shows a paged, pull-to-refresh list of wallet detail records, optionally filtered by the type of
 * a DetailTab passed in through the fragment arguments. On view creation, the fragment reads that
 * tab, finds the refresh layout and list views, binds a WalletDetailAdapter, and requests page 1.
 * Pull-to-refresh resets to page 1; load-more requests the current pageIndex. Each response goes
 * to handleData, which either replaces or appends rows. pageIndex is shared state: it rises only
 * after a non-empty page arrives.
 */
package com.melnotia.maimai.wallet.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.pay.WalletDetail
import com.melnotia.maimai.net.model.pay.WalletDetailList
import com.melnotia.maimai.wallet.R
import com.melnotia.maimai.wallet.adapter.WalletDetailAdapter
import com.melnotia.maimai.wallet.bean.DetailTab
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class RechargeDetailFragment : BaseFragment() {
    companion object {
        private const val KEY_TAB = "KEY_TAB"

        /**
         * A null tab leaves arguments unset, so detailTab stays null and a null type is sent with
         * every request.
         */
        fun newInstance(detailTab: DetailTab?): RechargeDetailFragment {
            val fragment = RechargeDetailFragment()
            detailTab?.let {
                val bundle = Bundle()
                bundle.putSerializable(KEY_TAB, detailTab)
                fragment.arguments = bundle
            }
            return fragment
        }
    }

    private var detailTab: DetailTab? = null

    override fun getLayoutId(): Int {
        return R.layout.recharge_fragment_detail
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments?.containsKey(KEY_TAB) == true) {
            detailTab = arguments?.getSerializable(KEY_TAB) as DetailTab?
        }
        // The order matters: initData binds the adapter to the recyclerView found by initView, and
        // initListener needs that adapter's loadMoreModule.
        initView()
        initData()
        initListener()
    }

    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null

    private fun initView() {
        refreshLayout = findViewById(R.id.srl_recharge_detail) as SmartRefreshLayout?
        recyclerView = findViewById(R.id.rcv_recharge_detail) as RecyclerView?
    }

    private var detailAdapter: WalletDetailAdapter? = null

    private fun initData() {
        detailAdapter = WalletDetailAdapter()
        detailAdapter?.bindToRecyclerView(recyclerView)
        pageIndex = defaultPageIndex
        getDetailList()
    }

    private fun initListener() {
        refreshLayout?.setEnableRefresh(true)
        // pulling to refresh reloads from the first page
        refreshLayout?.setOnRefreshListener{
            pageIndex = defaultPageIndex
            getDetailList()
        }
        detailAdapter?.loadMoreModule?.setOnLoadMoreListener { getDetailList() }
    }

    private val defaultPageIndex = 1
    private var pageIndex = defaultPageIndex
    private val pageSize = 20
    /**
     * The request uses pageIndex as it stands when sent; handleData advances it only after rows
     * come back.
     */
    private fun getDetailList() {
        val subscribe = MaiMaiAgent.walletWalletDetail(pageIndex, pageSize, detailTab?.type)
            .subscribeWith(object : ResponseCallback<HttpResponse<WalletDetailList>>() {
                override fun onSuccess(response: HttpResponse<WalletDetailList>?) {
                    handleData(response?.data?.walletDetailList)
                }

                override fun onFailure(e: BaseException?) {
                    e?.showServerMsg()
                    // A failed first-page load or refresh has no load-more state to reset, so
                    // loadMoreFail is used only for later pages.
                    if (pageIndex != defaultPageIndex) {
                        detailAdapter?.loadMoreModule?.loadMoreFail()
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    refreshLayout?.finishRefresh()
                    // The empty view is inflated only while the adapter has none, so repeated
                    // requests reuse the first one.
                    if (detailAdapter?.hasEmptyView() != true) {
                        detailAdapter?.setEmptyView(
                            LayoutInflater.from(
                                context
                            ).inflate(R.layout.layout_recharge_empty, null)
                        )
                    }
                }
            })
        addObserver(subscribe)
    }

    private fun handleData(data: List<WalletDetail>?) {
        // On page 1 the list is replaced and scrolled to the top. An empty result ends load-more
        // and keeps pageIndex at 1; a non-empty one moves it to 2.
        if (pageIndex == defaultPageIndex) {
            if (ListUtils.isEmpty(data)) {
                detailAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                pageIndex++
            }
            detailAdapter?.setNewInstance(data?.toMutableList())
            detailAdapter?.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
            recyclerView?.scrollToPosition(0)
        } else {
            // For a later page, with pageIndex 2 and pageSize 20: 20 rows set pageIndex to 3 and
            // allow more loading; 7 rows set it to 3 but end loading. An empty or null page ends
            // loading without changing pageIndex.
            if (data != null && data.isNotEmpty()) {
                pageIndex++
                if (data.size >= pageSize) {
                    detailAdapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    detailAdapter?.loadMoreModule?.loadMoreEnd()
                }
                detailAdapter?.addData(data)
            } else {
                detailAdapter?.loadMoreModule?.loadMoreEnd()
            }
        }
    }

}
