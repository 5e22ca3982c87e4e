/*
 * Binds round-history rows, one per CarRecord, with a nested list of that round's bets. The outer
 * bind sets time, round, winning car name and win or lose message. The inner BetListAdapter shows
 * each UserBet's amount and car name. Both levels look up car names by id through the CarDataHub
 * singleton. The nested adapter is created once for each RecyclerView, and later binds of a
 * recycled row only replace its data.
 */
package com.melnotia.maimai.car.adapter

import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.car.CarDataHub
import com.melnotia.maimai.car.R
import com.melnotia.maimai.car.bean.CarRecord
import com.melnotia.maimai.car.bean.UserBet
import com.melnotia.maimai.common.AppGlobals.ResourceUtils as DisplayUtils
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.utils.DateUtils as TimeFormatter

class CarRecordAdapter : PTBaseAdapter<Any, BaseViewHolder>(R.layout.car_item_dialog_record) {
    override fun convert(helper: BaseViewHolder?, item: Any?) {
        bindRecord(helper, item as CarRecord?)
    }

    protected fun bindRecord(helper: BaseViewHolder?, item: CarRecord?) {
        super.convert(helper, item)
        val tvTime = helper?.getView<TextView>(R.id.tv_item_record_time)
        val tvRound = helper?.getView<TextView>(R.id.tv_item_record_round)
        val tvResult = helper?.getView<TextView>(R.id.tv_item_record_result)
        val rcvBetList = helper?.getView<RecyclerView>(R.id.rcv_item_record_bet_list)
        val tvWinMsg = helper?.getView<TextView>(R.id.tv_item_record_win_msg)
        val itlWin = helper?.getView<IconTextLayout>(R.id.itl_item_record_win)

        // If the result id matches no car, the name becomes null and the result text is cleared.
        val car = CarDataHub.getInstance().findCar(item?.result)
        tvResult?.text = car?.carConfig()?.name
        // The record time is in seconds and is widened to Long before the multiplication. For
        // example, 90 becomes 90000 ms. Multiplying as Int would overflow for values above about
        // 2.1 million seconds.
        val gameTime = (item?.gameTime ?: 0).toLong() * 1000
        tvTime?.text = TimeFormatter.format(gameTime, TimeFormatter.DATE_PATTERN)
        // A null round is shown as the text "null", because toString is called on a nullable
        // value.
        tvRound?.text = item?.round.toString()
        // A null win flag is treated as a loss, which hides the payout.
        if (item?.win == true) {
            tvWinMsg?.text = DisplayUtils.getString(R.string.dice_win)
            tvWinMsg?.setTextColor(Color.parseColor("#FAF473"))
            itlWin?.visibility = View.VISIBLE
            // The payout is shown as the raw amount, with no formatting.
            itlWin?.setText(item?.amount.toString())
        } else {
            tvWinMsg?.text = DisplayUtils.getString(R.string.dice_wrong_bet)
            tvWinMsg?.setTextColor(Color.parseColor("#9E9E9E"))
            itlWin?.visibility = View.GONE
        }

        // A recycled row already holds the BetListAdapter from an earlier bind, so it is reused
        // instead of attached again.
        var adapter = rcvBetList?.adapter as BetListAdapter?
        if (adapter == null) {
            adapter = BetListAdapter()
            adapter.bindToRecyclerView(rcvBetList)
        }
        // toMutableList makes a copy, so the nested adapter never shares the record's own bet
        // list.
        adapter.setNewData(item?.userBetList?.toMutableList<Any>())
    }

    private inner class BetListAdapter : PTBaseAdapter<Any, BaseViewHolder>(R.layout.car_item_dialog_record_betlist) {
        override fun convert(helper: BaseViewHolder?, item: Any?) {
            bindBet(helper, item as UserBet?)
        }

        protected fun bindBet(helper: BaseViewHolder?, item: UserBet?) {
            super.convert(helper, item)
            val tvResult = helper?.getView<TextView>(R.id.tv_item_record_bet_result)
            val itlBet = helper?.getView<IconTextLayout>(R.id.itl_item_record_bet)
            itlBet?.setText(item?.amount.toString())
            val car = CarDataHub.getInstance().findCar(item?.car)
            tvResult?.text = car?.carConfig()?.name
        }
    }
}
