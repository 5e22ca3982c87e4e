/*
 * Shows a transparent, bottom-anchored dialog that loads the flow task detail for the current room
 * and displays it as swipeable pages. One page is built per task detail entry. The selected page
 * updates the top level image and the highlight indicator row. Tapping an icon in the horizontal
 * row switches pages. Views are looked up only after a successful, non-null response, and initView
 * must run before initData because initData writes into those views.
 */
package com.melnotia.maimai.flowtask.dialog

import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragmentAdapter
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.flowtask.R
import com.melnotia.maimai.flowtask.net.FlowTaskNetAgent as FlowTaskRequest
import com.melnotia.maimai.flowtask.bean.FlowTaskDetail
import com.melnotia.maimai.flowtask.bean.FlowTaskDetailData
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.ui.StatusBarUtils
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.roomManager.RoomManager

/**
 * 流水任务详情 等级与功能介绍
 */
class FlowTaskDetailDialog : BaseDialog() {

    /**
     * Visible content area of the dialog; a press that lands outside its on-screen bounds closes
     * the dialog.
     */
    private var bgView: View? = null

    //等级图标
    private var topImageView: ImageView? = null

    //高亮指示图标容器
    private var lightLayout: ViewGroup? = null

    //等级横向图标布局
    private var diamondLayout: ViewGroup? = null

    /**
     * Shows the description text from the fetched detail data.
     */
    private var bottomTv: TextView? = null
    private var viewPager: ViewPager? = null
    //任务流水详情
    private var flowTaskDetailData: FlowTaskDetailData? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_flowtask_detail
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getHeight(): Int {
        // Fills the screen height minus the status bar, so the bottom-gravity window stops just
        // below the status bar.
        return ScreenUtils.getScreenHeight(context) - StatusBarUtils.getStatusBarHeight(context)
    }

    override fun isTransparent(): Boolean {
        return true
    }

    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        // Turns off dimming so nothing behind the transparent window is darkened.
        params?.dimAmount = 0.0f
        params?.gravity = Gravity.BOTTOM//这里设置底部显示
        params?.windowAnimations = R.style.DialogBottomShow//这里设置动画
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bgView = findViewById(R.id.view_flowtask_detail_bg)
        // Only ACTION_DOWN is checked. The press point is compared in raw screen coordinates
        // because getGlobalVisibleRect also reports screen coordinates. A press outside the rect
        // is consumed and dismisses the dialog; every other event returns false.
        view?.setOnTouchListener { v, event ->
            var isIntercept = false
            if (event.action == MotionEvent.ACTION_DOWN) {
                var viewRect = Rect()
                bgView?.getGlobalVisibleRect(viewRect)
                if (!viewRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    dismissAllowingStateLoss()
                    isIntercept = true
                }
            }
            isIntercept
        }
        // The request uses the current room id, and its subscription is registered through
        // addObserver.
        addObserver(FlowTaskRequest.getFlowTaskDetail(RoomManager.getRoomId())
                .subscribeWith(object : ResponseCallback<HttpResponse<FlowTaskDetailData>>() {
                    override fun onSuccess(t: HttpResponse<FlowTaskDetailData>?) {
                        flowTaskDetailData = t?.data
                        // With no data in the response, no views are bound and the dialog stays on
                        // its bare layout.
                        if (flowTaskDetailData == null) {
                            return
                        }
                        initView()
                        initData()
                    }

                    override fun onFailure(e: BaseException?) {
                        // A server-supplied message is shown by showServerMsg; only when that
                        // returns false is the exception message toasted instead.
                        if (e != null) {
                            if (!e.showServerMsg()) {
                                ToastUtils.showToast(e.message)
                            }
                        }
                    }
                })
        )
    }

    private fun initView() {
        topImageView = findViewById(R.id.iv_flowtask_top)
        lightLayout = findViewById(R.id.layout_flowtask_light)
        diamondLayout = findViewById(R.id.layout_flowtask_diamond)
        bottomTv = findViewById(R.id.tv_flowtask_detail_bottom)
        viewPager = findViewById(R.id.vp_flowtask_detail)
    }

    private fun initData() {
        bottomTv?.text = flowTaskDetailData?.desc
        var listFragment: MutableList<Fragment> = mutableListOf()
        var listTitle: MutableList<String> = mutableListOf()
        if (flowTaskDetailData?.taskDetailList != null) {
            for (flowTaskDetail in flowTaskDetailData!!.taskDetailList) {
                listFragment.add(FlowTaskItemDetailFragment.newInstance(flowTaskDetail))
            }
        }
        val adapter = BaseFragmentAdapter(childFragmentManager, listFragment, listTitle)
        viewPager?.adapter = adapter
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Pages are indexed from 0, but setTopView and setLight take a 1-based level, so
                // page 0 maps to level 1.
                var realPosition = position + 1
                setTopView(realPosition)
                setLight(realPosition)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // currentPos is 1-based and defaults to 1. For example, currentPos 3 selects page 2 and
        // level 3.
        var currPosition = flowTaskDetailData?.currentPos ?: 1
        viewPager?.currentItem = (currPosition - 1)
        // These are called directly because setting currentItem to the page that is already
        // current, such as 0, does not trigger onPageSelected.
        setTopView(currPosition)
        setLight(currPosition)

        val count = diamondLayout?.childCount!!
        // Non-ImageView children are skipped without advancing j, so a separator does not shift
        // the indices. Children Image, View, Image get tags 0 and 1.
        var j = 0 //图标索引位置，只统计ImageView子控件
        for (i in 0..count) {
            val child = diamondLayout?.getChildAt(i)
            if (child is ImageView) {
                //仅ImageView图标设置点击事件
                child.tag = j //存储索引用来设置当前viewPager页面。
                ++j
                child.setOnClickListener { v ->
                    val position = v.tag
                    // The tag holds the 0-based page index stored above.
                    viewPager?.currentItem = (position as Int) //切换ViewPager页面
                }
            }
        }
    }

    /**
     * Only levels 1 to 3 have images; any other value leaves the current image unchanged.
     */
    private fun setTopView(position: Int) {
        when (position) {
            1 -> {
                topImageView?.setImageResource(R.mipmap.ic_flowtask_detail_top1)
            }
            2 -> {
                topImageView?.setImageResource(R.mipmap.ic_flowtask_detail_top2)
            }
            3 -> {
                topImageView?.setImageResource(R.mipmap.ic_flowtask_detail_top3)
            }
        }
    }

    private fun setLight(position: Int) {
        val lightCount = lightLayout?.childCount!!
        // The child at index position-1 gets the selected background and all others are cleared.
        // For example, position 2 highlights child 1.
        for (k in 0..lightCount) {
            val imageView = lightLayout?.getChildAt(k)
            if (k == (position - 1)) {
                imageView?.setBackgroundResource(R.mipmap.ic_flowtask_detail_light_select)
            } else {
                imageView?.background = null
            }
        }
    }

    companion object {

        private const val TAG = "FlowTaskDetailDialog"

        /**
         * Does nothing if a visible dialog with this tag already exists; otherwise it shows a new
         * instance even when state may already be saved.
         */
        fun show(manager: FragmentManager?) {
            val fragment = manager?.findFragmentByTag(TAG)
            if (fragment is FlowTaskDetailDialog && fragment.isVisible) {
                return
            }
            FlowTaskDetailDialog().showAllowingStateLoss(manager, TAG)
        }
    }
}
