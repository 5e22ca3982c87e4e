/*
 * Keeps one app-wide floating badge for lucky gold packs in the current room, backed by a shared
 * pack list that counts down once per second. init stores the activity and host layout, registers
 * for notifies and EventBus, inflates the badge and fetches the room's packs. Each fetch merges
 * new packs into redPackageList and starts a single-thread scheduler that runs pollingTask, which
 * expires packs and passes badge updates to HandlerUtil.post. The fetch callback and the scheduler
 * thread both lock on redPackageList itself. clear disposes pending requests, stops the ticker and
 * drops view references so init can run again.
 */
package com.melnotia.maimai.redpackage

import androidx.fragment.app.FragmentActivity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.melnotia.log.AppLog
import com.melnotia.maimai.analytics.EventTracker as Analytics
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpCallback
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.common.AppGlobals.ResourceUtils as DensityUtils
import com.melnotia.maimai.redpackage.bean.LuckyGoldPack
import com.melnotia.maimai.redpackage.api.RedPackageRequests as RedPackageNetAgent
import com.melnotia.maimai.redpackage.dialog.RedPackageListDialog
import com.melnotia.maimai.redpackage.dialog.RedPackageCreateDialog
import com.melnotia.maimai.redpackage.event.AddRedPackageEvent
import com.melnotia.maimai.redpackage.event.RemoveRedPackageEvent
import com.melnotia.maimai.redpackage.event.UpdateRedPackageEvent
import com.melnotia.maimai.redpackage.notify.RedPackageNumberNotify
import com.melnotia.maimai.ui.glide.GlideImageLoader
import com.melnotia.maimai.utils.DelayedTasks as HandlerUtil
import com.melnotia.maimai.utils.ViewAnimUtils
import com.melnotia.maimai.utils.roomManager.RoomManager
import com.melnotia.maimai.event.EventBusHelper as EventBus
import com.melnotia.maimai.notify.NotifyRegistry as NotifyCenter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RedPackageManager private constructor() {
    private var fragmentActivity: FragmentActivity? = null
    private var activityLayout: ViewGroup? = null
    private var compositeDisposable: CompositeDisposable? = null

    private var redPackageLayout: View? = null
    private var redPackageAvatarIv: ImageView? = null
    private var redPackageNumTv: TextView? = null

    private var pollingService: ScheduledExecutorService? = null
    /**
     * The list object doubles as the lock; any new reader or writer running off the UI path should
     * synchronize on it the same way.
     */
    var redPackageList = mutableListOf<LuckyGoldPack>()

    // Runs once per second: counts down the open packs and refreshes the floating view
    private val pollingTask = object : Runnable {
        override fun run() {
            // Locals snapshot this tick's state so the posted UI block never reads the list
            // outside the lock.
            var count = 0
            var avatar = ""
            synchronized(redPackageList) {
            redPackageList.forEach {
                // Counting happens before the decrement, so a pack expiring this tick still
                // counts. Example: open packs with leaveSecond 3 and 0 give count 2 and the first
                // pack's avatar, then the second becomes status 0 and a RemoveRedPackageEvent is
                // posted.
                if (it.status == 1) {
                    count++
                    if (TextUtils.isEmpty(avatar)) {
                        avatar = it.avatar
                    }
                }
                if (it.status == 1) {
                    if (it.leaveSecond > 0) {
                        it.leaveSecond--
                    } else {
                        it.status = 0
                        EventBus.post(RemoveRedPackageEvent(it))
                    }
                }
            }
            // Only when no pack was open at the start of the tick is the list emptied, discarding
            // every closed pack at once.
            if (count <= 0) {
                redPackageList.clear()
            }
            }
            HandlerUtil.post {
                if (count <= 0) {
                    redPackageLayout?.visibility = View.GONE
                    // Rechecked under the lock because a fetch may have added open packs since
                    // this tick; stopping then would freeze their countdown.
                    if (synchronized(redPackageList) { redPackageList.none { it.status == 1 } }) {
                        stopCountdown()
                    }
                } else {
                    redPackageLayout?.visibility = View.VISIBLE
                    // A single open pack shows only the avatar; the number appears from two
                    // upward.
                    if (count == 1) {
                        redPackageNumTv?.visibility = View.GONE
                    } else {
                        redPackageNumTv?.visibility = View.VISIBLE
                        redPackageNumTv?.text = count.toString()
                    }
                    GlideImageLoader.load(fragmentActivity, redPackageAvatarIv, avatar, R.drawable.ic_chat_room_user_avatar)
                }
            }
            // Posted on every tick, including ticks with no open packs.
            EventBus.post(UpdateRedPackageEvent())
        }
    }

    private val redPackageRotateRunnable = object : Runnable {
        override fun run() {
            ViewAnimUtils.shake(redPackageLayout, 5, 100, 20f)
        }
    }

    private fun startCountdown() {
        // Makes the call a no-op while a live scheduler exists; after shutdownNow a fresh executor
        // is created.
        if (pollingService != null && !pollingService!!.isShutdown) {
            return
        }
        pollingService = Executors.newSingleThreadScheduledExecutor()
        // Zero initial delay runs the first tick at once; later ticks start 1000 ms after the
        // previous one finishes.
        pollingService?.scheduleWithFixedDelay(pollingTask, 0 , 1000, TimeUnit.MILLISECONDS)
    }

    private fun stopCountdown() {
        pollingService?.shutdownNow()
    }

    private fun updateRedPackageList() {
        addObserver(RedPackageNetAgent.getPackList(RoomManager.getRoomId())
            .subscribeWith(object : HttpCallback<HttpResponse<List<LuckyGoldPack>>>(){
                override fun onSuccess(response: HttpResponse<List<LuckyGoldPack>>?) {
                    if (response?.data != null) {
                        synchronized(redPackageList) {
                        response.data!!.forEach {
                            // Packs already held are kept, not replaced, so their local
                            // leaveSecond and status survive a refetch.
                            if (!redPackageList.contains(it)) {
                                redPackageList.add(it)
                                if (it.status == 1) {
                                    EventBus.post(AddRedPackageEvent(it))
                                }
                            }
                        }
                        }
                        // Runs even for an empty data list; the next tick then hides the badge and
                        // stops again.
                        startCountdown()
                    }
                }

                override fun onFailure(e: BaseException?) {
                    // Failures are only printed; the list and badge stay as they were.
                    e?.printStackTrace()
                }
            }))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRedPackageNumberNotify(numberNotify: RedPackageNumberNotify) {
        AppLog.getLogger(TAG).d("onRedPackageNumberNotify")
        val luckyGoldInfo = numberNotify.luckyGoldInfo
        // Notifies for other rooms or without luckyGoldInfo are ignored.
        if (luckyGoldInfo != null && luckyGoldInfo.roomId == RoomManager.getRoomId()) {
            updateRedPackageList()
            // Shake is delayed 800 ms; clicking the badge or clear cancels it if still pending.
            redPackageLayout?.postDelayed(redPackageRotateRunnable, 800)
        }
    }

    private fun disposeComposite() {
        if (compositeDisposable != null) {
            compositeDisposable!!.dispose()
        }
    }

    private fun initRedPackageList() {
        // Inflated without a parent, so layout params come from the addView call below.
        redPackageLayout = LayoutInflater.from(fragmentActivity).inflate(R.layout.layout_room_redpackage, null)
        redPackageAvatarIv = redPackageLayout?.findViewById(R.id.iv_redpackage_avatar)
        redPackageNumTv = redPackageLayout?.findViewById(R.id.tv_redpackage_num)
        redPackageLayout?.setOnClickListener{
            Analytics.onEvent("Click_LuckyGold_Float")
            redPackageLayout?.removeCallbacks(redPackageRotateRunnable)
            redPackageLayout?.clearAnimation()
            openRedPackage()
        }
        // Index 0 puts the badge first in the host; only a LinearLayout host also gets a 5 dp
        // start margin.
        if (activityLayout is LinearLayout) {
            val parm: LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT)
            parm.marginStart = DensityUtils.dp2px(fragmentActivity, 5f)
            activityLayout?.addView(redPackageLayout, 0, parm)
        } else {
            activityLayout?.addView(redPackageLayout, 0)
        }
        // Hidden until a tick finds at least one open pack.
        redPackageLayout?.visibility = View.GONE
        updateRedPackageList()
    }

    private fun openRedPackage() {
        RedPackageListDialog.show(fragmentActivity?.supportFragmentManager)
    }

    private fun registerNotify() {
        NotifyCenter.register(RED_PACKAGE_NOTIFY_ID, RedPackageNumberNotify::class.java)
        EventBus.register(this)
    }

    fun createRedPackage() {
        fragmentActivity?.supportFragmentManager?.let { RedPackageCreateDialog.show(it) }
    }

    /**
     * Must run before notifies can be acted on; with a null layout the badge is never attached,
     * though fetching and counting still run.
     */
    fun init(activity: FragmentActivity?, layout: ViewGroup?) {
        fragmentActivity = activity
        activityLayout = layout
        registerNotify()
        initRedPackageList()
    }

    fun clear() {
        // Disposing first stops a pending fetch from restarting the ticker after it is shut down.
        disposeComposite()
        stopCountdown()
        redPackageList.clear()
        EventBus.unregister(this)
        fragmentActivity = null
        activityLayout = null
        redPackageLayout?.removeCallbacks(redPackageRotateRunnable)
        redPackageLayout = null
    }

    private fun addObserver(disposable: Disposable) {
        // A disposed composite cannot take new disposables, so a fresh one is made for requests
        // after clear and init.
        if (compositeDisposable == null || compositeDisposable!!.isDisposed) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable?.add(disposable)
    }

    companion object {
        const val TAG = "RedPackageManager"
        private const val RED_PACKAGE_NOTIFY_ID = 130001L

        /**
         * One shared instance for the process; its state lasts across clear and init calls.
         */
        val instance: RedPackageManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RedPackageManager()
        }
    }


}
