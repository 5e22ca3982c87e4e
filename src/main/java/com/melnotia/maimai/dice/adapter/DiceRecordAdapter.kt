/*
 * Fills one row of the dice record list with the game time, the round, the result text, a win or
 * lose message, and a nested list of the user's bets. The nested list is drawn by an inner adapter
 * attached to the row's own RecyclerView. That adapter is created the first time a row view is
 * bound and reused after that. Rebinding a recycled row only swaps in the new bet list.
 */
package com.melnotia.maimai.dice.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.dice.R
import com.melnotia.maimai.dice.bean.BetDiceConfig
import com.melnotia.maimai.dice.bean.DiceRecord
import com.melnotia.maimai.dice.bean.UserBetDice
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.utils.DateUtils

class DiceRecordAdapter : PTBaseAdapter<DiceRecord, BaseViewHolder>(R.layout.dice_item_dialog_record) {
    override fun convert(helper: BaseViewHolder?, item: DiceRecord?) {
        super.convert(helper, item)
        var tvTime: TextView? = null
        var tvRound: TextView? = null
        var tvResult: TextView? = null
        var rcvBetList: RecyclerView? = null
        var tvWinMsg: TextView? = null
        var itlWin: IconTextLayout? = null
        tvTime = helper?.getViewOrNull(R.id.tv_item_record_time)
        tvRound = helper?.getViewOrNull(R.id.tv_item_record_round)
        tvResult = helper?.getViewOrNull(R.id.tv_item_record_result)
        rcvBetList = helper?.getViewOrNull(R.id.rcv_item_record_bet_list)
        tvWinMsg = helper?.getViewOrNull(R.id.tv_item_record_win_msg)
        itlWin = helper?.getViewOrNull(R.id.itl_item_record_win)
        // gameTime is in seconds
        val time = (item?.gameTime ?: 0) * 1000L
        tvTime?.text = DateUtils.formatTime(time, DateUtils.DEFAULT_FORMAT)
        tvRound?.text = "${item?.round}"
        tvResult?.text = BetDiceConfig.transferBet(item?.resultDetail)
        // A null record or a null win flag falls into the losing branch.
        if (item?.win == true) {
            tvWinMsg?.text = ResourceUtils.getString(R.string.dice_win)
            tvWinMsg?.setTextColor(Color.parseColor("#FFD67D"))
            itlWin?.visibility = View.VISIBLE
            itlWin?.setText("${item?.amount}")
        } else {
            tvWinMsg?.text = ResourceUtils.getString(R.string.dice_wrong_bet)
            tvWinMsg?.setTextColor(Color.parseColor("#FF9696"))
            // GONE, not just empty text, so a recycled row that showed a win does not keep the old
            // amount on screen.
            itlWin?.visibility = View.GONE
        }
        // The nullable cast gives null while the row's RecyclerView has no adapter yet.
        var adapter = rcvBetList?.adapter as BetListAdapter?
        if (adapter == null) {
            adapter = BetListAdapter()
            adapter.bindToRecyclerView(rcvBetList)
        }
        // The whole bet list is replaced on every bind. No items are merged or diffed.
        adapter.setNewInstance(item?.userBetList)

    }

    /**
     * Inner, so it can reach the outer adapter's members. It binds one bet line with the bet
     * result text and the amount.
     */
    private inner class BetListAdapter :
            PTBaseAdapter<UserBetDice, BaseViewHolder>(R.layout.dice_item_dialog_record_betlist) {
        override fun convert(helper: BaseViewHolder?, item: UserBetDice?) {
            super.convert(helper, item)
            var tvResult: TextView? = null
            var itlBet: IconTextLayout? = null
            tvResult = helper?.getViewOrNull(R.id.tv_item_record_bet_result)
            itlBet = helper?.getViewOrNull(R.id.itl_item_record_bet)
            // Unlike the outer row's result, a null bet result is turned into 0 before conversion.
            tvResult?.text = BetDiceConfig.transferBet(item?.betResult ?: 0)
            itlBet?.setText("${item?.amount}")
        }

    }

}
