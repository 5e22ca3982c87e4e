/*
 * Keeps a chat list following its newest message while the user is at the bottom, and otherwise
 * shows a tip view instead of moving the list. The scrollToEnd flag is shared by the scroll
 * listener, the tip click handler and addDataAndScroll. Dragging clears it, and coming to rest on
 * the last item or tapping the tip sets it. Every scroll is posted to the RecyclerView, so it runs
 * after the adapter change has been laid out.
 */
package com.melnotia.maimai.module.chatroom

import android.util.DisplayMetrics
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.dallevex.keke.chatui.adapter.ChatAdapter
import com.dallevex.keke.chatui.enity.MessageInfo
import com.melnotia.log.Logger

class BarrageScrollHelper constructor(
    private var recyclerView: RecyclerView?,
    private var adapter: ChatAdapter?,
    private var tipView: View?
) {
    companion object {
        private const val TAG = "BarrageScrollHelper"
    }

    /**
     * 是否自动滚动到底部，当滚动到底部或者是用户主动点击了“新消息”时为true
     */
    private var scrollToEnd = false

    init {
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                Logger.tag(TAG).info("onScrolled dx：$dx , dy：$dy")
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Logger.tag(TAG).info("onScrollStateChanged newState：$newState")
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        if (scrollToEnd) {
                            // Settling while following re-issues a smooth scroll, because smooth
                            // scrolls requested mid-scroll are skipped and newer messages would
                            // otherwise be left below.
                            scrollToBottomIfSmooth(true)
                        } else {
                            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                            adapter?.let {
                                // The user scrolled back to the last item by hand, so following
                                // resumes and the tip is hidden.
                                if (layoutManager.findLastVisibleItemPosition() == it.itemCount - 1) {
                                    scrollToEnd = true
                                    showTipView(false)
                                }
                            }
                        }
                    }
                    // Any drag stops following, so new messages only show the tip.
                    RecyclerView.SCROLL_STATE_DRAGGING -> scrollToEnd =
                        false
                }
            }
        })

        tipView?.setOnClickListener {
            scrollToEnd = true
            showTipView(false)
            // A tap jumps straight to the end without animation.
            scrollToBottomIfSmooth(false)
        }

        // Starts in follow mode, so the first messages are shown.
        scrollToEnd = true
    }

    /**
     * A null message adds nothing, but forces follow mode and scrolls to the current end.
     */
    fun addDataAndScroll(messageInfo: MessageInfo?, needScrollAnim: Boolean) {
        if (messageInfo == null) {
            scrollToEnd = true
        } else {
            adapter?.addMessage(messageInfo)
        }
        if (scrollToEnd) {
            scrollToBottomIfSmooth(needScrollAnim)
        } else {
            showTipView(true)
        }
    }

    private fun showTipView(show: Boolean) {
        tipView?.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun scrollToBottomIfSmooth(isSmooth: Boolean) {
        recyclerView?.post {
            adapter?.let {
                // An empty list has no last position, and scrolling would target -1.
                if (it.itemCount <= 0) {
                    return@post
                }
                if (isSmooth) {
                    // Skipped while another scroll is running; the idle callback scrolls again
                    // afterwards.
                    if (recyclerView?.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        val lastPos = it.itemCount - 1
                        // Long gaps are cut first so the animation stays short. Example: with 50
                        // items and the last visible at 30, 49 - 30 = 19 > 10, so it jumps to 40
                        // and then animates to 49.
                        if ((lastPos - (recyclerView?.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()) > 10) {
                            recyclerView?.scrollToPosition(it.itemCount - 10)
                        }
                        val scroller = object : LinearSmoothScroller(recyclerView?.context) {
                            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                                // This gives 100 ms per inch of travel, so scrolling takes the
                                // same time on screens of any density.
                                return 100f / displayMetrics.densityDpi
                            }
                        }
                        scroller.targetPosition = it.itemCount - 1
                        recyclerView?.layoutManager?.startSmoothScroll(scroller)
                    }
                } else {
                    recyclerView?.scrollToPosition(it.itemCount - 1)
                }
            }
        }
    }
}
