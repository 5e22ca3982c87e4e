/*
 * Shows a fixed-size dialog that lists records fetched page by page from VegetableApi.
 * onActivityCreated wires the views, shows a progress indicator and requests the first page. After
 * that, each further request comes from the adapter's load-more listener, since pull-to-refresh is
 * disabled. handleData replaces the list for the first page and appends to it for later pages.
 * onFinish hides the progress indicator and installs the empty view if the adapter has none.
 */
package com.melnotia.maimai.vegetable.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.utils.ToastUtils2
import com.melnotia.maimai.vegetable.R
import com.melnotia.maimai.vegetable.adapter.VegetableRecordAdapter
import com.melnotia.maimai.vegetable.bean.VegetableRecord
import com.melnotia.maimai.vegetable.api.VegetableApi
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class VegetableRecordDialog : BaseDialog() {

    companion object {
        private const val TAG = "VegetableRecordDialog"

        /**
         * Returns without adding anything if a visible dialog with this tag already exists. A
         * dialog with the tag that is not visible does not block a new one.
         */
        fun show(fragmentManager: FragmentManager?) {
            val fragment = fragmentManager?.findFragmentByTag(TAG)
            if (fragment is VegetableRecordDialog && fragment.isVisible) {
                return
            }
            val dialog = VegetableRecordDialog()
            dialog.showAllowingStateLoss(fragmentManager, TAG)
        }
    }

    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var recordAdapter: VegetableRecordAdapter? = null
    /**
     * Holds the next page to request. It starts at defaultPageIndex and rises only in handleData
     * when a page returns items, so a failed or empty request leaves the same page to be asked for
     * again.
     */
    private var pageIndex = 1
    private val defaultPageIndex = 1
    private val pageSize = 20

    override fun getLayoutId(): Int {
        return R.layout.vegetable_dialog_record
    }

    override fun getWidth(): Int {
        return ResourceUtils.dp2px(320f)
    }

    override fun getHeight(): Int {
        return ResourceUtils.dp2px(420f)
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        findViewById<View?>(R.id.btn_record_close)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        refreshLayout = findViewById<SmartRefreshLayout?>(R.id.ptr_dice_record)
        recyclerView = findViewById<RecyclerView?>(R.id.rcv_dice_record)
        recordAdapter = VegetableRecordAdapter()
        recordAdapter?.bindToRecyclerView(recyclerView)
        refreshLayout?.setEnableRefresh(false)
        recordAdapter?.loadMoreModule?.setOnLoadMoreListener { fetchData() }
    }

    private fun initData() {
        showProgress("", true)
        fetchData()
    }

    private fun fetchData() {
        addObserver(VegetableApi.getRecords(pageIndex, pageSize)
            .subscribeWith(object : ResponseCallback<HttpResponse<List<VegetableRecord>>>() {
                override fun onSuccess(response: HttpResponse<List<VegetableRecord>>?) {
                    handleData(response?.data)
                }

                override fun onFailure(exception: BaseException?) {
                    // A failure on the first page leaves load-more state alone. Only later pages
                    // mark load-more as failed, which keeps that page index for the next attempt.
                    if (pageIndex != defaultPageIndex) {
                        recordAdapter?.loadMoreModule?.loadMoreFail()
                    }
                    if (!TextUtils.isEmpty(exception?.message)) {
                        ToastUtils2.show(exception?.message)
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    dismissProgress()
                    refreshLayout?.finishRefresh()
                    // The empty view is inflated only when the adapter has none, so later pages
                    // never replace it.
                    if (recordAdapter?.hasEmptyView() != true) {
                        recordAdapter?.setEmptyView(
                            LayoutInflater.from(context)
                                .inflate(R.layout.vegetable_record_empty, null)
                        )
                    }
                }
            }))
    }

    private fun handleData(dataList: List<VegetableRecord>?) {
        // On the first page the list is replaced even when the result is empty. An empty first
        // page ends load-more and keeps pageIndex at 1.
        if (pageIndex == defaultPageIndex) {
            if (ListUtils.isEmpty(dataList)) {
                recordAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                pageIndex++
            }
            recordAdapter?.setNewInstance(dataList?.toMutableList())
            // Lets the adapter turn off load-more when the first page's items do not fill the
            // list.
            recordAdapter?.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
            recyclerView?.scrollToPosition(0)
        } else {
            if (!dataList.isNullOrEmpty()) {
                pageIndex++
                if (dataList.size >= pageSize) {
                    recordAdapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    recordAdapter?.loadMoreModule?.loadMoreEnd()
                }
                recordAdapter?.addData(dataList)
            } else {
                // An empty or null later page ends load-more without advancing pageIndex or
                // changing the list.
                recordAdapter?.loadMoreModule?.loadMoreEnd()
            }
        }
    }
}
