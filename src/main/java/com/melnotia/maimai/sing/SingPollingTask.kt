/*
 * Polls the websocket on a schedule and reports either the returned Jukebox data or a timeout to
 * pollingListener. A single-thread scheduled executor runs pollingTask, which sends a polling
 * command with a fresh message id, records that id, and posts a delayed timeout message to a
 * background HandlerThread. EventBus delivers replies on the main thread to onPollingNotify, which
 * removes the id and resets the error count. The three threads share pollingMessageIdList by
 * synchronizing on it, and whichever of the reply or the timeout removes an id first decides how
 * that poll is reported.
 */
package com.melnotia.maimai.sing

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.melnotia.log.Logger
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.notify.NotifyRegistry
import com.melnotia.maimai.net.websocket.BaseNotifyObject
import com.melnotia.maimai.net.websocket.im.WebSocketUtils
import com.melnotia.maimai.sing.bean.Jukebox
import com.melnotia.maimai.utils.ParameterizedTypeImpl
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class SingPollingTask {

    companion object {
        private const val TAG = "SingPollingTask"

        /**
         * Read only when startPolling schedules the loop, so a change takes effect on the next
         * startPolling.
         */
        var POLLING_LOOP_TIME = 5              //轮询间隔时间(秒)

        private const val POLLING_TIMEOUT_TIME = 30_000L     //轮询超时时间(毫秒)

        private const val POLLING_TIMEOUT_COUNT = 4         //轮询超时次数

        private const val NOTIFY_POLLING = 120025L


        private const val WHAT_POLLING_ERROR = 110
    }

    //轮询线程池
    private var pollingService: ScheduledExecutorService? = null

    //轮询错误次数
    private val pollingErrorCount = AtomicInteger(0)

    //每次轮询指令对应的消息id
    private val pollingMessageIdList = ArrayList<Int>()

    /**
     * Touched only by pollingTask on the executor thread, and wraps back to 1 before reaching
     * Int.MAX_VALUE.
     */
    private var messageId = 1

    var pollingListener: PollingListener? = null

    //轮询消息超时Handler
    private var pollingDelayHandleThread: HandlerThread? = null
    private var pollingDelayHandler: Handler? = null

    init {
        // Lets replies carrying the NOTIFY_POLLING command be parsed as BaseNotifyObject<Jukebox>
        // before they reach onPollingNotify.
        NotifyRegistry.registerNotifyObject(NOTIFY_POLLING,
                ParameterizedTypeImpl(BaseNotifyObject::class.java, Jukebox::class.java))

        initHandlerThread()
    }

    private fun initHandlerThread() {
        try {
            pollingDelayHandleThread = HandlerThread(SingPollingTask.TAG)
            pollingDelayHandleThread!!.start()
            pollingDelayHandler = object : Handler(pollingDelayHandleThread!!.looper) {
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)
                    if (msg.what == WHAT_POLLING_ERROR) {
                        val messageId = msg.arg1
                        // The timeout is counted only if the id is still listed, so a reply that
                        // arrived within the delay has already removed it and the timeout is
                        // ignored.
                        if (synchronized(pollingMessageIdList) { pollingMessageIdList.remove(messageId) }) {
                            Logger.tag(TAG).e("Polling Timeout, messageId：${messageId}")

                            pollingErrorCount.incrementAndGet()

                            pollingListener?.onTimeout()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun startPolling() {
        Logger.tag(TAG).i("startPolling")

        EventBusHelper.register(this)

        // Shuts down any previous executor so that repeated starts never leave two polling loops
        // running.
        if (pollingService != null && !pollingService!!.isShutdown) {
            pollingService?.shutdownNow()
        }

        pollingErrorCount.set(0)

        synchronized(pollingMessageIdList) { pollingMessageIdList.clear() }

        // stopPolling quits the thread and nulls it, so a restart has to rebuild the thread and
        // its Handler.
        if (pollingDelayHandleThread == null) initHandlerThread()

        // Drops timeout messages left over from an earlier run, since their ids were just cleared.
        pollingDelayHandler?.removeCallbacksAndMessages(null)

        pollingService = Executors.newSingleThreadScheduledExecutor()
        // With an initial delay of 0 the first poll is sent at once, and each later poll starts
        // POLLING_LOOP_TIME seconds after the previous run ends.
        pollingService?.scheduleWithFixedDelay(pollingTask, 0,
                SingPollingTask.POLLING_LOOP_TIME.toLong(),
                TimeUnit.SECONDS)
    }


    fun stopPolling() {
        if (pollingService != null && !pollingService!!.isShutdown) {
            Logger.tag(TAG).i("stopPolling")
        }

        EventBusHelper.unregister(this)

        pollingService?.shutdownNow()

        pollingDelayHandler?.removeCallbacksAndMessages(null)

        pollingDelayHandleThread?.quit()
        pollingDelayHandleThread = null
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPollingNotify(pollingNotify: BaseNotifyObject<Jukebox>) {
        // EventBus delivers every BaseNotifyObject to this method, so replies with other commands
        // are filtered out here.
        if (pollingNotify.command != NOTIFY_POLLING) return

        Logger.tag(TAG).i("onPollingNotify：$pollingNotify")
        synchronized(pollingMessageIdList) { pollingMessageIdList.remove(pollingNotify.messageId) }

        pollingErrorCount.set(0)

        // A reply that arrives after stopPolling still clears its id but is not passed to the
        // listener.
        if (pollingService?.isShutdown == true) return

        pollingListener?.onPolling(pollingNotify.data)
    }


    private val pollingTask = Runnable {
        // For example, if messageId is Int.MAX_VALUE - 2, it becomes Int.MAX_VALUE - 1 and is then
        // reset to 1.
        messageId ++
        if (messageId == Int.MAX_VALUE -1 ) messageId = 1
        Logger.tag(TAG).i("send polling messageId：$messageId")

        var reqBody = JSONObject()
        reqBody.put("command", NOTIFY_POLLING)

        // The id is recorded before sending so that a fast reply can find it.
        synchronized(pollingMessageIdList) { pollingMessageIdList.add(messageId) }
        WebSocketUtils.polling(reqBody.toString(), messageId)

        //延时30秒没有拉取到数据, 则认为超时
        val message = Message.obtain()
        message.what = WHAT_POLLING_ERROR
        message.arg1 = messageId
        // With a 30-second timeout and 5-second polls, about six requests can be outstanding at
        // once, and each has its own timeout.
        pollingDelayHandler?.sendMessageDelayed(message, POLLING_TIMEOUT_TIME)
    }


    interface PollingListener {
        fun onTimeout()

        fun onPolling(jukebox: Jukebox?)
    }
}
