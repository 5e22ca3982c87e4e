/*
 * Shows a dismissible grid of red packets taken from RedPackageManager's list, keeping only those
 * with status 1, and keeps the grid in step with add and remove events handled on the main thread.
 * Tapping an item asks the server to draw that packet for the current room. On success, a packet
 * that had status 1 takes its status from the response and its cell is redrawn. A result dialog
 * then opens, anchored to the cell's on-screen bounds when the new status is 2. The adapter is
 * only created in initView, called from onActivityCreated, so handlers that run before that see a
 * null adapter and do nothing.
 */
package com.melnotia.maimai.redpackage.dialog

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.redpackage.R
import com.melnotia.maimai.redpackage.RedPackageManager
import com.melnotia.maimai.redpackage.api.RedPackageRequests as RedPackageApi
import com.melnotia.maimai.redpackage.adapter.RedPackageListAdapter
import com.melnotia.maimai.redpackage.bean.LuckyGoldPack
import com.melnotia.maimai.redpackage.bean.LuckyGoldResult
import com.melnotia.maimai.redpackage.event.AddRedPackageEvent
import com.melnotia.maimai.redpackage.event.RemoveRedPackageEvent
import com.melnotia.maimai.utils.ToastUtils2
import com.melnotia.maimai.utils.roomManager.RoomManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RedPackageListDialog : BaseDialog() {

    /**
     * 红包列表
     */
    private var recyclerView :RecyclerView? = null
    private var adapter : RedPackageListAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_redpack_list
    }

    override fun setupLayoutParams(lp: WindowManager.LayoutParams?) {
        super.setupLayoutParams(lp)
        // A dim amount of 0 leaves the content behind the dialog undimmed.
        lp?.dimAmount = 0f
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    private fun initView() {
        recyclerView = findViewById<RecyclerView>(R.id.rcv_redpack_list)
        // Three columns per row.
        recyclerView?.layoutManager = GridLayoutManager(context, 3)
        adapter = RedPackageListAdapter()
        adapter?.bindToRecyclerView(recyclerView)
        // The lambda's own adapter parameter shadows the field, so the field is reached through
        // the qualified this reference.
        adapter?.setOnItemClickListener { adapter, view, position ->
            openRedPackageResult(view, position, this@RedPackageListDialog.adapter?.getItem(position))
        }
        adapter?.setEmptyView(LayoutInflater.from(context).inflate(R.layout.layout_redpackage_empty, null))
        val packList = RedPackageManager.instance.redPackageList
        if (packList.size > 0) {
            // Works on a copy, so removing entries here leaves the manager's list untouched.
            var list = ArrayList<LuckyGoldPack>(packList)
            var iterator = list.iterator()
            while(iterator.hasNext()) {
                // Keeps only status 1; for example, packs with statuses [1, 2, 1] leave two items.
                if(iterator.next().status != 1) {
                    iterator.remove()
                }
            }
            adapter?.setNewInstance(list)
        } else {
            // No packs means no list is given, leaving the empty view set above to fill the grid.
            adapter?.setNewInstance(null)
        }
        findViewById<View>(R.id.btn_redpack_list_close)?.setOnClickListener { v ->
            dismissAllowingStateLoss()
        }
    }

    override fun bindMessages(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddEvent(addRedPackageEvent: AddRedPackageEvent) {
        if (addRedPackageEvent.luckyGoldPack != null) {
            // New packs are appended to the end of the grid.
            adapter?.addData(addRedPackageEvent.luckyGoldPack!!)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRemoveEvent(removeRedPackageEvent: RemoveRedPackageEvent) {
        if (removeRedPackageEvent.luckyGoldPack != null) {
            // indexOf matches by equals(); a null adapter or an unknown pack yields -1, so nothing
            // is removed.
            var index = adapter?.data?.indexOf(removeRedPackageEvent.luckyGoldPack) ?: (-1)
            if (index >= 0) {
                adapter?.remove(index)
            }
        }
    }

    /**
     * 打开红包
     */
    private fun openRedPackageResult(itemView: View, position: Int, luckyGoldPack: LuckyGoldPack?) {
        // Ignores a null pack, and a status 1 pack whose leaveSecond is 0 or less; a status 1 pack
        // with 30 seconds left, or any pack with another status, goes on to the request.
        if (luckyGoldPack == null || (luckyGoldPack.status == 1 && luckyGoldPack.leaveSecond <= 0)) {
            return
        }
        // The progress indicator is dismissed in both onSuccess and onFailure.
        showProgress("", true, 0f)
        addObserver(
            RedPackageApi.drawPack(RoomManager.getRoomId(), luckyGoldPack.packId)
                .subscribeWith(object : ResponseCallback<HttpResponse<LuckyGoldResult>>() {

                    override fun onSuccess(t: HttpResponse<LuckyGoldResult>?) {
                        dismissProgress()
                        if (t?.data != null) {
                            var rect: Rect? = null
                            // Only a pack that was status 1 takes the server's status; otherwise
                            // rect stays null and the cell is not redrawn.
                            if (luckyGoldPack.status == 1) {
                                luckyGoldPack.status = t.data!!.status
                                var view = if (luckyGoldPack.status == 2) {
                                    itemView.findViewById<View>(R.id.bg_redpackage_item)
                                } else {
                                    null
                                }
                                if (view != null) {
                                    // Builds the cell's screen bounds: location (100, 400) with a
                                    // 80 by 90 view gives left 100, top 400, right 180, bottom
                                    // 490.
                                    var location = intArrayOf(0, 0)
                                    rect = Rect()
                                    view.getLocationOnScreen(location)
                                    rect?.left = location[0]
                                    rect?.top = location[1]
                                    rect?.right = rect?.left!! + view.width
                                    rect?.bottom = rect?.top!! + view.height
                                }

                                // Redraws the tapped cell so it reflects the status just copied
                                // from the response.
                                adapter?.notifyItemChanged(position)
                            }
                            // rect is null unless the pack has just moved from status 1 to 2.
                            RedPackageResultDialog.show(mActivity?.supportFragmentManager,
                                t?.data,
                                rect)
                        }
                    }

                    override fun onFailure(e: BaseException?) {
                        dismissProgress()
                        // A toast shows only when showServerMsg() returns false.
                        if (e != null && !e.showServerMsg()) {
                            ToastUtils2.showToast(e.message)
                        }
                    }
                })
        )
    }

    companion object {

        private const val TAG = "RedPackageListDialog"

        /**
         * Adds a new dialog unless a visible RedPackageListDialog is already registered under TAG;
         * an existing but hidden one does not prevent a second from being added.
         */
        fun show(manager: FragmentManager?) {
            var dialog = manager?.findFragmentByTag(TAG)
            if (dialog is RedPackageListDialog && dialog.isVisible) {
                // already showing
            } else {
                var fragment = RedPackageListDialog()
                fragment.showAllowingStateLoss(manager, TAG)
            }
        }
    }
}
