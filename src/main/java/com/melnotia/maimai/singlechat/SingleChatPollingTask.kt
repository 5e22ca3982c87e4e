/*
 * Asks the server for the order on the main looper every INTERVAL_MS and passes each ok answer to
 * the listener. start resets the clock and schedules the first poll. stop cancels both the pending
 * poll and any request still in flight. The timeout counts from the last ok answer, or from start,
 * so errors and non-ok replies never reset it.
 */
package com.melnotia.maimai.singlechat

import android.os.Handler
import android.os.Looper
import com.melnotia.maimai.singlechat.api.SingleChatApi
import com.melnotia.maimai.singlechat.bean.OrderDetails
import io.reactivex.disposables.Disposable

/**
 * Asks the server for the order's state every few seconds while a call runs, in case a push is
 * lost. When no answer has come for TIMEOUT_MS the connection is taken as lost.
 */
class SingleChatPollingTask {
    interface Listener {
        fun onOrderUpdated(order: OrderDetails?)
        fun onPollingTimeout()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: Listener? = null
    private var orderId = 0L
    private var lastAnswer = 0L
    private var request: Disposable? = null

    private val poll = object : Runnable {
        override fun run() {
            // Checked before each request. With nothing heard since start at t=0, the runs at 5 to
            // 30 s still ask, and the run at 35 s times out because the test is strictly greater
            // than 30000.
            if (System.currentTimeMillis() - lastAnswer > TIMEOUT_MS) {
                stop()
                listener?.onPollingTimeout()
                return
            }
            // Drops any reply still outstanding from the last round, so only the newest request
            // can move lastAnswer.
            request?.dispose()
            request = SingleChatApi.order(orderId).subscribe({ r ->
                if (r.isOk && r.data != null) {
                    lastAnswer = System.currentTimeMillis()
                    listener?.onOrderUpdated(r.data)
                }
            }, { })
            // Reschedules whatever the request's outcome. Only stop or the timeout break the loop.
            handler.postDelayed(this, INTERVAL_MS)
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun start(orderId: Long) {
        // Clears any earlier chain first, so a second start never leaves two polls posted on the
        // handler.
        stop()
        this.orderId = orderId
        lastAnswer = System.currentTimeMillis()
        handler.postDelayed(poll, INTERVAL_MS)
    }

    fun stop() {
        handler.removeCallbacks(poll)
        request?.dispose()
    }

    companion object {
        private const val INTERVAL_MS = 5_000L
        private const val TIMEOUT_MS = 30_000L
    }
}
