package com.melnotia.maimai.baijia.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.melnotia.maimai.net.model.bj.BaijiaCard
import com.melnotia.maimai.net.model.bj.BaijiaInfo

/**
 * The baccarat board: the phase's countdown and the dealt hands with their points. Bound with the
 * round's info, it reports the phase to the panel at once (11 betting, 33 dealt, 44 result shown)
 * and, when the countdown ends, the phase that ended (1 betting, 2 dealing, 3 a result phase
 * without a result), so the panel reloads the next one. The value is the seconds left.
 */
class BaijiaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val countdown = TextView(context)
    private val cards = TextView(context)
    private var callback: ((Int, Int) -> Unit)? = null
    private var endState = 0
    private var left = 0
    private val tick = object : Runnable {
        override fun run() {
            left--
            countdown.text = "${maxOf(left, 0)}s"
            if (left > 0) {
                postDelayed(this, 1000)
            } else if (endState != 0) {
                callback?.invoke(endState, 0)
            }
        }
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        countdown.setTextColor(Color.WHITE)
        cards.setTextColor(Color.WHITE)
        addView(countdown)
        addView(cards)
    }

    fun bind(info: BaijiaInfo, callback: (Int, Int) -> Unit) {
        release()
        this.callback = callback
        left = info.countDown
        countdown.text = "${left}s"
        val result = info.result
        cards.text = if (info.state == 1 || result == null) "" else
            "${hand(result.bankerList)} ${result.bankerPoint} : ${result.playerPoint} ${hand(result.playerList)}"
        endState = when (info.state) {
            1 -> 1
            2 -> 2
            else -> if (result == null) 3 else 0
        }
        when (info.state) {
            1 -> callback(11, left)
            2 -> callback(33, left)
            3 -> if (result != null) callback(44, left)
        }
        postDelayed(tick, 1000)
    }

    fun release() {
        removeCallbacks(tick)
        callback = null
    }

    private fun hand(list: List<BaijiaCard>?): String =
        list.orEmpty().joinToString(" ") { RANKS[(it.number - 1).coerceIn(0, 12)] + SUITS[it.color.mod(4)] }

    companion object {
        private val RANKS = arrayOf("A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K")
        private val SUITS = arrayOf("\u2660", "\u2665", "\u2663", "\u2666")
    }
}
