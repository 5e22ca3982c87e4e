/*
 * Shows a bottom-anchored dialog with a paged list of lucky-number records. On creation it builds
 * the list and adapter with a load-more listener, shows a progress indicator and requests the
 * first page. Each later page is requested when the adapter's load-more fires. Responses go to
 * handleData, which replaces the list for the first page or appends later pages. Every request
 * ends by dismissing progress and installing an empty view if none is set yet.
 */
package com.melnotia.maimai.luckynumber.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.luckynumber.R
import com.melnotia.maimai.luckynumber.api.LuckyNumberApi
import com.melnotia.maimai.luckynumber.adapter.LuckyNumberRecordAdapter
import com.melnotia.maimai.luckynumber.bean.LuckyNumberRecord
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.utils.ToastUtils2
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class LuckyNumberRecordDialog : BaseDialog() {

    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var recordAdapter: LuckyNumberRecordAdapter? = null

    private val defaultPageIndex = 1
    /**
     * Next page to request, starting at 1. It advances only after a non-empty page is handled, so
     * a failed or empty page is requested again with the same index.
     */
    private var pageIndex = defaultPageIndex
    private val pageSize = 20

    companion object {
        private const val TAG = "LuckyNumberRecordDialog"
        /**
         * Returns early when a dialog under TAG is already found and visible; otherwise a new
         * instance is shown under TAG.
         */
        fun show(fragmentManager: FragmentManager?) {
            val existing = fragmentManager?.findFragmentByTag(TAG)
            if (existing is LuckyNumberRecordDialog && existing.isVisible) {
                return
            }
            LuckyNumberRecordDialog().showAllowingStateLoss(fragmentManager, TAG)
        }
    }

    override fun getLayoutId() = R.layout.luckynumber_dialog_record

    /**
     * initView must run before initData, because the callbacks started by fetchData use
     * recordAdapter and refreshLayout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
    }

    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        params?.gravity = Gravity.BOTTOM
        params?.windowAnimations = R.style.DialogBottomShow
    }

    override fun getWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    override fun getHeight(): Int = ResourceUtils.dp2px(328f)

    override fun isTransparent() = true

    override fun canceledOnTouchOutside() = true

    private fun initView() {
        refreshLayout = findViewById(R.id.ptr_dice_record)
        recyclerView = findViewById(R.id.rcv_dice_record)

        recordAdapter = LuckyNumberRecordAdapter()
        recordAdapter!!.bindToRecyclerView(recyclerView)
        recordAdapter!!.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                fetchData()
            }
        })
        // Pull-to-refresh is off, so the list only grows through the adapter's load-more.
        refreshLayout?.setEnableRefresh(false)
    }

    private fun initData() {
        showProgress("", true)
        fetchData()
    }

    private fun fetchData() {
        addObserver(
            LuckyNumberApi.getRecordList(pageIndex, pageSize)
                .subscribeWith(object : ResponseCallback<HttpResponse<List<LuckyNumberRecord>>>() {
                    override fun onSuccess(response: HttpResponse<List<LuckyNumberRecord>>?) {
                        handleData(response?.data)
                    }

                    override fun onFailure(t: BaseException?) {
                        // A failed first page sets no load-more state; only later pages mark the
                        // load-more footer as failed.
                        if (pageIndex != defaultPageIndex) {
                            recordAdapter?.loadMoreModule?.loadMoreFail()
                        }
                        if (!TextUtils.isEmpty(t?.message)) {
                            ToastUtils2.show(t?.message)
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        dismissProgress()
                        refreshLayout?.finishRefresh()
                        // The empty view is added only after a request finishes, so it is not
                        // shown while the first page is still loading.
                        if (recordAdapter?.hasEmptyView() != true) {
                            val emptyView =
                                LayoutInflater.from(context).inflate(R.layout.luckynumber_record_empty, null)
                            recordAdapter?.setEmptyView(emptyView)
                        }
                    }
                })
        )

    }

    private fun handleData(data: List<LuckyNumberRecord>?) {
        // For the first page, 20 records move pageIndex to 2 and replace the list. An empty or
        // null result ends load-more and leaves pageIndex at 1.
        if (pageIndex == defaultPageIndex) {
            if (ListUtils.isEmpty(data)) {
                recordAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                pageIndex++
            }
            recordAdapter?.setNewInstance(data?.toMutableList())

            //如果列表未满一屏幕，那就不允许进行上拉加载更多
            recordAdapter?.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
            // Returns to the top after the first page replaces the whole list.
            recyclerView?.scrollToPosition(0)
            return
        }

        if (data.isNullOrEmpty()) {
            recordAdapter?.loadMoreModule?.loadMoreEnd()
            return
        }

        pageIndex++
        if (data.size >= pageSize) {
            recordAdapter?.loadMoreModule?.loadMoreComplete()
        } else {
            recordAdapter?.loadMoreModule?.loadMoreEnd()
        }
        recordAdapter?.addData(data)
    }

}
