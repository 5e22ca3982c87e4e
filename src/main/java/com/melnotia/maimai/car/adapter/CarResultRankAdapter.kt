/*
 * Shows the finishing order of a round's cars in two layouts. A car whose last track entry has
 * rank 1 gets the winner layout; every other car gets the plain layout. RankTypeDelegate and
 * bindCar both use this same last-entry test, so each row's layout and binder match. If the two
 * tests ever diverged, a binder would look up view ids missing from the inflated layout. In both
 * layouts the car-number badge gets a different gradient when the user bet on that car in
 * CarDataHub's current race.
 */
package com.melnotia.maimai.car.adapter

import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.car.CarDataHub
import com.melnotia.maimai.car.R
import com.melnotia.maimai.car.bean.RoundCar
import com.melnotia.maimai.common.AppGlobals.ListUtils as CollectionUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils as DisplayUtils
import com.melnotia.maimai.ui.widget.powerful.PowerTextView

/**
 * No single layout is passed, because the delegate registered below supplies a layout for each
 * item type.
 */
class CarResultRankAdapter : PTBaseAdapter<Any, BaseViewHolder>(null) {

    init {
        val delegate = RankTypeDelegate()
        delegate.registerItemType(1, R.layout.car_item_result_rank_1)
        delegate.registerItemType(2, R.layout.car_item_result_rank)
        multiTypeDelegate = delegate
    }

    override fun convert(helper: BaseViewHolder?, item: Any?) {
        bindCar(helper, item as RoundCar?)
    }

    protected fun bindCar(helper: BaseViewHolder?, item: RoundCar?) {
        super.convert(helper, item)

        val carTracks = item?.carTracks()
        // The last element of carTracks holds the final rank. A null bottomTrack or any rank other
        // than 1 goes to bindOtherRank.
        val bottomTrack = CollectionUtils.getItem(carTracks, (carTracks?.size ?: 0) - 1)
        if (bottomTrack?.rank == 1) {
            bindTopRank(helper, item)
        } else {
            bindOtherRank(helper, item)
        }
    }

    private fun bindTopRank(helper: BaseViewHolder?, item: RoundCar?) {
        val tvName = helper?.getView<TextView>(R.id.tv_item_name)
        val tvCarNo = helper?.getView<PowerTextView>(R.id.tv_item_carno)
        tvCarNo?.text = item?.car.toString()

        tvName?.text = item?.carConfig()?.name
        if (isUserBet(item)) {
            tvCarNo?.setBgGradientColor(
                intArrayOf(Color.parseColor("#FFD54F"), Color.parseColor("#FF9800")))
        } else {
            tvCarNo?.setBgGradientColor(
                intArrayOf(Color.parseColor("#7E57C2"), Color.parseColor("#5E35B1")))
        }
    }

    /**
     * Scans the current race's bets linearly and returns true on the first bet with the same car.
     * It returns false when there is no race, no bet list, or a null item.
     */
    private fun isUserBet(item: RoundCar?): Boolean {
        val currentRace = CarDataHub.getInstance().currentRace()
        if (currentRace != null) {
            val userBetList = currentRace.userBetList
            if (userBetList != null) {
                for (userBet in userBetList) {
                    if (item == null) continue
                    if (item.car == userBet.car) {
                        return true
                    }
                }
            }
        }

        return false
    }

    private fun bindOtherRank(helper: BaseViewHolder?, item: RoundCar?) {
        val carTracks = item?.carTracks()
        val bottomTrack = CollectionUtils.getItem(carTracks, (carTracks?.size ?: 0) - 1)
        val txtRank = helper?.getView<TextView>(R.id.tv_item_rank)
        val tvCarNo = helper?.getView<PowerTextView>(R.id.tv_item_carno)
        val tvName = helper?.getView<TextView>(R.id.tv_item_name)
        // Margin example: position 1 gives 108dp, position 2 gives 98dp and position 3 gives 88dp.
        // Position 0 would give 118dp.
        val pos = helper?.adapterPosition ?: 0

        // Each lower row is shifted left a little more than the one above it
        val layoutParams = txtRank?.layoutParams as LinearLayout.LayoutParams?
        layoutParams?.marginStart = DisplayUtils.dp(108f) - (pos - 1) * DisplayUtils.dp(10f)
        // The params are assigned back so the new margin takes effect; changing the object alone
        // does not start a new layout pass.
        txtRank?.layoutParams = layoutParams
        // The rank comes from the last track entry. If that entry is missing, the text shows
        // "null".
        txtRank?.text = bottomTrack?.rank.toString()
        tvCarNo?.text = item?.car.toString()
        // Unlike bindTopRank, calling toString here turns a missing name into the text "null"
        // instead of clearing it.
        tvName?.text = item?.carConfig()?.name.toString()
        if (isUserBet(item)) {
            tvCarNo?.setBgGradientColor(
                intArrayOf(Color.parseColor("#FFD54F"), Color.parseColor("#FF9800")))
        } else {
            tvCarNo?.setBgGradientColor(
                intArrayOf(Color.parseColor("#7E57C2"), Color.parseColor("#5E35B1")))
        }
    }

    class RankTypeDelegate internal constructor() : MultiTypeDelegate<Any>() {

        protected fun itemTypeFor(item: RoundCar?): Int {
            val carTracks = item?.carTracks()
            val bottomTrack = CollectionUtils.getItem(carTracks, (carTracks?.size ?: 0) - 1)

            if (bottomTrack?.rank == 1) {
                return 1
            }

            return 2
        }

        /**
         * Called for each item to choose the registered layout, 1 for the winner and 2 for the
         * others.
         */
        override fun getItemType(data: Any?): Int {
            return itemTypeFor(data as RoundCar?)
        }
    }
}
