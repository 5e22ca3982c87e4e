/*
 * Shows a bottom-anchored dialog with a paged list of records fetched through MaiMaiAgent,
 * requesting pages of 20 as the user scrolls. onActivityCreated builds the views and adapter, then
 * starts the first request, and the adapter's load-more listener requests each later page. Each
 * response goes through handleData, which advances pageIndex only when a page returns items, while
 * onFinish hides the progress indicator and attaches an empty view once. The companion show method
 * opens a new dialog only when no visible one is registered under the same tag.
 */
package com.melnotia.maimai.baijia.dialog

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.melnotia.maimai.baijia.adapter.RecordAdapter
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.bj.R
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.bj.BaijiaRecord
import com.melnotia.maimai.utils.ToastUtils2
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class RecordDialog : BaseDialog() {

    /**
     * Page numbering starts at 1, and handleData compares pageIndex against this value to tell the
     * first load from later ones.
     */
    private val defaultPageIndex = 1

    private var recyclerView: RecyclerView? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var recordAdapter: RecordAdapter? = null
    private val pageSize = 20
    /**
     * Next page to request; it is raised only after a non-empty page arrives, so a failed or empty
     * request leaves it unchanged and a retry asks for the same page.
     */
    private var pageIndex = defaultPageIndex

    override fun getLayoutId(): Int {
        return R.layout.baijia_dialog_record
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView must run first because the request started by initData calls back into the
        // adapter and refreshLayout.
        initView()
        initData()
    }

    override fun setupLayoutParams(lp: WindowManager.LayoutParams?) {
        super.setupLayoutParams(lp)
        lp?.gravity = Gravity.BOTTOM
        lp?.windowAnimations = R.style.DialogBottomShow
    }

    override fun getHeight(): Int {
        // Fixed height of 377.5 dp, converted to pixels for the current screen density.
        return ResourceUtils.dpToPx(377.5f)
    }

    private fun initView() {
        // Paint the title with a vertical gradient once its height is known
        view?.findViewById<TextView>(R.id.tv_title)?.post {
            // The gradient runs from the top to the bottom of the title's measured height, and
            // CLAMP repeats the end colours beyond that range; before layout the height would be
            // 0.
            val shader = LinearGradient(
                0f, 0f, 0f, view?.findViewById<TextView>(R.id.tv_title)?.height?.toFloat() ?: 0f,
                intArrayOf(
                    Color.parseColor("#FFF87A"),
                    Color.parseColor("#FF9D08")
                ),
                null, Shader.TileMode.CLAMP
            )
            view?.findViewById<TextView>(R.id.tv_title)?.paint?.shader = shader
            view?.findViewById<TextView>(R.id.tv_title)?.postInvalidate()
        }

        refreshLayout = findViewById(R.id.ptr_dice_record)
        recyclerView = findViewById(R.id.rcv_dice_record)
        recordAdapter = RecordAdapter()
        recordAdapter?.bindToRecyclerView(recyclerView)

        // Pull-to-refresh is turned off, so paging only moves forward through load-more.
        refreshLayout?.setEnableRefresh(false)
        recordAdapter?.loadMoreModule?.setOnLoadMoreListener { loadNextPage() }
    }

    private fun initData() {
        showProgress("", true)
        loadNextPage()
    }

    private fun loadNextPage() {
        addObserver(MaiMaiAgent.baijiaRecord(pageIndex, pageSize)
            .subscribeWith(object : ResponseCallback<HttpResponse<List<BaijiaRecord>>>() {
                public override fun onSuccess(data: HttpResponse<List<BaijiaRecord>>?) {
                    handleData(data?.data)
                }

                override fun onFailure(e: BaseException?) {
                    // Marking load-more as failed lets the adapter offer another attempt, which
                    // requests the same pageIndex.
                    recordAdapter?.loadMoreModule?.loadMoreFail()
                    if (!TextUtils.isEmpty(e?.message)) {
                        ToastUtils2.show(e?.message)
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    dismissProgress()
                    refreshLayout?.finishRefresh()
                    // The empty view is inflated only once, on the first finished request, and
                    // kept for later ones.
                    if (recordAdapter?.hasEmptyView() != true) {
                        recordAdapter?.setEmptyView(
                            LayoutInflater.from(context).inflate(R.layout.baijia_empty, null)
                        )
                    }
                }
            })
        )
    }

    private fun handleData(dataList: List<BaijiaRecord>?) {
        if (pageIndex == defaultPageIndex) {
            // First page replaces the list contents
            if (ListUtils.isEmpty(dataList)) {
                recordAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                pageIndex++
            }
            // The first page replaces the list even when it is null or empty, and a page shorter
            // than the screen disables further load-more.
            recordAdapter?.setNewInstance(dataList?.toMutableList())
            recordAdapter?.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
            recyclerView?.scrollToPosition(0)
        } else {
            if (dataList.isNullOrEmpty()) {
                recordAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                pageIndex++
                // A short page means there is nothing more to load
                if (dataList.size >= pageSize) {
                    // For example, a page of 20 items keeps loading open, while a page of 7 ends
                    // it.
                    recordAdapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    recordAdapter?.loadMoreModule?.loadMoreEnd()
                }
                recordAdapter?.addData(dataList)
            }
        }
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun isTransparent(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "BaijiaRecordDialog"

        fun show(manager: FragmentManager?) {
            val dialog = manager?.findFragmentByTag(TAG) as? RecordDialog
            // A new dialog is shown when none is found under TAG or the found one is not visible,
            // so a repeated tap does not stack a second visible copy.
            if (null == dialog || !dialog.isVisible) {
                RecordDialog().showAllowingStateLoss(manager, TAG)
            }
        }
    }
}
