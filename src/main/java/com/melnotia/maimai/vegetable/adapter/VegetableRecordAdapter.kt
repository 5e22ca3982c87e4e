/*
 * Binds draw-record rows in a list, each showing the drawn item's name, the draw time, the round,
 * a win or lost-bet message and a nested list of that round's bets. Both the outer rows and the
 * nested bet rows turn food ids into names through VegetableManager. Each row keeps its nested
 * adapter on its inner RecyclerView and reuses it, so later binds only swap in the new bet list.
 */
package com.melnotia.maimai.vegetable.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.utils.DateUtils
import com.melnotia.maimai.vegetable.R
import com.melnotia.maimai.vegetable.VegetableManager
import com.melnotia.maimai.vegetable.bean.Vegetable
import com.melnotia.maimai.vegetable.bean.VegetableBet
import com.melnotia.maimai.vegetable.bean.VegetableRecord

/**
 * 开奖纪录的adapter
 */
class VegetableRecordAdapter : PTBaseAdapter<VegetableRecord, BaseViewHolder>(R.layout.vegetable_item_dialog_record) {

    override fun convert(holder: BaseViewHolder?, record: VegetableRecord?) {
        super.convert(holder, record)
        val tvRecordTime: TextView? = holder?.getViewOrNull(R.id.tv_item_record_time)
        val tvRecordRound: TextView? = holder?.getViewOrNull(R.id.tv_item_record_round)
        val tvRecordResult: TextView? = holder?.getViewOrNull(R.id.tv_item_record_result)
        val rcvBetList: RecyclerView? = holder?.getViewOrNull(R.id.rcv_item_record_bet_list)
        val tvRecordWinMsg: TextView? = holder?.getViewOrNull(R.id.tv_item_record_win_msg)
        val itlWin: com.melnotia.maimai.ui.widget.IconTextLayout? = holder?.getViewOrNull(R.id.itl_item_record_win)
        val vegetable: Vegetable? = VegetableManager.instance.findVegetableById(record?.foodId)
        tvRecordResult?.text = vegetable?.name
        // gameTime holds seconds and is scaled to milliseconds for DateUtils, so 1700 becomes
        // 1700000; a missing record or time gives 0.
        val gameTime: Int? = record?.gameTime ?: 0
        val gamemillTime: Long = (gameTime?.toLong() ?: 0) * 1000
        tvRecordTime?.text = DateUtils.formatTime(gamemillTime, DateUtils.DEFAULT_FORMAT)
        tvRecordRound?.text = "" + record?.round
        // Comparing with true sends a null record or a null win flag down the lost-bet branch.
        if (record?.win == true){
            tvRecordWinMsg?.text = ResourceUtils.getString(R.string.dice_win)
            tvRecordWinMsg?.setTextColor(Color.parseColor("#62788C"))
            itlWin?.visibility = View.VISIBLE
            itlWin?.setText("" + record.amount)
        }else{
            tvRecordWinMsg?.text = ResourceUtils.getString(R.string.dice_wrong_bet)
            tvRecordWinMsg?.setTextColor(Color.parseColor("#D46A6A"))
            // Rows are recycled, so the amount view must be hidden here or a row that last showed
            // a win would keep showing its amount.
            itlWin?.visibility = View.GONE
        }
        // Reusing the adapter already on the inner list avoids building and binding a new one each
        // time this row view is recycled.
        var betListAdapter: BetListAdapter? = rcvBetList?.adapter as BetListAdapter?
        if (betListAdapter == null) {
            betListAdapter = BetListAdapter()
            betListAdapter.bindToRecyclerView(rcvBetList)
        }
        betListAdapter.setNewInstance(record?.foodList)
    }

    /**
     * Binds one bet per row, showing its amount and the item name looked up from its food id.
     */
    private inner class BetListAdapter : PTBaseAdapter<VegetableBet, BaseViewHolder>(R.layout.vegetable_item_dialog_record_betlist) {
        override fun convert(holder: BaseViewHolder?, bet: VegetableBet?) {
            super.convert(holder, bet)
            val tvBetResult: TextView? = holder?.getViewOrNull(R.id.tv_item_record_bet_result)
            val itlBet: com.melnotia.maimai.ui.widget.IconTextLayout? = holder?.getViewOrNull(R.id.itl_item_record_bet)

            itlBet?.setText("" + bet?.amount)

            val vegetable: Vegetable? = VegetableManager.instance.findVegetableById(bet?.foodId)
            tvBetResult?.text = vegetable?.name
        }

    }

}
