/*
 * Shows a list of ranks two at a time, one per text row. setNewInstance takes the list and shows
 * its first entries; when there are more entries than rows, a runnable moves the starting index on
 * by one every two seconds and redraws, wrapping round the list, until a new list arrives or the
 * view leaves the window.
 */
package com.melnotia.maimai.baijia.view.danmu

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.melnotia.maimai.net.model.bj.ActivityRank

/**
 * The message strip over the board: two rows of the latest winners (name and amount), moving on
 * one entry every two seconds.
 */
class DanmuLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val rows = List(2) { TextView(context).apply { setTextColor(Color.WHITE) } }
    private var list: List<ActivityRank> = emptyList()
    private var first = 0
    private val next = object : Runnable {
        override fun run() {
            // maxOf keeps the modulo from dividing by zero on an empty list; with five entries the
            // start runs 0, 1, 2, 3, 4, 0.
            first = (first + 1) % maxOf(list.size, 1)
            show()
            postDelayed(this, 2000)
        }
    }

    init {
        orientation = VERTICAL
        rows.forEach { addView(it) }
    }

    fun setNewInstance(data: List<ActivityRank?>?) {
        list = data.orEmpty().filterNotNull()
        first = 0
        show()
        // Dropping any pending tick first keeps a single rotation running when the list is
        // replaced.
        removeCallbacks(next)
        // Two or fewer entries already fit in the rows, so no rotation is scheduled for them.
        if (list.size > rows.size) postDelayed(next, 2000)
    }

    private fun show() {
        rows.forEachIndexed { i, row ->
            val rank = if (i < list.size) list[(first + i) % list.size] else null
            row.text = if (rank == null) "" else "${rank.nick}  +${rank.amount}"
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(next)
    }
}
