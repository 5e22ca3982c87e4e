/*
 * Wraps a RecyclerView holding a four-column grid of a VegetableAdapter. setData stamps each food
 * with the sum of the given bet amounts on it, puts the foods whose sum is positive into the
 * adapter's selectList, then hands the foods to the adapter. Taps reach the listener's onSelect
 * only while its isSelectable returns true. refreshVegetable and showResult only forward to the
 * adapter.
 */
package com.melnotia.maimai.vegetable.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.vegetable.adapter.VegetableAdapter
import com.melnotia.maimai.vegetable.bean.Vegetable
import com.melnotia.maimai.vegetable.bean.VegetableBet

/** The grid of foods to bet on; a food with the user's bets of this round shows their sum. */
class VegetableSelectLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val selectRecyclerView: RecyclerView = RecyclerView(context)
    val selectAdapter: VegetableAdapter = VegetableAdapter()
    private var listener: SelectListener? = null

    init {
        selectRecyclerView.layoutManager = VegetableLayoutManager(context)
        selectRecyclerView.adapter = selectAdapter
        addView(selectRecyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // With no listener set, isSelectable gives null, not true, so taps are ignored.
        selectAdapter.setOnItemClickListener { _, _, position ->
            val item = selectAdapter.data[position] as Vegetable
            if (listener?.isSelectable() == true) listener?.onSelect(item)
        }
    }

    fun setData(foods: List<Vegetable>?, bets: List<VegetableBet>?) {
        // Cleared before the loop so foods marked by an earlier call drop out.
        selectAdapter.selectList.clear()
        foods?.forEach { food ->
            food.selectCoin = (bets?.filter { it.foodId == food.foodId }?.sumOf { it.amount } ?: 0L).toInt()
            if (food.selectCoin > 0) selectAdapter.selectList.add(food)
        }
        // A copy of the list is passed, so later changes to the caller's list do not reach the
        // adapter; the food objects themselves are shared.
        selectAdapter.setNewInstance(foods?.toMutableList())
    }

    fun refreshVegetable(vegetable: Vegetable) = selectAdapter.addSelect(vegetable)

    fun showResult() = selectAdapter.notifyDataSetChanged()

    fun setOnSelectListener(listener: SelectListener?) {
        this.listener = listener
    }

    interface SelectListener {
        fun isSelectable(): Boolean
        fun onSelect(vegetable: Vegetable)
    }
}
