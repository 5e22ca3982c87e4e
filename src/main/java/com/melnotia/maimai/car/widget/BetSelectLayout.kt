/*
 * Shows a user's bets as a four-column grid of tiles and marks the tile whose car matches the car
 * selected in the current race. Each constructor adds a RecyclerView as the only child and binds a
 * private adapter to it. setData sorts the bets by car and hands a copy to the adapter.
 * setSelectedIndex stores a position in the current race's round-car list and rebinds every tile,
 * and each tile picks its colour and background at bind time from that position and the race info
 * held by CarDataHub.
 */
package com.melnotia.maimai.car.widget

import android.content.Context
import android.graphics.Color
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.car.CarDataHub
import com.melnotia.maimai.car.R
import com.melnotia.maimai.car.bean.UserBet
import com.melnotia.maimai.common.AppGlobals.ListUtils as CollectionUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils as DisplayUtils
import com.melnotia.maimai.ui.widget.IconTextLayout
import java.util.Collections
import java.util.Comparator

/**
 * Des:下注选择view
 */
class BetSelectLayout : FrameLayout {
    // 下注选择适配器
    private var adapter: BetSelectAdapter?=null

    /**
     * Adds a full-width, wrap-height RecyclerView with a four-column grid and binds a new adapter
     * to it, so adapter is non-null once construction ends; the other two constructors repeat the
     * same steps.
     */
    constructor(context: Context) : super(context) {
        with(RecyclerView(context)) {
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            this@BetSelectLayout.addView(this, layoutParams)
            //设置每行显示4个
            layoutManager = GridLayoutManager(context, 4)
            this@BetSelectLayout.adapter = BetSelectAdapter()
            this@BetSelectLayout.adapter?.bindToRecyclerView(this)
        }
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        with(RecyclerView(context)) {
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            this@BetSelectLayout.addView(this, layoutParams)
            layoutManager = GridLayoutManager(context, 4)
            this@BetSelectLayout.adapter = BetSelectAdapter()
            this@BetSelectLayout.adapter?.bindToRecyclerView(this)
        }
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleRes: Int) : super(context, attributeSet, defStyleRes) {
        with(RecyclerView(context)) {
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            this@BetSelectLayout.addView(this, layoutParams)
            layoutManager = GridLayoutManager(context, 4)
            this@BetSelectLayout.adapter = BetSelectAdapter()
            this@BetSelectLayout.adapter?.bindToRecyclerView(this)
        }
    }

    /**
     * Sorts the given list in place by ascending car, so the caller's own list is reordered, then
     * passes a mutable copy to the adapter; a null list skips the sort and null is passed on.
     */
    fun setData(data: List<UserBet>?) {
        data?.let {
            Collections.sort(it, BetCarComparator())
        }
        adapter?.setNewData(data?.toMutableList<Any>())
    }

    /**
     * The index is a position in the current race's round-car list, not in the bet list, because
     * the adapter matches tiles by car rather than by position.
     */
    fun setSelectedIndex(index: Int) {
        adapter?.setSelectedIndex(index)
    }

    /**
     * 汽车下注比较器
     */
    class BetCarComparator : Comparator<UserBet> {
        override fun compare(o1: UserBet?, o2: UserBet?): Int {
            return compareByCar(o1, o2)
        }

        /**
         * 按席位比较
         * @param first 下注1
         * @param second 下注2
         */
        fun compareByCar(first: UserBet?, second: UserBet?): Int {
            // Orders bets by ascending car, counting a null bet or null car as 0. For example, car
            // 3 against car 1 gives 1, so car 1 comes first; the same car gives 0.
            return (first?.car ?: 0).compareTo(second?.car ?: 0)
        }
    }

    /**
     * 下注选择适配器
     */
    private inner class BetSelectAdapter : PTBaseAdapter<Any, BaseViewHolder>(R.layout.car_item_bet_select) {
        /**
         * Position in the current race's round-car list whose car is drawn as selected; it starts
         * at 0, so the first round car is highlighted until this is set.
         */
        private var selectedIndex = 0

        override fun convert(holder: BaseViewHolder?, bean: Any?) {
            // Items are stored as Any, so each one is cast back to UserBet? before binding.
            bindItem(holder, bean as UserBet?)
        }

        fun getSelectedIndex(): Int {
            return selectedIndex
        }

        fun setSelectedIndex(index: Int) {
            this.selectedIndex = index
            // Every tile is rebound because which tile is highlighted depends on this index, not
            // on the item data.
            notifyDataSetChanged()
        }

        protected fun bindItem(holder: BaseViewHolder?, bean: UserBet?) {
            super.convert(holder, bean)
            val itemLayout = holder?.getView<IconTextLayout>(R.id.itl_car_item_bet)
            itemLayout?.setText(bean?.amount.toString())
            val currentRaceInfo = CarDataHub.getInstance().currentRaceInfo()
            // Example: with round cars 2, 5, 7 and selectedIndex 1, selectRc is car 5, so the bet
            // on car 5 gets yellow text and the ic_car_bet_p_5 background, while the others get
            // white text and their ic_car_bet_n_ backgrounds.
            val selectRc = CollectionUtils.get(currentRaceInfo?.roundCarList, selectedIndex)
            if (selectRc?.car == bean?.car) {
                itemLayout?.setTextColor(Color.parseColor("#FAF473"))
                // The background drawable is looked up by name, with the bet's car number appended
                // to the prefix.
                holder?.itemView?.setBackgroundResource(DisplayUtils.getDrawableResId("ic_car_bet_p_" + bean?.car))
            } else {
                itemLayout?.setTextColor(Color.parseColor("#ffffff"))
                holder?.itemView?.setBackgroundResource(DisplayUtils.getDrawableResId("ic_car_bet_n_" + bean?.car))
            }
        }
    }
}
