/*
 * A horizontal row of coin values from which the user picks one, built in code as a RecyclerView
 * inside this FrameLayout. setData replaces the values and clears the choice. A tap first asks the
 * listener's canSelect, then marks that position, redraws the row and reports the value. getSelect
 * returns the chosen value, or null when nothing is chosen.
 */
package com.melnotia.maimai.luckynumber.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.luckynumber.R

/** The row of bet coins: a tap on one that may be chosen selects it and reports its value. */
class CoinSelectLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface CoinSelectListener {
        fun canSelect(): Boolean
        fun onSelected(coinSelect: Int)
    }

    private val coins = mutableListOf<Int>()
    /**
     * -1 means no coin is chosen; any other value is an index into coins.
     */
    private var selected = -1
    private var listener: CoinSelectListener? = null
    private val recyclerView = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = CoinAdapter()
    }

    init {
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setData(list: List<Int>?) {
        coins.clear()
        list?.let { coins.addAll(it) }
        // A new list drops the old choice, since the old index may no longer match.
        selected = -1
        recyclerView.adapter?.notifyDataSetChanged()
    }

    fun getRecyclerView(): RecyclerView = recyclerView

    /**
     * Redraws the row and keeps the current selection.
     */
    fun refreshTicket() {
        recyclerView.adapter?.notifyDataSetChanged()
    }

    /**
     * getOrNull turns -1 or an out-of-range index into null.
     */
    fun getSelect(): Int? = coins.getOrNull(selected)

    fun resetState() {
        selected = -1
        recyclerView.adapter?.notifyDataSetChanged()
    }

    fun setOnSelectListener(listener: CoinSelectListener?) {
        this.listener = listener
    }

    private inner class CoinAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val item = TextView(parent.context).apply {
                id = R.id.tv_item_coin
                gravity = Gravity.CENTER
                setTextColor(Color.WHITE)
                minWidth = resources.getDimensionPixelSize(R.dimen.luckynumber_coin_size)
                minHeight = minWidth
            }
            return object : RecyclerView.ViewHolder(item) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = holder.itemView as TextView
            item.text = coins[position].toString()
            // The chosen coin is drawn orange and the rest purple.
            item.setBackgroundColor(if (position == selected) Color.parseColor("#F2A61C") else Color.parseColor("#5A3D8C"))
            item.setOnClickListener {
                // Only an explicit false blocks the tap; with no listener, the tap goes through.
                if (listener?.canSelect() == false) return@setOnClickListener
                // The position is read when tapped, since the bound position can shift after the
                // list changes.
                selected = holder.adapterPosition
                // Redraws the whole row so the previous choice loses its highlight.
                notifyDataSetChanged()
                listener?.onSelected(coins[selected])
            }
        }

        override fun getItemCount(): Int = coins.size
    }
}
