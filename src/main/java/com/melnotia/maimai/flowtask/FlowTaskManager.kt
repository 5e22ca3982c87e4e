/*
 * Shows a flow-task banner at the top of the current room, draws it from progress fetched from the
 * server, and lets the user claim a reward. init stores the host activity and container, registers
 * for progress notifications, inflates the banner and starts the first fetch. Each successful
 * fetch stores its result in flowTaskProgress and redraws through updateState. A claim, a progress
 * notification or the leaveTime timer each start another fetch. Network calls share one
 * CompositeDisposable, and clear() undoes registration, timer, subscriptions and views, so init
 * must run again before reuse.
 */
package com.melnotia.maimai.flowtask

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.melnotia.maimai.notify.NotifyIds
import com.melnotia.maimai.notify.NotifyRegistry
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseObserver
import com.melnotia.maimai.common.util.dip
import com.melnotia.maimai.flowtask.bean.FlowTaskProgress
import com.melnotia.maimai.flowtask.bean.FlowTaskRewardData
import com.melnotia.maimai.flowtask.dialog.FlowTaskDetailDialog
import com.melnotia.maimai.flowtask.dialog.FlowTaskRewardDialog
import com.melnotia.maimai.flowtask.notify.FlowTaskProgressNotify
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.ui.glide.ImageLoader
import com.melnotia.maimai.ui.widget.RoundProgressView
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.DelayedTasks as ThreadUtils2
import com.melnotia.maimai.utils.ViewUtils
import com.melnotia.maimai.utils.roomManager.RoomManager
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.flowtask.net.FlowTaskNetAgent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlin.LazyThreadSafetyMode
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Process-wide singleton that keeps one banner per init call. Its state is tied to the activity
 * passed to init until clear() releases it.
 */
class FlowTaskManager private constructor() {
    companion object {
        /**
         * Created on first access under a lock, so concurrent first calls still get one instance.
         */
        val instance: FlowTaskManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            FlowTaskManager()
        }

        /**
         * Id that registerNotify binds to FlowTaskProgressNotify, so notifications with it reach
         * onProgressNotify.
         */
        private const val NOTIFY_FlowTaskProgress = NotifyIds.FLOW_TASK_PROGRESS
        const val TAG = "FlowTaskManager"
    }


    /**
     * Held between init and clear. It is used for inflation, dialogs and finding the room top
     * container.
     */
    private var fragmentActivity: FragmentActivity? = null
    private var activityLayout: FrameLayout? = null
    private var compositeDisposable: CompositeDisposable? = null
    /**
     * Last progress from the server. It can become null when a response has no data, and
     * updateState then hides the banner.
     */
    private var flowTaskProgress: FlowTaskProgress? = null
    /**
     * A single instance, so removeCallbacks can cancel the pending delayed fetch by identity.
     */
    private val fetchProgressRunnable = FetchProgressRunnable()
    private var flowTaskLayout: ViewGroup? = null
    private var roomProgressView: RoundProgressView? = null
    /**
     * Full-screen reward overlay. It exists only while it is attached under status 1 and is nulled
     * whenever it is removed.
     */
    private var rewardSvgaLayout: ViewGroup? = null
    private var roomSvgaView: ImageView? = null
    private var rewardSvgaView: ImageView? = null


    /**
     * Views must be inflated before the first fetch completes, because updateState writes into
     * them.
     */
    fun init(activity: FragmentActivity?, layout: FrameLayout?) {
        fragmentActivity = activity
        activityLayout = layout
        registerNotify()
        initFlowTaskView()
        fetchTaskProgress()
    }

    private fun initFlowTaskView() {
        // Inflated with no parent, then added to activityLayout and hidden until the first
        // progress arrives.
        flowTaskLayout = LayoutInflater.from(fragmentActivity).inflate(R.layout.layout_flowtask_room_top, null) as ViewGroup?
        roomProgressView = flowTaskLayout?.findViewById(R.id.flowtask_room_progress_view)
        roomSvgaView = flowTaskLayout?.findViewById(R.id.svga_flowtask_room)
        activityLayout?.addView(flowTaskLayout)
        flowTaskLayout?.visibility = View.GONE
        flowTaskLayout?.setOnClickListener {
            // Status 1 claims the reward and status 2 opens the detail dialog. Any other status,
            // or no progress yet, makes the click do nothing.
            when (flowTaskProgress?.status) {
                1 -> {
                    getReward()
                }
                2 -> {
                    FlowTaskDetailDialog.show(fragmentActivity?.supportFragmentManager)
                }
            }
        }

    }

    private fun getReward() {
        // On success it shows the reward dialog and fetches again, so the banner moves on to the
        // new server state.
        addObserver(FlowTaskNetAgent.drawFlowTaskReward(RoomManager.getRoomId()).subscribeWith(object : BaseObserver<HttpResponse<FlowTaskRewardData>>() {
            override fun onSuccess(data: HttpResponse<FlowTaskRewardData>?) {
                FlowTaskRewardDialog.show(fragmentActivity?.supportFragmentManager, data?.data)
                fetchTaskProgress()
            }

            override fun onFailure(e: BaseException?) {
                // A toast is shown only when showServerMsg() returns false. A null exception is
                // ignored.
                if (e != null && !e.showServerMsg()) {
                    ToastUtils.show(e.message)
                }
            }
        }))
    }

    private fun fetchTaskProgress() {
        // A room id of zero or below means there is no room, so no request is made and the banner
        // keeps its current state.
        if (RoomManager.getRoomId() <= 0L) {
            return
        }
        addObserver(FlowTaskNetAgent.getFlowTaskProgress(RoomManager.getRoomId()).subscribeWith(object : BaseObserver<HttpResponse<FlowTaskProgress>>() {
            override fun onSuccess(response: HttpResponse<FlowTaskProgress>?) {
                flowTaskProgress = response?.data
                updateState()
            }

            override fun onFailure(e: BaseException?) {
                e?.printStackTrace()
            }
        }))
    }

    private fun updateState() {
        // Any pending timed re-fetch is cancelled first, so at most one timer is queued per
        // render.
        ThreadUtils2.removeCallbacks(fetchProgressRunnable)
        flowTaskLayout?.clearAnimation()
        // With no progress, status 0, or a null or non-positive taskPos, the banner and overlay
        // are removed and nothing else is drawn.
        if (flowTaskProgress?.status == 0
                || (flowTaskProgress?.taskPos
                        ?: 0) <= 0) {
            ViewUtils.stopAnimation(roomSvgaView)
            removeRewardLayout()
            flowTaskLayout?.visibility = View.GONE
            return
        }

        flowTaskLayout?.visibility = View.VISIBLE
        var color = 0
        var roomPath = ""
        var rewardPath = ""
        // Only taskPos 1 to 3 pick a color and animations. Other positive values keep color 0 and
        // empty paths.
        when (flowTaskProgress?.taskPos) {
            1 -> {
                color = Color.parseColor("#84BBFD")
                roomPath = "flowtask/wtBlue.svga"
                rewardPath = "flowtask/wtBlueFull.svga"
            }
            2 -> {
                color = Color.parseColor("#FF9852")
                roomPath = "flowtask/wtOrange.svga"
                rewardPath = "flowtask/wtOrangeFull.svga"
            }
            3 -> {
                color = Color.parseColor("#FFA505")
                roomPath = "flowtask/wtGold.svga"
                rewardPath = "flowtask/wtGoldFull.svga"
            }
        }
        ImageLoader.load(fragmentActivity, roomSvgaView, roomPath)
        val progress = flowTaskProgress?.percent ?: 0
        //设置进度条对应进度
        val ratio = progress.toFloat() / 100
        //设置svga图移动的距离
        val svgaRoomMarginStart = (ratio * 58f.dip()).toInt()
        val layoutParams = roomSvgaView?.layoutParams as FrameLayout.LayoutParams?
        layoutParams?.marginStart = svgaRoomMarginStart
        roomSvgaView?.layoutParams = layoutParams
        roomProgressView?.progressColor = color
        roomProgressView?.progress = progress

        // Status 1 means a reward can be claimed, so the overlay is shown on top of the room.
        if (flowTaskProgress?.status == 1) {
            // This nulls rewardSvgaLayout, so the check below is always true and a fresh overlay
            // is inflated each time.
            removeRewardLayout()
            if (rewardSvgaLayout == null) {
                rewardSvgaLayout = LayoutInflater.from(fragmentActivity).inflate(R.layout.layout_flowtask_svga, null) as ViewGroup?
                rewardSvgaView = rewardSvgaLayout?.findViewById(R.id.svga_flowtask_reward)
            }
            val topView = fragmentActivity?.findViewById<FrameLayout>(R.id.fl_room_toplayout)
            topView?.addView(rewardSvgaLayout, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT))
            ImageLoader.load(fragmentActivity, rewardSvgaView, rewardPath)
            // The overlay is removed right after the claim starts. The claim's own follow-up fetch
            // then redraws the state.
            rewardSvgaLayout?.findViewById<View>(R.id.click_flowtask_svga)?.setOnClickListener {
                getReward()
                removeRewardLayout()
            }
            // leaveTime is in seconds. For example, 30 schedules fetchProgressRunnable after 30000
            // ms, and that fetch renders and reschedules in turn.
            if (flowTaskProgress?.leaveTime != null && 0L != flowTaskProgress?.leaveTime) {
                ThreadUtils2.postDelayed(fetchProgressRunnable, (flowTaskProgress?.leaveTime
                        ?: 1) * 1000)
            }
        } else {
            removeRewardLayout()
        }

    }

    /**
     * This does nothing when no overlay exists. It detaches the overlay from whatever parent holds
     * it before dropping the references.
     */
    private fun removeRewardLayout() {
        ViewUtils.stopAnimation(rewardSvgaView)
        if (rewardSvgaLayout?.parent is ViewGroup) {
            (rewardSvgaLayout?.parent as ViewGroup).removeView(rewardSvgaLayout)
        }
        rewardSvgaLayout?.removeView(rewardSvgaView)
        rewardSvgaLayout = null
        rewardSvgaView = null
    }

    private fun registerNotify() {
        // The id must map to FlowTaskProgressNotify, and EventBus registration lets
        // onProgressNotify receive those events.
        NotifyRegistry.register(NOTIFY_FlowTaskProgress, FlowTaskProgressNotify::class.java)
        EventBusHelper.register(this)
    }

    /**
     * This runs on the main thread, where fetching and the later view updates are expected to
     * start.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProgressNotify(progressNotify: FlowTaskProgressNotify) {
        fetchTaskProgress()
    }

    /**
     * This cancels the timer and subscriptions before views are removed, so no late callback draws
     * into views being removed.
     */
    fun clear() {
        EventBusHelper.unregister(this)
        ThreadUtils2.removeCallbacks(fetchProgressRunnable)
        disposeComposite()
        removeRewardLayout()
        flowTaskLayout?.removeView(roomProgressView)
        flowTaskLayout?.removeView(roomSvgaView)
        roomProgressView = null
        roomSvgaView = null
        activityLayout?.removeView(flowTaskLayout)
        flowTaskLayout = null
        activityLayout = null
        fragmentActivity = null
    }

    private fun addObserver(disposable: Disposable) {
        // A disposed CompositeDisposable disposes anything added to it right away. So after
        // clear(), a new container is created and fetches can run again.
        if (compositeDisposable == null || compositeDisposable?.isDisposed == true) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable?.add(disposable)
    }

    private fun disposeComposite() {
        compositeDisposable?.dispose()
    }

    /**
     * This is an inner class, so it calls this manager's fetchTaskProgress when the delay expires.
     */
    private inner class FetchProgressRunnable : Runnable {
        override fun run() {
            fetchTaskProgress()
        }

    }


}
