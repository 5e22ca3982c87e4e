package com.melnotia.maimai.module.chatroom.rank.home

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseObserver
import com.melnotia.maimai.module.chatroom.rank.RankUtils
import com.melnotia.maimai.net.model.rank.RankingConfig

/**
 * The home list's rank header: a card per ranking (its top users), turned to the next card every
 * few seconds while started; a tap on it opens the rank page (the home list listens).
 */
class HomeRankView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val list = RecyclerView(context)
    private val adapter = HomeRankAdapter()
    private var started = false
    private val turn = object : Runnable {
        override fun run() {
            if (adapter.itemCount > 1) {
                val next = ((list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() + 1) % adapter.itemCount
                list.smoothScrollToPosition(next)
            }
            postDelayed(this, TURN_MS)
        }
    }

    init {
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = adapter
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** The whole header is one tap target. */
    override fun onInterceptTouchEvent(ev: android.view.MotionEvent?): Boolean = true

    /** Asks the server for the rankings again. */
    fun refresh() {
        RankUtils.getData(object : BaseObserver<List<RankingConfig>>() {
            override fun onSuccess(data: List<RankingConfig>?) {
                adapter.setNewInstance(data?.toMutableList())
            }

            override fun onFailure(e: BaseException?) {
            }
        }, true)
    }

    fun start() {
        if (!started) {
            started = true
            postDelayed(turn, TURN_MS)
        }
    }

    fun pause() {
        started = false
        removeCallbacks(turn)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pause()
    }

    companion object {
        private const val TURN_MS = 3000L
    }
}
