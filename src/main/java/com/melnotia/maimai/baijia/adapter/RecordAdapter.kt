/*
 * Binds one game record per row. It converts the record's time from seconds to a formatted clock
 * time and turns its result code into text with BaijiaUserBet.transferBet. It shows a colored win
 * or lose label, with the amount shown only on wins. It then fills a nested list with that
 * record's bets. The nested BetListAdapter is created once per row's RecyclerView and reused on
 * later binds of that row view.
 */
package com.melnotia.maimai.baijia.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.bj.R
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.net.model.bj.BaijiaRecord
import com.melnotia.maimai.net.model.bj.BaijiaUserBet
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.utils.DateUtils

class RecordAdapter : PTBaseAdapter<BaijiaRecord, BaseViewHolder>(R.layout.baijia_item_dialog_record) {
    override fun convert(holder: BaseViewHolder?, item: BaijiaRecord?) {
        super.convert(holder, item)
        val tvTime = holder?.getViewOrNull<TextView>(R.id.tv_item_record_time)
        val tvResult = holder?.getViewOrNull<TextView>(R.id.tv_item_record_result)
        val rvBetList = holder?.getViewOrNull<RecyclerView>(R.id.rcv_item_record_bet_list)
        val tvWinMsg = holder?.getViewOrNull<TextView>(R.id.tv_item_record_win_msg)
        val itlRecordWin = holder?.getViewOrNull<IconTextLayout>(R.id.itl_item_record_win)

        // gameTime is in seconds, and DateUtils needs milliseconds. For example, 1700 becomes
        // 1700000. A null item or time gives 0, which formats as the epoch.
        val gameTime = (item?.gameTime ?: 0).toLong() * 1000

        tvTime?.text = DateUtils.format(gameTime, DateUtils.FORMAT_TIME)
        tvResult?.text = BaijiaUserBet.transferBet(item?.result ?: 0)

        // Only win == true counts as a win, so a null item or flag takes the lose branch. That
        // branch hides the amount, so a recycled row never keeps the amount from an earlier win.
        if (item?.win == true) {
            tvWinMsg?.text = ResourceUtils.getString(R.string.common_win)
            tvWinMsg?.setTextColor(Color.parseColor("#FFD67D"))
            itlRecordWin?.apply {
                visibility = View.VISIBLE
                setText("${item?.amount}")

            }
        } else {
            tvWinMsg?.text = ResourceUtils.getString(R.string.common_lose)
            tvWinMsg?.setTextColor(Color.parseColor("#FF9696"))
            itlRecordWin?.visibility = View.GONE
        }

        // Reuse the bet list adapter already bound to this row, if any
        var bettingAdapter = rvBetList?.adapter as BetListAdapter?
        if (bettingAdapter == null) {
            // Runs only when this row's RecyclerView has no adapter yet. Later binds of the same
            // recycled view find this adapter and skip creating one.
            bettingAdapter = BetListAdapter().apply {
                bindToRecyclerView(rvBetList)
            }
        }
        // Replaces the nested list on every bind, so a reused row shows only the current record's
        // bets.
        bettingAdapter.setNewInstance(item?.betResultList)


    }

    /**
     * Renders one bet per nested row: its result code as text through transferBet, and its amount.
     */
    private inner class BetListAdapter : PTBaseAdapter<BaijiaUserBet, BaseViewHolder>(R.layout.baijia_item_dialog_record_betlist) {
        override fun convert(holder: BaseViewHolder?, item: BaijiaUserBet?) {
            super.convert(holder, item)
            val tvBet = holder?.getViewOrNull<TextView>(R.id.tv_item_record_bet_result)
            val itlBet = holder?.getViewOrNull<IconTextLayout>(R.id.itl_item_record_bet)
            tvBet?.text = BaijiaUserBet.transferBet(item?.result ?: 0)
            itlBet?.setText("${item?.amount}")
        }
    }
}
