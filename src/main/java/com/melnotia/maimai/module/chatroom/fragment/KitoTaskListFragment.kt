/*
 * Shows a bottom dialog listing online-time reward tiers in a three-column grid, loaded from the
 * prizeConfig request. The tier and countdown text passed to create mark which tier is current.
 * Subscribed KitoTaskLeftTime events replace both and redraw the grid. Each cell compares its
 * requiredSeconds with the current tier's to choose a claimable, counting-down, upcoming or
 * already-claimed look. Tapping a claimable cell posts KitoTaskRefreshEvent, and the draw button
 * starts LaunchHelper and closes the dialog.
 */
package com.melnotia.maimai.module.chatroom.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.log.Logger
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.event.EventBusHelper as AppEventBus
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.events.KitoTaskLeftTime
import com.melnotia.maimai.events.KitoTaskRefreshEvent
import com.melnotia.maimai.module.launch.LaunchHelper
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.room.KitoOnlineItem
import org.greenrobot.eventbus.Subscribe

/**
 * 奇豆任务列表
 */
class KitoTaskListFragment : BaseDialog() {
    var kitoTaskLeftTime: KitoTaskLeftTime? = null
    var kitoOnlineItem: KitoOnlineItem? = null
    var adapter: MyAdapter? = null
    var text: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        kitoOnlineItem = arguments?.getSerializable("kitoOnlineItem") as KitoOnlineItem?
        text = arguments?.getString("text")
        // Seeds the left-time holder from the arguments, so the current cell has text before any
        // event arrives.
        kitoTaskLeftTime = KitoTaskLeftTime(text, kitoOnlineItem)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must exist before loadData runs, because onSuccess reaches it through
        // adapter?, and a null adapter would silently drop the list.
        setupRecyclerView()
        requireView().findViewById<TextView>(R.id.draw).setOnClickListener {
            LaunchHelper.start(activity)
            dismissAllowingStateLoss()
        }
        loadData()
    }

    @Subscribe
    fun kitoTaskLeftTime(kitoTaskLeftTime: KitoTaskLeftTime) {
        Logger.d("==kitoTaskLeftTime==")
        this.kitoTaskLeftTime = kitoTaskLeftTime
        this.kitoOnlineItem = kitoTaskLeftTime.kitoOnlineItem
        adapter?.notifyDataSetChanged()
    }


    private fun loadData() {
        addObserver(MaiMaiAgent.prizeConfig()
                .subscribeWith(object : ResponseCallback<HttpResponse<List<KitoOnlineItem>>?>() {
                    override fun onFailure(e: BaseException?) {
                        // Failure is only printed, so the grid stays empty or keeps its old list.
                        e?.printStackTrace()
                    }

                    override fun onSuccess(httpResponse: HttpResponse<List<KitoOnlineItem>>?) {
                        Logger.d("prizeConfig == %s", httpResponse)
                        // A response without data leaves the existing list untouched.
                        if (httpResponse?.data != null) {
                            adapter?.setNewInstance(httpResponse.data?.toMutableList())
                        }
                    }
                }))
    }

    private fun setupRecyclerView() {
        adapter = MyAdapter()
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Three tiers per row.
        val layoutManager = GridLayoutManager(activity, 3)
        recyclerView.layoutManager = layoutManager
        adapter?.bindToRecyclerView(recyclerView)
    }

    override fun bindMessages(): Boolean {
        return true
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_kito_task_item
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }
    override fun isTransparent(): Boolean {
        return true
    }

    override fun setupLayoutParams(lp: WindowManager.LayoutParams) {
        lp.windowAnimations = R.style.DialogBottomShow
        lp.gravity = Gravity.BOTTOM
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class MyAdapter : PTBaseAdapter<KitoOnlineItem, BaseViewHolder>(R.layout.kito_task_item) {
        override fun convert(helper: BaseViewHolder?, item: KitoOnlineItem?) {
            val kitoTaskImg = helper?.getViewOrNull<ImageView>(R.id.kito_task_img)
            val kitoTaskStatus = helper?.getViewOrNull<View>(R.id.kito_task_status)
            helper?.setText(R.id.kito_task_num, "x" + item?.reward?.num)
            // Cells are recycled, so the listener is cleared first. Otherwise a cell that was once
            // claimable would keep posting refresh events.
            kitoTaskStatus?.setOnClickListener { }
            if (item?.requiredSeconds == kitoOnlineItem?.requiredSeconds) {//时间是当前任务
                // Both status views are set in every branch because a recycled holder may still
                // show the other one.
                helper?.setVisible(R.id.kito_task_status, true)
                helper?.setVisible(R.id.kito_task_status1, false)
                if (kitoOnlineItem?.status == 1) {//可领取
                    kitoTaskImg?.setImageResource(R.drawable.silver_get)
                    kitoTaskStatus?.setBackgroundResource(R.drawable.kito_task_item_bg)
                    helper?.setText(R.id.kito_task_status, ResourceUtils.getString(R.string.tasks_get))
                    kitoTaskStatus?.setOnClickListener {
                        AppEventBus.post(KitoTaskRefreshEvent())
                    }
                } else {
                    // A current tier that is not yet claimable shows the countdown text from the
                    // latest KitoTaskLeftTime.
                    kitoTaskImg?.setImageResource(R.drawable.silver_get)
                    helper?.setText(R.id.kito_task_status, kitoTaskLeftTime?.text)
                    kitoTaskStatus?.setBackgroundResource(R.drawable.kito_task_item_bg)
                }
            } else {
                // Tiers needing more seconds than the current one are still ahead. For example,
                // with a current tier of 600, a 1200 tier shows the second status view, while a
                // 300 tier falls to the claimed look.
                if (item?.requiredSeconds!! > kitoOnlineItem?.requiredSeconds!!) {//未领取 倒计时
                    helper?.setVisible(R.id.kito_task_status, false)
                    helper?.setVisible(R.id.kito_task_status1, true)
                    kitoTaskImg?.setImageResource(R.drawable.silver_get)
                } else {
                    helper?.setVisible(R.id.kito_task_status, true)
                    helper?.setVisible(R.id.kito_task_status1, false)
                    helper?.setText(R.id.kito_task_status, ResourceUtils.getString(R.string.tasks_got))
                    kitoTaskStatus?.setBackgroundResource(R.drawable.got)
                    kitoTaskImg?.setImageResource(R.drawable.silver_got)
                }
            }
        }
    }

    companion object {
        /**
         * The bundle keys must match the ones onCreate reads. Storing the values as arguments
         * instead of fields lets them survive fragment recreation.
         */
        fun create(info: KitoOnlineItem?, text: String?): KitoTaskListFragment {
            val fragment = KitoTaskListFragment()
            val bundle = Bundle()
            bundle.putSerializable("kitoOnlineItem", info)
            bundle.putString("text", text)
            fragment.arguments = bundle
            return fragment
        }
    }
}
