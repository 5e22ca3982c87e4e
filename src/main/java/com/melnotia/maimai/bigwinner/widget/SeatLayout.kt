package com.melnotia.maimai.bigwinner.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.GridLayout
import com.melnotia.maimai.bigwinner.bean.GamePlayer
import com.melnotia.maimai.bigwinner.bean.GameResult

/**
 * The game's eight seats, in two rows of four. A round's results open the seats' boxes one after
 * another; the last seat's result ends the round's list.
 */
class SeatLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : GridLayout(context, attrs) {
    private val seats = List(SEAT_COUNT) { SeatView(context, it) }
    private var users: Map<Int, GamePlayer> = emptyMap()

    init {
        columnCount = 4
        seats.forEach { addView(it) }
    }

    fun setUser(players: Map<Int, GamePlayer>?) {
        users = players.orEmpty()
        seats.forEachIndexed { i, seat -> seat.setUser(users[i], true) }
    }

    fun setResult(results: Map<Int, GameResult>?) {
        val opened = seats.indices.filter { results?.get(it) != null }
        opened.forEachIndexed { order, i ->
            seats[i].startResultAnim(results?.get(i), order * RESULT_STEP)
            seats[i].isLast = order == opened.size - 1
        }
    }

    /** Players are seated. */
    fun isReady(): Boolean = users.isNotEmpty()

    companion object {
        const val SEAT_COUNT = 8
        private const val RESULT_STEP = 500L
    }
}
