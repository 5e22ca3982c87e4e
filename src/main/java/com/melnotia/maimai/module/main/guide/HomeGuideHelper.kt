/*
 * Shows a recommended-user guide floating view over whichever activity is in the foreground. The
 * helper registers itself for application-wide lifecycle callbacks, attaching the view on resume
 * and detaching it on pause. attach() starts a network request for the guide user and schedules a
 * 10-second delayed start; the view can appear only after both have happened. The enable flag is
 * read from FirstTimeTracker, updated from the server's valid flag, and cleared by destroy().
 * init() must run before attach() so the callbacks are registered.
 */
package com.melnotia.maimai.module.main.guide

import android.app.Activity
import android.app.Application
import com.melnotia.maimai.AppGlobals
import com.melnotia.maimai.analytics.FirstTimeTracker
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseObserver
import com.melnotia.maimai.common.AppGlobals.AppContext as AppCommon
import com.melnotia.maimai.components.ModuleLauncher
import com.melnotia.maimai.ui.widget.floatWindow.FloatWindowManager
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.home.HomeGuideRecommend
import com.melnotia.maimai.net.model.home.HomeGuideUser
import com.melnotia.maimai.utils.SimpleActivityLifecycleCallbacks
import com.melnotia.maimai.utils.DelayedTasks as ThreadUtils2
import java.lang.ref.WeakReference
import kotlin.LazyThreadSafetyMode

class HomeGuideHelper private constructor() : SimpleActivityLifecycleCallbacks() {
    companion object {
        const val KEY_HOME_GUIDE_ENABLE = "Key_HomeGuide_Enable"

        /**
         * Synchronized lazy, so concurrent first calls still create one helper.
         */
        private val helper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            HomeGuideHelper()
        }

        fun getInstance(): HomeGuideHelper {
            return helper
        }
    }

    private var enable = true
    private var isRegisterApplication = false
    /**
     * True while the view is attached to the activity held in thisActivity.
     */
    private var isAttach = false
    /**
     * Set only by delayAttachRunnable, so nothing shows before the delay elapses.
     */
    private var isStart = false
    private var thisActivity: WeakReference<Activity>? = null
    /**
     * Guards against starting a second request while one is in flight.
     */
    private var isGetGuideUser = false
    private var guideUser: HomeGuideUser? = null

    fun setEnable(enable: Boolean) {
        this.enable = enable
    }

    fun isEnable(): Boolean {
        return enable
    }

    fun init(activity: Activity?) {
        if (!isRegisterApplication) {
            val application = AppCommon.getApplication()
            if (application is Application) {
                // Removing any earlier registration first keeps callbacks from being delivered
                // twice.
                application.unregisterActivityLifecycleCallbacks(this)
                application.registerActivityLifecycleCallbacks(this)

                // Set only when an Application was obtained, so a later init() retries otherwise.
                isRegisterApplication = true
            }
        }

        thisActivity = WeakReference<Activity>(activity)

        // Overwrites enable on every call, replacing values set by setEnable() or destroy().
        enable = FirstTimeTracker.isFirstTime(KEY_HOME_GUIDE_ENABLE)
    }

    fun setThisActivity(thisActivity: WeakReference<Activity>?) {
        this.thisActivity = thisActivity
    }

    fun getThisActivity(): WeakReference<Activity>? {
        return this.thisActivity
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)

        thisActivity = WeakReference(activity)

        // On mic or on a single-chat page, a started guide with a loaded user is shut off for good
        // through destroy().
        if (!AppGlobals.isOnMic && !ModuleLauncher.isSingleChatInPage()) {
            showGuideView()
        } else if (isStart && guideUser != null) {
            destroy()
        }
    }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)

        hideGuideView()
    }

    private fun showGuideView() {
        // Every condition must hold; for example, before the delay fires, isStart is false and
        // nothing shows.
        if (isStart && enable && !isAttach && guideUser != null && !ModuleLauncher.isSingleChatting() && !FloatWindowManager.getInstance().isShowing()) {
            thisActivity?.get()?.let {
                HomeGuideFloatView.instance.attach(it, guideUser!!)
                isAttach = true
            }
        }
    }

    private fun hideGuideView() {
        if (enable && isAttach) {
            // If the activity was collected, isAttach stays true and a later show is skipped.
            thisActivity?.get()?.let {
                HomeGuideFloatView.instance.detach(it)
                isAttach = false
            }
        }
    }

    fun attach() {
        if (enable) {
            getGuideUser()

            // 10 * 1000 = 10,000 ms before isStart is set.
            ThreadUtils2.postDelayed(delayAttachRunnable, 10 * 1000)
        }
    }

    fun detach() {
        if (enable) {
            // Cancels only a pending start; an already attached view stays until pause.
            ThreadUtils2.removeCallbacks(delayAttachRunnable)
        }
    }

    fun destroy() {
        hideGuideView()

        // With enable false, show, hide, attach and detach all become no-ops.
        enable = false
    }

    private val delayAttachRunnable = Runnable {
        isStart = true

        showGuideView()
    }

    private fun getGuideUser() {
        if (guideUser == null && !isGetGuideUser) {
            isGetGuideUser = true

            MaiMaiAgent.homeGuideRecommend()
                    .subscribe(object : BaseObserver<HttpResponse<HomeGuideRecommend>>() {
                        override fun onSuccess(response: HttpResponse<HomeGuideRecommend>?) {
                            // A missing response or data defaults to true, keeping the guide
                            // enabled.
                            setEnable(response?.data?.valid ?: true)

                            // Persists the result so the next init() reads it.
                            FirstTimeTracker.setFirstTime(KEY_HOME_GUIDE_ENABLE, isEnable())

                            guideUser = response?.data?.info
                        }

                        override fun onFailure(e: BaseException?) {
                            e?.printStackTrace()
                        }

                        override fun onFinish() {
                            super.onFinish()

                            // Clearing the guard lets a later attach() request again while
                            // guideUser is still null.
                            isGetGuideUser = false
                        }
                    })
        }
    }
}
