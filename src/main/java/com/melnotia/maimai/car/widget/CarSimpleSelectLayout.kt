/*
 * Hosts a four-column grid of RoundCar items, built in code and backed by CarSimpleAdapter. The
 * list and adapter are public fields. applyBets marks cars that have bets and then replaces the
 * list data. updateCar passes single cars to the adapter's addCar. Item clicks are forwarded as
 * RoundCar to the listener registered through setOnSelectListener.
 */
package com.melnotia.maimai.car.widget

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.util.AttributeSet
import android.widget.FrameLayout
import com.melnotia.maimai.car.adapter.CarSimpleAdapter
import com.melnotia.maimai.car.bean.RoundCar
import com.melnotia.maimai.car.bean.UserBet
import com.melnotia.maimai.common.AppGlobals.ListUtils as CollectionUtils
class CarSimpleSelectLayout : FrameLayout {

    var selectRecyclerView: RecyclerView? = null
    var selectAdapter: CarSimpleAdapter? = null

    private var gridLayoutManager: GridLayoutManager? = null
    private var selectListener: OnSelectListener? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        selectRecyclerView = RecyclerView(context)
        gridLayoutManager = GridLayoutManager(context, 4)
        selectRecyclerView?.layoutManager = gridLayoutManager
        addView(selectRecyclerView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))

        selectAdapter = CarSimpleAdapter()
        selectAdapter?.bindToRecyclerView(selectRecyclerView)
        // A null item at the clicked position is skipped, so the listener only ever receives a
        // non-null car.
        selectAdapter?.setOnItemClickListener { _, _, position ->
            (selectAdapter?.getItem(position) as RoundCar?)?.let {
                selectListener?.onSelect(it)
            }
        }
    }

    // Marks each car that already has a bet with the bet amount before showing the list
    fun applyBets(list: List<RoundCar>?, uberBetInfos: List<UserBet>?) {

        // For each bet, only the first car whose car field matches gets the bet's amount (via
        // toInt) as selectCoin and is passed to addCar. With bets on cars 3 and 5 and a list of
        // cars 1 to 8, only cars 3 and 5 are marked. Two bets on the same car both hit it, and the
        // later amount wins.
        if (!CollectionUtils.isEmpty(list) && uberBetInfos != null) {
            uberBetInfos.forEach { bet ->
                for (car in list!!) {
                    if (car.car == bet.car) {
                        car.selectCoin = bet.amount.toInt()
                        selectAdapter?.addCar(car)
                        break
                    }
                }
            }
        }

        // Marks are applied before the data is set, so the first bind already shows them. A null
        // list passes null to setNewData.
        selectAdapter?.setNewData(list?.toMutableList<Any>())
    }

    fun updateCar(roundCar: RoundCar?) {
        // A null car is passed on to addCar unchanged.
        selectAdapter?.addCar(roundCar)
    }

    fun setOnSelectListener(listener: OnSelectListener?) {
        selectListener = listener
    }

    interface OnSelectListener {
        fun onSelect(roundCar: RoundCar)
    }
}
