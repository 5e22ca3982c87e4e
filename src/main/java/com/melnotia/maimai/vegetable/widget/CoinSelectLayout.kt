/*
 * Builds a horizontal row of equal-width text buttons, one per amount passed to setData, and
 * tracks the picked amount in select. setData rebuilds the children and keeps the current pick
 * while it is still offered. A tap sets select, repaints every child through refresh, then tells
 * the listener.
 */
package com.melnotia.maimai.vegetable.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** The row of bet amounts; one is picked (the first at start). */
class CoinSelectLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var coins: List<Int> = emptyList()
    private var listener: SelectListener? = null
    var select: Int? = null
        private set

    fun setData(data: List<Int>?) {
        coins = data ?: emptyList()
        // Keeps the pick across updates: with select 50 and data [10, 50, 100], 50 stays; with
        // data [10, 20] it becomes 10; empty data makes it null.
        if (select !in coins) select = coins.firstOrNull()
        removeAllViews()
        for (coin in coins) {
            // Zero width with weight 1 splits the row's width evenly among the amounts.
            addView(TextView(context).apply {
                text = coin.toString()
                gravity = Gravity.CENTER
                setOnClickListener {
                    select = coin
                    refresh()
                    listener?.onSelect(coin)
                }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        refresh()
    }

    fun refresh() {
        for (i in 0 until childCount) {
            // Child i shows coins[i] because setData adds the children in list order; getOrNull
            // guards an index past the list.
            val picked = coins.getOrNull(i) == select
            (getChildAt(i) as TextView).apply {
                isSelected = picked
                setTextColor(if (picked) Color.parseColor("#F2A61C") else Color.WHITE)
            }
        }
    }

    fun setOnSelectListener(listener: SelectListener?) {
        this.listener = listener
    }

    interface SelectListener {
        fun onSelect(coin: Int)
    }
}
