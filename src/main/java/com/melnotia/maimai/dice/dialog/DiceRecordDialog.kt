/*
 * Shows a full-width, transparent dialog anchored to the bottom that pages dice records from
 * DiceRecordApi into a RecyclerView. onActivityCreated binds the views, then starts the first
 * fetch with a progress indicator. Every later fetch comes from the adapter's load-more listener.
 * fetchData always requests the current pageIndex with pageSize, and handleData advances pageIndex
 * only when a page returns items, so a failed or empty request leaves the same page to be asked
 * for again. The companion show opens a new dialog unless one under the same tag is already
 * visible.
 */
package com.melnotia.maimai.dice.dialog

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
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.dice.R
import com.melnotia.maimai.dice.api.DiceRecordApi
import com.melnotia.maimai.dice.adapter.DiceRecordAdapter
import com.melnotia.maimai.dice.bean.DiceRecord
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.utils.ToastUtils2
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class DiceRecordDialog : BaseDialog() {

    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var recordAdapter: DiceRecordAdapter? = null

    /**
     * The first page is recognised by equality with this value: handleData replaces the whole list
     * on it and appends on any later page.
     */
    private val defaultPageIndex = 1
    private var pageIndex = defaultPageIndex
    private val pageSize = 20

    override fun getLayoutId() = R.layout.dice_dialog_record

    override fun getHeight(): Int {
        return ResourceUtils.dp2px(258f)
    }

    override fun isTransparent(): Boolean {
        return true
    }

    override fun setupLayoutParams(lp: WindowManager.LayoutParams?) {
        super.setupLayoutParams(lp)
        lp?.gravity = Gravity.BOTTOM
        lp?.windowAnimations = R.style.DialogBottomShow
    }

    override fun getWidth(): Int {
        return -1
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
        refreshLayout = findViewById(R.id.ptr_dice_record)
        recyclerView = findViewById(R.id.rcv_dice_record)
        recordAdapter = DiceRecordAdapter().apply {
            bindToRecyclerView(this@DiceRecordDialog.recyclerView)
        }

        // Pull-to-refresh is switched off, so new pages arrive only through the adapter's
        // load-more callback.
        refreshLayout?.setEnableRefresh(false)
        recordAdapter?.loadMoreModule?.setOnLoadMoreListener {
            fetchData()
        }
    }

    private fun initData() {
        showProgress("", true)
        fetchData()
    }

    private fun fetchData() {
        addObserver(DiceRecordApi.getDiceRecordPages(pageIndex, pageSize).subscribeWith(object : ResponseCallback<HttpResponse<List<DiceRecord>>>() {
            override fun onSuccess(response: HttpResponse<List<DiceRecord>>?) {
                handleData(response?.data)
            }

            override fun onFailure(error: BaseException?) {
                if (!TextUtils.isEmpty(error?.message)) {
                    ToastUtils2.show(error?.message)
                }
                // On the first page, load-more was never started, so only the toast is shown and
                // the progress is closed in onFinish.
                if (pageIndex != defaultPageIndex) {
                    recordAdapter?.loadMoreModule?.loadMoreFail()
                }
            }

            override fun onFinish() {
                super.onFinish()
                dismissProgress()
                refreshLayout?.finishRefresh()

                // The empty view is attached after the first request finishes, whether it
                // succeeded or failed. The hasEmptyView check keeps later pages from inflating it
                // again.
                if (recordAdapter?.hasEmptyView() != true) {
                    recordAdapter?.let {
                        val view = LayoutInflater.from(context).inflate(R.layout.dice_record_empty, null)
                        it.setEmptyView(view)
                    }
                }
            }
        }))
    }

    private fun handleData(dataList: List<DiceRecord>?) {
        // For example, a first page of 20 records replaces the list and moves pageIndex to 2. An
        // empty first page ends load-more and leaves pageIndex at 1.
        if (pageIndex == defaultPageIndex) {
            if (ListUtils.isEmpty(dataList)) {
                recordAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                pageIndex++
            }
            recordAdapter?.setNewInstance(dataList?.toMutableList())
            recordAdapter?.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
            recyclerView?.scrollToPosition(0)
        } else {
            if (dataList.isNullOrEmpty()) {
                recordAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                pageIndex++
                if (dataList.size >= pageSize) {
                    recordAdapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    recordAdapter?.loadMoreModule?.loadMoreEnd()
                }
                recordAdapter?.addData(dataList)
            }
        }
    }

    companion object {

        private const val TAG = "DiceRecordDialog"

        fun show(fragmentManager: FragmentManager?) {
            val oldDialog = fragmentManager?.findFragmentByTag(TAG)
            // Only a visible instance blocks the call. An instance that is found but not visible
            // stays in place, and a second dialog is shown under the same tag.
            if (oldDialog is DiceRecordDialog) {
                if (oldDialog.isVisible) {
                    return
                }
            }
            val dialog = DiceRecordDialog()
            dialog.showAllowingStateLoss(fragmentManager, TAG)
        }
    }
}
