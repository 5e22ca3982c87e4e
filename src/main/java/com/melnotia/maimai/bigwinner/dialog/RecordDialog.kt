/*
 * Shows a full-width, bottom-anchored dialog listing BigWinnerRecord entries, with pull-to-refresh
 * turned off. onActivityCreated runs initView, which finds the views, binds the adapter and
 * disables refresh, and then initData, which shows a progress indicator and calls fetchData. The
 * request callback hands the data to handleData. handleData uses pageIndex to decide whether to
 * replace the list (first page) or append to it, and tells the adapter's load-more module whether
 * more pages remain. onFinish dismisses the progress indicator, finishes the refresh state, and
 * installs the empty view once.
 */
package com.melnotia.maimai.bigwinner.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.bigwinner.R
import com.melnotia.maimai.bigwinner.api.BigWinnerRequests
import com.melnotia.maimai.bigwinner.adapter.RecordAdapter
import com.melnotia.maimai.bigwinner.bean.BigWinnerRecord
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.utils.ToastUtils2
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * 记录
 */
class RecordDialog : BaseDialog() {

    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var recordAdapter: RecordAdapter? = null
    /**
     * First page number and the reset point for pageIndex; handleData treats pageIndex equal to it
     * as the first page.
     */
    private val defaultPageIndex = 1
    /**
     * Threshold for a full page: a later page with at least 20 records keeps load-more open.
     */
    private val pageSize = 20
    /**
     * Advanced only by a non-empty response, so an empty reply leaves it unchanged.
     */
    private var pageIndex = defaultPageIndex

    override fun getLayoutId(): Int {
        return R.layout.bigwin_dialog_record
    }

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

    override fun getWidth(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun getHeight(): Int {
        return ResourceUtils.dp(328f)
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    private fun initView() {
        // The nullable casts give null when the view is absent, instead of throwing.
        refreshLayout = findViewById(R.id.ptr_dice_record) as SmartRefreshLayout?
        recyclerView = findViewById(R.id.rcv_dice_record) as RecyclerView?
        recordAdapter = RecordAdapter().apply {
            // The qualifier picks the dialog's recyclerView field rather than any same-named
            // member of the adapter, which is the receiver inside apply.
            bindToRecyclerView(this@RecordDialog.recyclerView)
        }
        refreshLayout?.setEnableRefresh(false)
    }

    private fun initData() {
        // The progress indicator shown here is dismissed in onFinish.
        showProgress("", true)
        fetchData()
    }

    private fun fetchData() {
        addObserver(BigWinnerRequests.getRecords().subscribeWith(object : ResponseCallback<HttpResponse<List<BigWinnerRecord>>>() {
            override fun onSuccess(response: HttpResponse<List<BigWinnerRecord>>?) {
                handleData(response?.data)
            }

            override fun onFailure(e: BaseException?) {
                // Only a non-empty message is toasted, so a null exception or null message shows
                // nothing.
                if (!TextUtils.isEmpty(e?.message)) {
                    ToastUtils2.show(e?.message)
                }
            }

            override fun onFinish() {
                super.onFinish()
                dismissProgress()
                refreshLayout?.finishRefresh()
                // The empty view is inflated only when the adapter has none yet, and only after
                // the first request finishes. A null adapter makes the comparison false and skips
                // it.
                if (recordAdapter?.hasEmptyView() == false) {
                    val emptyView = LayoutInflater.from(context).inflate(R.layout.bigwin_empty, null)
                    recordAdapter?.setEmptyView(emptyView)
                }
            }
        }))
    }

    private fun handleData(data: List<BigWinnerRecord>?) {
        // First page: an empty reply ends load-more and keeps pageIndex at 1, while a non-empty
        // one moves it to 2. Either way the list is replaced, load-more is checked against a
        // screen that is not full, and the list scrolls to the top.
        if (pageIndex == defaultPageIndex) {
            if (ListUtils.isEmpty(data)) {
                recordAdapter?.loadMoreModule?.loadMoreEnd(false)
            } else {
                pageIndex++
            }
            recordAdapter?.setNewInstance(data?.toMutableList())
            recordAdapter?.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
            recyclerView?.scrollToPosition(0)
        } else {
            // Later pages: 20 records advance pageIndex and complete the load, 7 records advance
            // it and end loading, and none ends loading without advancing.
            if (data == null || data.isEmpty()) {
                recordAdapter?.loadMoreModule?.loadMoreEnd(false)
            } else {
                pageIndex++
                if (data.size >= pageSize) {
                    recordAdapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    recordAdapter?.loadMoreModule?.loadMoreEnd(false)
                }
                // Appends after the current items instead of replacing them as the first-page
                // branch does.
                recordAdapter?.addData(data)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "BigWinRecordDialog"

        /**
         * 显示
         */
        fun show(fragmentManager: FragmentManager?) {
            val fragment = fragmentManager?.findFragmentByTag(TAG)
            // Shows a new dialog unless a visible RecordDialog is already registered under TAG.
            if (!(fragment is RecordDialog && fragment.isVisible)){
                RecordDialog().showAllowingStateLoss(fragmentManager, TAG)
            }
        }
    }

}
