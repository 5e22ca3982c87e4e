/*
 * Runs the one-to-one voice call flow as a process-wide singleton. Pushed notices and the polling
 * task both end in onChatStateNotify, which replaces orderDetails and then, by status, either
 * joins the voice channel and starts the per-second duration counter, or tears the call down
 * through leaveChat and shows a follow-up dialog. Outgoing calls go from call to
 * connectChatRequest, which arms a 60-second auto-disconnect that a later status 2 notice removes.
 * init must run first, because its lifecycle callbacks keep curActivity, the visible-activity
 * count and the float windows current, and every dialog here is shown on curActivity.
 */
package com.melnotia.maimai.singlechat

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.PowerManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.core.app.NotificationManagerCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ImageSpan
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ThreadUtils
import com.melnotia.kito.singlechat.R
import com.melnotia.log.AppLog
import com.melnotia.maimai.AppConfig
import com.melnotia.maimai.Permissions
import com.melnotia.maimai.UserSessionHelper as UserManager
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpCallback
import com.melnotia.maimai.event.EventBusHelper as EventBusManager
import com.melnotia.maimai.common.AppGlobals.AppContext as ContextUtils
import com.melnotia.maimai.common.util.dp2px
import com.melnotia.maimai.common.util.getDrawable
import com.melnotia.maimai.common.util.s
import com.melnotia.maimai.events.ChatEvent
import com.melnotia.maimai.events.UserChangedEvent
import com.melnotia.maimai.floatwindow.FloatWindowEvents
import com.melnotia.maimai.floatwindow.manager.InFloatWindowManager
import com.melnotia.maimai.floatwindow.manager.OutFloatWindowManager
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.notify.NotifyIds
import com.melnotia.maimai.notify.NotifyRegistry as NotifyCenter
import com.melnotia.maimai.room.event.RoomEvents
import com.melnotia.maimai.singlechat.activity.SingleChatActivity
import com.melnotia.maimai.singlechat.api.SingleChatApi
import com.melnotia.maimai.singlechat.bean.ChatUserInfo
import com.melnotia.maimai.singlechat.bean.OrderDetails
import com.melnotia.maimai.singlechat.dialog.AppraiseDialog
import com.melnotia.maimai.singlechat.dialog.RecallDialog
import com.melnotia.maimai.singlechat.dialog.RequestDialog
import com.melnotia.maimai.singlechat.notify.ChatRequestNotify
import com.melnotia.maimai.singlechat.notify.ChatStateNotify
import com.melnotia.maimai.singlechat.widget.SingleChatFloatWindow
import com.melnotia.maimai.ui.DialogBuilder
import com.melnotia.maimai.user.login.LoginInterface
import com.melnotia.maimai.utils.FloatWindowPermission
import com.melnotia.maimai.utils.DelayedTasks as HandlerUtil
import com.melnotia.maimai.utils.SimpleActivityLifecycleCallbacks
import com.melnotia.maimai.utils.ToastUtils as ToastHelper
import com.melnotia.maimai.utils.roomManager.RoomManager

import com.yanzhenjie.permission.AndPermission

import io.agora.openacall.OpenCallManager

import java.lang.ref.SoftReference
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 一对一语音通话的管理类
 */
class SingleChatManager private constructor() {

    companion object {

        const val TAG = "SingleChatManager"

        /**
         * Created on first access under a lock, so concurrent first callers share one instance;
         * the constructor is private, so this is the only way to obtain one.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SingleChatManager() }

        /**
         * 通话请求的订单进入通知, 进入后弹出请求对话框, 等待接受和拒绝
         */
        private const val CHAT_REQUEST_TYPE = NotifyIds.SINGLE_CHAT_REQUEST
        /**
         * 通话状态变更通知, 访问后更新通话状态, 并根据不同的通话状态执行不同的操作
         */
        private const val CHAT_STATE_TYPE = NotifyIds.SINGLE_CHAT_STATE
    }

    /**
     * Replaced on every resume of a FragmentActivity by the lifecycle callbacks set up in init. It
     * is held softly, so the runtime may clear it, and every dialog, fragment manager and
     * notification lookup here then receives null.
     */
    var curActivity: SoftReference<FragmentActivity>? = null

    /**
     * 当前订单
     */
    var orderDetails: OrderDetails? = null
        set(value) {
            field = value
        }

    /**
     * Created in init; until then startPolling and stopPolling do nothing because of the safe
     * calls.
     */
    private var pollingTask: SingleChatPollingTask? = null

    /**
     * The one dialog the manager tracks. Each path dismisses it before assigning a new one, so at
     * most one tracked dialog is open; the request, recall, appraise and permission dialogs are
     * not stored here.
     */
    private var curDialog: DialogFragment? = null

    /**
     * The recall dialog needs both this user and homePageIsExit; showRecallDialog clears the user
     * after showing it, so each chatOff result is shown once.
     */
    private var recallUserInfo: ChatUserInfo? = null
    private var homePageIsExit = false

    /**
     * Built lazily on the first resume and then reused for the shared SingleChatFloatWindow on
     * every later resume.
     */
    private var inFloatWindowManager: InFloatWindowManager? = null

    /**
     * Non-null while the outside float window is attached after the app has no started activity;
     * onActivityStarted uses that to detach the window again.
     */
    private var outFloatWindowManager: OutFloatWindowManager? = null
    private var outFloatWindow: SingleChatFloatWindow? = null
    /**
     * Started minus stopped activities. When moving from A to B, B starts (count 2) before A stops
     * (count 1), so the count reaches 0 only when the last visible activity stops.
     */
    private var showActivityCount = 0

    /**
     * Non-null from joinSingleChat until leaveChat; the status 2 branch checks it so repeated
     * status 2 notices do not join again.
     */
    private var curChannel: String? = null

    /**
     * 通话时长
     */
    private var chatTimeSeconds = 0

    /**
     * Set only by a JoinSuccess event that arrives while the order has status 2, and cleared in
     * leaveChat.
     */
    var isJoinChannelSuccess = false

    /**
     * Non-null exactly while the duration counter runs; startCountTime returns early when it is
     * set, and stopCountTime cancels and nulls it.
     */
    private var countTimeTask: ThreadUtils.SimpleTask<Any>? = null

    /**
     * 锁定CPU 不允许休眠
     */
    private var mWakeLock: PowerManager.WakeLock? = null
    /**
     * 通话中麦克风的打开状态
     */
    private var micEnable = true

    /**
     * Armed for 60 seconds by a successful connectChatRequest. It is removed when a status 2
     * notice arrives, when closeChatRequest runs before status 2, or on a status 3 notice whose
     * closeReason is not 7.
     */
    private val autoDisconnectRunnable = object : Runnable {
        override fun run() {
            AppLog.tag(TAG).log("auto show disconnect dialog because of 60 seconds limit")

            // Marking the local order closed before leaving makes onChatStateNotify drop a later
            // status 3 notice for the same orderId as a duplicate.
            orderDetails?.status = 3

            leaveSingleChat()

            // The delay is 700 ms when SingleChatActivity was current, since leaveSingleChat has
            // just finished it. The runnable reads curActivity only when it runs, so a resume in
            // the meantime decides where the dialog appears.
            HandlerUtil.postDelayed(object : Runnable {
                override fun run() {
                    // hide dialog
                    curDialog?.dismissAllowingStateLoss()
                    curDialog = DialogBuilder.create(curActivity?.get())
                            .setText(s(R.string.request_failed_redial_later))
                            .setPositive(s(R.string.ok), null)
                            .show()

                }
            }, getDialogShowDelay())

        }
    }


    /**
     * Notified in insertion order on each tick, order update and polling timeout; add does not
     * check for duplicates, so a listener added twice is called twice.
     */
    private val singleChatListeners: MutableList<SingleChatListener> = ArrayList()

    /**
     * True when RoomManager holds room info whose lUid is non-zero; call uses it to append the
     * leave-room line.
     */
    fun isInRoom(): Boolean {
        val info = RoomManager.getRoomInfo()
        return info != null && info.lUid != 0L
    }

    fun isMicEnable(): Boolean {
        return micEnable
    }

    interface SingleChatListener {
        /**
         * 通话计费1秒
         */
        fun onDurationTick(seconds: Int)

        /**
         * 订单更新
         */
        fun onOrderUpdated(order: OrderDetails?)

        /**
         * 通话结束
         */
        fun onCallEnded()
    }

    /**
     * Only SingleChatActivity is finished; any other current activity stays open.
     */
    private fun finishChatActivity() {
        if (curActivity?.get() is SingleChatActivity) {
            AppLog.tag(TAG).log("finish SingleChatActivity")
            curActivity?.get()?.finish()
        }
    }

    /**
     * Example: right after the chat screen is finished, dialogs wait 700 ms; from any other
     * screen, or with no activity, the delay is 0.
     */
    private fun getDialogShowDelay(): Long {
        return if (curActivity?.get() is SingleChatActivity) 700L else 0L
    }

    /**
     * Public teardown, which always asks leaveChat to finish the chat screen too.
     */
    fun leaveSingleChat() {
        leaveChat(true)
    }

    /**
     * Called from every resume and from a chatOff success, so whichever of the two happens last,
     * with both conditions met, shows the dialog.
     */
    private fun showRecallDialog() {
        if (recallUserInfo != null && homePageIsExit) {
            AppLog.tag(TAG).log("show RecallDialog")
            RecallDialog.show(curActivity?.get()?.supportFragmentManager, recallUserInfo)
            recallUserInfo = null
        }
    }

    private fun registerNotify() {
        NotifyCenter.register(CHAT_REQUEST_TYPE, ChatRequestNotify::class.java)
        NotifyCenter.register(CHAT_STATE_TYPE, ChatStateNotify::class.java)
        EventBusManager.register(this)
    }

    /**
     * Repeated status 2 notices reach here. The early return keeps the counter from resetting
     * mid-call, so the reset to 0 happens only on a fresh start.
     */
    private fun startCountTime() {
        if (countTimeTask != null) return
        AppLog.tag(TAG).log("startCountTime")
        chatTimeSeconds = 0
        // doInBackground does no work; the task serves only as a timer whose onSuccess adds one
        // second and notifies the listeners.
        countTimeTask = object : ThreadUtils.SimpleTask<Any>() {
            override fun doInBackground() = Any()

            override fun onSuccess(result: Any?) {
                chatTimeSeconds++
                singleChatListeners.forEach { it.onDurationTick(chatTimeSeconds) }
            }
        }
        ThreadUtils.executeBySingleAtFixRate(countTimeTask, 1, TimeUnit.SECONDS)
    }

    /**
     * Acts only when no activity is started, that is, when the app is in the background. It starts
     * a new instance of the top activity's class to bring the app forward, and does nothing when
     * there is no top activity.
     */
    private fun startIfLauncher() {
        if (showActivityCount <= 0) {
            val activity = ActivityUtils.getTopActivity()
            if (activity != null) {
                ActivityUtils.startActivity(Intent(ContextUtils.getContext(), activity.javaClass))
            }
        }
    }

    /**
     * Polls by the current orderId; with no order, or before init, it does nothing.
     */
    private fun startPolling() {
        AppLog.tag(TAG).log("start polling, orderId：" + orderDetails?.orderId)
        orderDetails?.let { pollingTask?.start(it.orderId) }
    }

    /**
     * Nulling the task lets the next startCountTime begin again from 0.
     */
    private fun stopCountTime() {
        if (countTimeTask != null) {
            AppLog.tag(TAG).log("stopCountTime")
            ThreadUtils.cancel(countTimeTask)
            countTimeTask = null
        }
    }

    private fun stopPolling() {
        pollingTask?.stop()
    }

    /**
     * An incoming request replaces the current order and is set to status 1 locally. Its dialog is
     * shown under a tag that the status 3 branch looks up to dismiss it, and it is not kept in
     * curDialog. startIfLauncher then raises the app if it is in the background.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatRequestNotify(requestNotify: ChatRequestNotify) {
        AppLog.tag(TAG).log("onChatRequestNotify：$requestNotify")

        val requestOrder = requestNotify.convert()
        orderDetails = requestOrder
        orderDetails?.status = 1

        AppLog.tag(TAG).log("show RequestDialog")
        curDialog?.dismissAllowingStateLoss()
        val dialog = RequestDialog.create(requestOrder)
        dialog.showAllowingStateLoss(curActivity?.get()?.supportFragmentManager, "SingleChatManager-ChatRequestDialog")

        startIfLauncher()
    }

    /**
     * Shared sink for pushed state notices and for polling results (see init), so both pass
     * through the same guards.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatStateNotify(stateNotify: ChatStateNotify) {
        AppLog.tag(TAG).log("onChatStateNotify：$stateNotify")

        // 同一订单的关闭通知只处理一次
        val orderId = orderDetails

        // There are three guards: a notice whose order id is 0 is ignored, no state is applied
        // without a current order, and a status 3 notice for an order already closed locally is
        // dropped. A notice with a null order passes all three, sets orderDetails to null and
        // matches no branch below.
        if (stateNotify.order != null && stateNotify.order.orderId == 0L) {
            // 订单id为0时忽略
            AppLog.tag(TAG).log("orderId is 0")
            return
        } else if (orderId == null) {
            AppLog.tag(TAG).log("last orderDetail is null")
            return
        } else if (orderDetails?.status == 3 && stateNotify.order?.status == 3 && orderDetails?.orderId == stateNotify.order?.orderId) {
            AppLog.tag(TAG).log("exist equal closed StateNotify, last orderId: ${stateNotify.order?.orderId}")
            return
        }

        // 更新前的订单状态
        val lastStatus = orderId?.status

        // lastStatus was read from the previous order before this replacement; the status 3 branch
        // uses it to tell whether the call had gone through the status 2 branch.
        orderDetails = stateNotify.order

        // 通知监听者订单已更新
        singleChatListeners.forEach { it.onOrderUpdated(orderDetails) }

        // Only statuses 2 and 3 act; any other status just updates the order and notifies the
        // listeners.
        when (orderDetails?.status) {

            2 -> {
                // 取消倒数60秒断开倒计时，获取token通知到应用层 加入声网Channel
                HandlerUtil.remove(autoDisconnectRunnable)
                val token = orderDetails?.accessToken
                val channel = orderDetails?.streamChannel
                // Joins only when the token and channel are both non-empty and no channel is held,
                // so later status 2 notices from polling do not rejoin.
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(channel) && curChannel == null) {
                    joinSingleChat(token, channel)
                }
                startCountTime()
                // The balance dialog appears only for the non-host side while the chat screen is
                // not current. It also needs balanceInsufficient == 1 and a non-empty body.
                if (curActivity?.get() !is SingleChatActivity && !meIsHost()) {
                    if (orderDetails != null && orderDetails?.balanceInsufficient == 1) {
                        val text = orderDetails?.dialog?.body
                        if (!TextUtils.isEmpty(text)) {
                            AppLog.tag(TAG).log("show balance insufficient dialog")
                            curDialog?.dismissAllowingStateLoss()
                            curDialog = DialogBuilder.create(curActivity?.get())
                                    .setText(orderDetails?.dialog?.body!!)
                                    .setPositive(s(R.string.ok), null)
                                    .show()
                        }
                    }
                }
                // Keeps the larger of the server and local durations. Example: a local count of 3
                // and a server durationSeconds of 45 give 45, and the next tick reports 46; a null
                // server value counts as 0.
                chatTimeSeconds = Math.max(orderDetails?.durationSeconds ?: 0, chatTimeSeconds)
            }

            3 -> {
                // With closeReason 7 the 60-second runnable stays posted and can still fire later;
                // any other reason removes it.
                if (orderDetails?.closeReason != 7) {
                    HandlerUtil.remove(autoDisconnectRunnable)
                }
                leaveSingleChat()

                //如果有请求拨打待接听的弹框，直接取消
                val fragment = curActivity?.get()?.supportFragmentManager?.findFragmentByTag("SingleChatManager-ChatRequestDialog")
                if (fragment != null && fragment is DialogFragment) {
                    AppLog.tag(TAG).log("close ChatRequestDialog")
                    fragment.dismissAllowingStateLoss()
                }
                // Follow-up dialogs need a non-empty body. If the previous status was 2, the
                // appraise dialog is shown and the app is raised; otherwise the body is shown as a
                // plain message. Both wait getDialogShowDelay and read orderDetails only when they
                // run.
                if (!TextUtils.isEmpty(orderDetails?.dialog?.body)) {
                    if (lastStatus != 2) {
                        HandlerUtil.postDelayed(object : Runnable {
                            override fun run() {
                                AppLog.tag(TAG).log("show dialog: " + orderDetails?.dialog?.body!!)
                                curDialog?.dismissAllowingStateLoss()
                                curDialog = DialogBuilder.create(curActivity?.get())
                                        .setText(orderDetails?.dialog?.body!!)
                                        .setPositive(s(R.string.ok), null)
                                        .show()

                            }
                        }, getDialogShowDelay())
                    } else {
                        HandlerUtil.postDelayed(object : Runnable {
                            override fun run() {
                                AppLog.tag(TAG).log("show appraise dialog, orderId：" + orderDetails?.orderId)
                                curDialog?.dismissAllowingStateLoss()

                                AppraiseDialog.show(curActivity?.get()?.supportFragmentManager, orderDetails)
                                startIfLauncher()
                            }
                        }, getDialogShowDelay())
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJoinChannelSuccess(success: ChatEvent.JoinSuccess) {
        AppLog.tag(TAG).log("onJoinChannelSuccess")
        // A join event that arrives after the order has left status 2 is ignored.
        if (orderDetails != null && orderDetails?.status == 2) {
            isJoinChannelSuccess = true
            // With audio permission the voice opens at once. Otherwise a non-cancelable dialog
            // asks for the permission, and a grant opens the voice and then requests float window
            // permission if it is missing.
            if (AndPermission.hasPermissions(curActivity?.get()!!, *Permissions.RECORD_AUDIO_PERMISSIONS)) {
                AppLog.tag(TAG).log("open voice")
                OpenCallManager.getInstance().openVoice(false, true)
            } else {
                AppLog.tag(TAG).log("dont have audio permission")
                DialogBuilder.create(curActivity?.get())
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setText(s(R.string.permission_request_audio))
                        .setPositive(s(R.string.ok), object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                AppLog.tag(TAG).log("click apply permission")
                                AndPermission
                                        .with(curActivity?.get()!!)
                                        .runtime()
                                        .permission(*Permissions.RECORD_AUDIO_PERMISSIONS)
                                        .onGranted {
                                                AppLog.tag(TAG).log("onPermissionGranted")
                                                AppLog.tag(TAG).log("open voice")
                                                OpenCallManager.getInstance().openVoice(false, true)
                                                if (!FloatWindowPermission.getInstance().isGranted(ContextUtils.getContext())) {
                                                    FloatWindowPermission.getInstance().request(curActivity?.get())
                                                }
                                        }
                                        .onDenied {
                                                AppLog.tag(TAG).log("onPermissionDenied")
                                                ToastHelper.showShort(R.string.permission_denied)
                                        }
                                        .start()
                            }
                        })
                        .configDialog(DialogBuilder.DEFAULT_CONFIG)
                        .setNegative(s(R.string.ingore), CancelPermissionListener)
                        .show()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(loginSuccessEvent: UserChangedEvent) {
        AppLog.tag(TAG).log("login success")
        // 登录成功后，拉取通话谁的状态，如有要显示的结果，进行对应处理
        AppLog.tag(TAG).log("chat off request")
        // After login the server is asked for chatOff info. A user with a non-zero uid is kept for
        // the recall dialog, which shows now or on the next resume once the home page exists; a
        // failure is only logged.
        SingleChatApi.chatOff().subscribe(object : HttpCallback<HttpResponse<ChatUserInfo>>() {
            override fun onFailure(e: BaseException?) {
                AppLog.tag(TAG).log("chat off request failed：" + e?.message)
                e?.printStackTrace()
            }

            override fun onSuccess(chatUserInfoHttpResponse: HttpResponse<ChatUserInfo>?) {
                AppLog.tag(TAG).log("chat off request success")
                val userInfo = chatUserInfoHttpResponse?.data
                if (userInfo != null && userInfo.uid != 0L) {
                    recallUserInfo = userInfo
                    showRecallDialog()
                }
            }
        })
    }

    /**
     * Common teardown for every end-of-call path. It detaches both float windows, leaves the
     * channel, resets the channel, mic and join state, stops polling, the counter and the wake
     * lock, then finishes the chat screen when showMe is set and cancels the call notification.
     */
    private fun leaveChat(showMe: Boolean) {
        AppLog.tag(TAG).log("leaveChat, channel:$curChannel")
        val window = SingleChatFloatWindow.get()
        window.detach(curActivity?.get())


        outFloatWindow?.detach(curActivity?.get())
        outFloatWindowManager = null

        OpenCallManager.getInstance().leaveChannel(curChannel)
        curChannel = null
        // Reset so the next call starts with the mic reported as enabled.
        micEnable = true
        isJoinChannelSuccess = false
        stopPolling()
        stopCountTime()
        updateWakeLock(false)
        if (showMe) {
            finishChatActivity()
        }

        cancelNotification()
    }

    /**
     * Needs a live activity as the context; once curActivity has been cleared, the notification
     * stays.
     */
    private fun cancelNotification() {
        if (curActivity?.get() != null) {
            NotificationManagerCompat.from(curActivity?.get()!!).cancel(14)
        }
    }

    /**
     * Must run once before any notice arrives. Lifecycle tracking is registered only when the app
     * context is an Application, while notice registration and the polling task are set up either
     * way.
     */
    fun init() {
        if (ContextUtils.getContext() is Application) {
            (ContextUtils.getContext() as Application).registerActivityLifecycleCallbacks(object : SimpleActivityLifecycleCallbacks() {
                override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
                    super.onActivityCreated(activity, savedInstanceState)
                    // homePageIsExit stays true from here until logout clears it, which lets the
                    // recall dialog show.
                    if (TextUtils.equals(activity?.localClassName, "com.melnotia.maimai.module.main.HomePageActivity")) {
                        homePageIsExit = true
                    }
                }

                // Each resumed screen becomes curActivity and gets the shared float window
                // attached with the in-app manager; a pending recall dialog is shown now if its
                // conditions hold.
                override fun onActivityResumed(activity: Activity?) {
                    super.onActivityResumed(activity)
                    if (activity is FragmentActivity) {
                        curActivity = SoftReference(activity)
                    }
                    val window = SingleChatFloatWindow.get()
                    if (inFloatWindowManager == null) {
                        inFloatWindowManager = InFloatWindowManager(window)
                    }
                    window.setFloatManger(inFloatWindowManager)
                    window.attach(activity)
                    showRecallDialog()
                }

                // Detaching on pause keeps the shared window attached only to the resumed
                // activity.
                override fun onActivityPaused(activity: Activity?) {
                    super.onActivityPaused(activity)
                    SingleChatFloatWindow.get().detach(activity)
                }

                // Any started activity means the app is in front again, so the outside float
                // window is detached and its manager dropped.
                override fun onActivityStarted(activity: Activity?) {
                    super.onActivityStarted(activity)
                    showActivityCount++
                    if (outFloatWindowManager != null) {
                        outFloatWindow?.detach(activity)
                        outFloatWindowManager = null
                    }
                }

                // When the last visible activity stops, the outside float window is attached,
                // provided shouldShowFloatWindow() and the float window permission both allow it.
                // The window object is reused, but its manager is new each time.
                override fun onActivityStopped(activity: Activity?) {
                    super.onActivityStopped(activity)
                    showActivityCount--
                    if (showActivityCount <= 0 && SingleChatFloatWindow.shouldShowFloatWindow() && FloatWindowPermission.getInstance().isGranted(ContextUtils.getContext())) {
                        if (outFloatWindow == null) {
                            outFloatWindow = SingleChatFloatWindow()
                        }
                        outFloatWindowManager = OutFloatWindowManager(outFloatWindow)
                        outFloatWindow?.setFloatManger(outFloatWindowManager)
                        outFloatWindow?.attach(activity)
                    }
                }
            })
        }
        registerNotify()
        pollingTask = SingleChatPollingTask()
        // Polling results are wrapped as ChatStateNotify and sent through onChatStateNotify, so
        // polled and pushed state share its guards; a null order gives status 0 and orderId 0.
        pollingTask?.setListener(object : SingleChatPollingTask.Listener {
            override fun onOrderUpdated(order: OrderDetails?) {
                val notify = ChatStateNotify()
                notify.status = order?.status ?: 0
                notify.order = order
                notify.orderId = order?.orderId ?: 0L
                onChatStateNotify(notify)
            }

            // A polling timeout is treated as a local close. Listeners get onCallEnded, the order
            // is marked status 3 with the local duration and a closeReason of 4 for the host or 3
            // otherwise, and the call is torn down; dismissing the timeout dialog then opens the
            // appraise dialog.
            override fun onPollingTimeout() {  // 轮询超时

                singleChatListeners.forEach { it.onCallEnded() }

                orderDetails?.status = 3
                orderDetails?.durationSeconds = chatTimeSeconds
                if (meIsHost()) {
                    orderDetails?.closeReason = 4
                } else {
                    orderDetails?.closeReason = 3
                }
                leaveSingleChat()

                HandlerUtil.postDelayed(object : Runnable {
                    override fun run() {
                        AppLog.tag(TAG).log("show polling timeout dialog")
                        curDialog?.dismissAllowingStateLoss()
                        curDialog = DialogBuilder.create(curActivity?.get())
                                .setText(s(R.string.connection_timeout_has_interrupted))
                                .setPositive(s(R.string.ok), null)
                                .setOnDismissListener(DialogInterface.OnDismissListener {
                                    AppLog.tag(TAG).log("show appraise dialog, orderId：" + orderDetails?.orderId)
                                    // The order's dialog is cleared before the order is handed to
                                    // AppraiseDialog.
                                    orderDetails?.dialog = null
                                    AppraiseDialog.show(curActivity?.get()?.supportFragmentManager, orderDetails)
                                    startIfLauncher()
                                }).show()
                    }
                }, getDialogShowDelay())
            }
        })
    }

    /**
     * Compares the order host's uid with the logged-in uid; the balance dialog and the
     * polling-timeout closeReason both depend on it.
     */
    fun meIsHost(): Boolean {
        return orderDetails?.host?.uid == UserManager.getUid()
    }

    /**
     * With set true, the lock is created on first use and acquired if not held; with set false, it
     * is released and dropped, so the next call creates a new one.
     */
    private fun updateWakeLock(set: Boolean) {
        if (set) {
            if (mWakeLock == null) {
                val pm = ContextUtils.getContext().getSystemService(Context.POWER_SERVICE) as PowerManager
                mWakeLock = pm.newWakeLock(
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ON_AFTER_RELEASE,
                        SingleChatManager::class.java.name)
                // Not reference counted, so one release ends the hold however many acquires ran.
                mWakeLock?.setReferenceCounted(false)
            }
            if (mWakeLock!= null && !mWakeLock!!.isHeld) {
                mWakeLock!!.acquire()
            }
        } else {
            if (null != mWakeLock && mWakeLock!!.isHeld) {
                mWakeLock!!.release()
                mWakeLock = null
            }
        }
    }

    /**
     * 更新麦克风的状态
     *
     * @param micEnable true / false
     */
    fun setMicEnable(micEnable: Boolean) {
        AppLog.tag(TAG).log("setMicEnable：$micEnable")
        // The flag is stored before the voice call so isMicEnable reports the request; leaveChat
        // resets it to true.
        this.micEnable = micEnable
        if (this.micEnable) {
            AppLog.tag(TAG).log("open voice")
            OpenCallManager.getInstance().openVoice(false, true)
        } else {
            AppLog.tag(TAG).log("closeVoice")
            OpenCallManager.getInstance().closeVoice()
        }
    }

    /**
     * Besides the status 2 branch, callers can join directly. Setting curChannel right after
     * joinChannel is what blocks a rejoin in that branch, while isJoinChannelSuccess is set later
     * by the JoinSuccess event.
     */
    fun joinSingleChat(token: String?, channel: String?) {
        AppLog.tag(TAG).log("joinChat channel：$channel")
        OpenCallManager.getInstance().joinChannel(token, channel, 0)

        curChannel = channel
        startPolling()
        updateWakeLock(true)

        cancelNotification()
    }

    /**
     * 退出当前房间通话
     */
    fun exitRoom() {
        // Inside a room this posts ExitRoom. Otherwise, if RoomManager holds a room with a
        // non-zero lUid, it posts the float room exit and the float window close, and with neither
        // nothing is posted.
        if (AppConfig.IN_ROOM) {
            // 在房间内
            AppLog.tag(TAG).log("exit room：is in room")
            EventBusManager.post(RoomEvents.ExitRoom())
        } else {
            // 在悬浮窗
            val info = RoomManager.getRoomInfo()
            if (info != null && info.lUid != 0L) {
                AppLog.tag(TAG).log("exit room：is in float")
                EventBusManager.post(FloatWindowEvents.ExitFloatRoom(info.lUid))
                EventBusManager.post(FloatWindowEvents.CloseFloatWindow())
            }
        }
    }

    /**
     * 申请通话请求
     *
     * @param uid for single call
     */
    fun connectChatRequest(uid: Long) {
        // The room is left before the request is sent, so it is left even if the request fails. On
        // success the order is stored, the chat screen is opened and the 60-second auto-disconnect
        // is armed.
        exitRoom()
        AppLog.tag(TAG).log("connect request")
        SingleChatApi.connect(uid).subscribe(object : HttpCallback<HttpResponse<OrderDetails>>() {
            override fun onFailure(e: BaseException?) {
                AppLog.tag(TAG).log("connect request failed：" + e?.message)

                if (e != null && !e.showServerMsg()) {
                    ToastHelper.showShort(e.message)
                }
            }

            override fun onSuccess(connectRequestHttpResponse: HttpResponse<OrderDetails>?) {
                AppLog.tag(TAG).log("connect request success")
                // A null response leaves orderDetails null, so later state notices are stopped by
                // the no-current-order guard.
                orderDetails = connectRequestHttpResponse?.data
                SingleChatActivity.start(curActivity?.get())
                // 用户主动拨打电话情况，60秒后如仍未接通自动取消
                HandlerUtil.postDelayed(autoDisconnectRunnable, 60 * 1000)
            }

        })
    }

    /**
     * 取消通话请求
     *
     */
    fun cancelChatRequest() {
        AppLog.tag(TAG).log("chat cancel request")
        SingleChatApi.cancel(orderDetails!!.orderId).subscribe(CancelChatRequestCallback())
    }

    fun closeChatRequest() {
        // While the order is at status 2, this tears down locally and then asks the server to
        // close that orderId. Otherwise it marks the order status 3 locally, disarms the 60-second
        // timer and tears down, so a later matching close notice is dropped as a duplicate.
        if (orderDetails != null && orderDetails?.status == 2) {
            leaveSingleChat()
            AppLog.tag(TAG).log("closeChatRequest")
            SingleChatApi.close(orderDetails!!.orderId).subscribe(CloseRequestCallback())
        } else { // 取消通话请求
            AppLog.tag(TAG).log("is not chatting")
            orderDetails?.status = 3
            HandlerUtil.remove(autoDisconnectRunnable)
            leaveSingleChat()
            // cancelChatRequest dereferences orderDetails with !!, so it is called only with a
            // current order.
            if (orderDetails != null) {
                cancelChatRequest()
            }
        }

    }

    fun addChatListener(chatListener: SingleChatListener) {
        // Listeners are held strongly until they are removed.
        singleChatListeners.add(chatListener)
    }

    fun removeChatListener(chatListener: SingleChatListener) {
        singleChatListeners.remove(chatListener)
    }

    /**
     * Shows the paid-call confirmation; OK sends connectChatRequest(uid), and Cancel only logs
     * through CallDisagreeListener.
     */
    fun call(context: Context?, uid: Long, nickName: String, price: Long) {
        AppLog.tag(TAG).log("Call uid：$uid, name：$nickName")
        var text: String
        if (isInRoom()) {
            // Inside a room a second line is added to the confirmation text.
            text = s(R.string.per_minute_sure_chat_with_who, price.toString(), nickName) + "\n" + s(R.string.you_leave_room_after_connecting)

        } else {
            text = s(R.string.per_minute_sure_chat_with_who, price.toString(), nickName)
        }
        val drawable = getDrawable(R.drawable.ic_gold)
        val rcWidth = dp2px(curActivity?.get(), 15f)
        drawable.setBounds(0, 0, rcWidth, rcWidth)
        // Two leading spaces: the ImageSpan below replaces the first character (range 0 to 1) with
        // the 15dp gold icon, and the second space stays as a gap before the text.
        text = "  $text"
        val spanText: SpannableString = SpannableString(text)
        val imageSpan = ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
        spanText.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        curDialog?.dismissAllowingStateLoss()
        curDialog = DialogBuilder.create(curActivity?.get())
                .setText(spanText)
                .setPositive(s(R.string.ok), object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        AppLog.tag(TAG).log("agree the call")
                        this@SingleChatManager.connectChatRequest(uid)
                    }
                })
                .configDialog(DialogBuilder.DEFAULT_CONFIG)
                .setNegative(s(R.string.cancel), CallDisagreeListener)
                .show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(logoutSuccessEvent: LoginInterface.LogoutSuccess) {
        AppLog.tag(TAG).log("logout success")
        // Marks the order closed, tears down the call, dismisses the tracked dialog and resets the
        // recall state, and only then clears orderDetails.
        orderDetails?.status = 3
        leaveSingleChat()
        curDialog?.dismissAllowingStateLoss()
        recallUserInfo = null
        homePageIsExit = false
        orderDetails = null
    }

}
