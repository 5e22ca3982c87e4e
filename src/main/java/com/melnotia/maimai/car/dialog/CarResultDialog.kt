/*
 * Fills the result dialog from the round info that CarDataHub holds when the dialog opens; with no
 * info or no result the dialog stays unfilled. The message shows not-joined, a win with its
 * amount, or a miss. Two lists show the cars in finishing order and the round's top winners.
 */
package com.melnotia.maimai.car.dialog

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.car.CarDataHub
import com.melnotia.maimai.car.R
import com.melnotia.maimai.car.adapter.CarResultRankAdapter
import com.melnotia.maimai.car.adapter.CarResultTopAdapter
import com.melnotia.maimai.common.AppGlobals.ResourceUtils

/**
 * A round's result: the cars in their finishing order (the winner on top, the user's cars marked),
 * what the user won, and the round's top winners.
 */
class CarResultDialog : BaseDialog() {
    companion object {
        const val TAG = "CarResultDialog"

        fun show(fragmentManager: FragmentManager?) {
            CarResultDialog().showAllowingStateLoss(fragmentManager, TAG)
        }
    }

    override fun getLayoutId(): Int = R.layout.car_dialog_result

    override fun getWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    override fun canceledOnTouchOutside(): Boolean = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val info = CarDataHub.getInstance().currentRaceInfo() ?: return
        val result = info.result ?: return
        findViewById<TextView>(R.id.tv_car_result_title)?.text = ResourceUtils.getString(R.string.car_result_title, info.round.toString())
        // The checks run in order: a user who didn't join sees that text whatever the amount, and
        // a user who joined with an amount of 0 counts as a miss.
        findViewById<TextView>(R.id.tv_car_result_msg)?.text = when {
            !result.join -> ResourceUtils.getString(R.string.dice_not_bet_round)
            result.amount > 0 -> ResourceUtils.getString(R.string.car_result_win, result.amount.toString())
            else -> ResourceUtils.getString(R.string.dice_sorry_miss)
        }
        // Each car is ranked by the rank of its last track point, and a car with no track sorts
        // last. Ranks 2, 1 and none come out as 1, 2, none.
        val cars = info.roundCarList.orEmpty().sortedBy { it.carTracks()?.lastOrNull()?.rank ?: Int.MAX_VALUE }
        CarResultRankAdapter().apply {
            bindToRecyclerViewWithLinearLayoutManager(findViewById(R.id.rcv_car_result_rank))
            setNewInstance(cars.toMutableList<Any>())
        }
        val top = findViewById<RecyclerView>(R.id.rcv_car_result_top)
        top.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        CarResultTopAdapter().apply {
            bindToRecyclerView(top)
            setNewInstance(result.rankList.orEmpty().toMutableList<Any>())
        }
    }
}
