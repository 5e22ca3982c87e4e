/*
 * Sends a polling message over the websocket on a fixed delay and passes the video info that comes
 * back through EventBus to pollingListener. startPolling registers on the bus, shuts down any
 * running executor and schedules pollingTask on a new single-thread executor. stopPolling
 * unregisters, shuts the executor down and quits the handler thread. The handler thread's queue is
 * cleared on both paths, but its handleMessage only reads what.
 */
package com.melnotia.maimai.module.chatroom.youtobevideo

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.melnotia.log.Logger
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.net.model.jce.VideoInfoNotify as VideoInfoPollNotify
import com.melnotia.maimai.net.model.video.VideoInfo
import com.melnotia.maimai.net.websocket.im.WebSocketUtils
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * 轮询任务
 * 客户端维护了一个心跳包，默认为5秒，用于保证视频是同步的。
 */
class VideoPollingTask {

    interface PollingListener{
        fun onPolling(info:VideoInfo?)
        fun onTimeout()
    }

    var pollingListener :PollingListener? = null

    private var pollingService : ScheduledExecutorService? = null

    companion object{
        private const val TAG = "VideoPollingTask"
        /**
         * Read only when startPolling schedules the task, so a new value takes effect on the next
         * startPolling call.
         */
        var POLLING_LOOP_TIME = 5
        private const val POLLING_TIMEOUT_COUNT = 4

        private const val POLLING_TIMEOUT_TIME = 30000L
        private const val WHAT_POLLING_ERROR = 110
        val NOTIFY_POLLING = 120035
    }

    private var pollingDelayHandleThread: HandlerThread? = null
    private var pollingDelayHandler: Handler? = null
    /**
     * Incremented before each send, so the first id sent is 2.
     */
    private var messageId = 1

    init {
        initHandlerThread()
    }

    private fun initHandlerThread() {
        try {
            pollingDelayHandleThread = HandlerThread(TAG)
            pollingDelayHandleThread?.start()
            pollingDelayHandler = object : Handler(pollingDelayHandleThread!!.looper) {
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)
                    val what = msg.what
                }
            }
        } catch (e: Exception) { e.printStackTrace() }
    }


    fun startPolling(){
        Logger.tag(TAG).d("startPolling")
        EventBusHelper.register(this)
        // Stops the previous executor so repeated startPolling calls never leave two loops sending
        // at once.
        if (pollingService != null && !pollingService!!.isShutdown) {
            pollingService!!.shutdownNow()
        }
        // stopPolling sets the thread to null, so a restart after a stop builds a new thread and
        // handler.
        if (pollingDelayHandleThread == null) {
            initHandlerThread()
        }
        pollingDelayHandler?.removeCallbacksAndMessages(null)
        pollingService = Executors.newSingleThreadScheduledExecutor()
        // Fixed delay, not fixed rate: with the default of 5, the first send is at about 5 s and
        // each later send is 5 s after the previous one finishes.
        pollingService?.scheduleWithFixedDelay(pollingTask,5,POLLING_LOOP_TIME.toLong(), TimeUnit.SECONDS)

    }

    fun stopPolling(){
        if (pollingService != null && !pollingService!!.isShutdown) {
            Logger.tag(TAG).d("stopPolling")
        }
        EventBusHelper.unregister(this)
        pollingService?.shutdownNow()
        pollingDelayHandler?.removeCallbacksAndMessages(null)
        pollingDelayHandleThread?.quit()
        pollingDelayHandleThread = null
    }

    private val pollingTask = object : Runnable{
        override fun run() {
            messageId++
            if (messageId == 0x7FFFFFFE) {
                messageId = 1
            }
            Logger.tag(TAG).d("send video polling messageId："+messageId)
            // 轮询信息
            val json = JSONObject()
            json.put("command",NOTIFY_POLLING)

            WebSocketUtils.polling(json.toString(),messageId)

        }

    }

    /**
     * MAIN thread mode delivers this on the main thread, so onPolling runs there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPollingNotify(pollingNotify : VideoInfoPollNotify) {
        Logger.tag(TAG).d("VideoInfoPollNotify："+pollingNotify)
        // Drops notifications that arrive after stopPolling has shut the executor down.
        if (pollingService != null && pollingService!!.isShutdown) {
            return
        }
        pollingListener?.onPolling(pollingNotify.info)
    }


}
