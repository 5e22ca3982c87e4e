/*
 * Binds one row per round of the user's history: the range bet on, the rolled number, the stake
 * and a win-or-lose line.
 */
package com.melnotia.maimai.luckynumber.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.luckynumber.R
import com.melnotia.maimai.luckynumber.bean.LuckyNumberRecord

/** My rounds: the range bet on, the number rolled, the stake and what it won. */
class LuckyNumberRecordAdapter : PTBaseAdapter<LuckyNumberRecord, BaseViewHolder>(R.layout.luckynumber_item_record) {
    override fun convert(holder: BaseViewHolder, item: LuckyNumberRecord) {
        holder.setText(R.id.tv_item_record_range, item.range)
        holder.setText(R.id.tv_item_record_number, item.number.toString())
        holder.setText(R.id.tv_item_record_amount, item.amount.toString())
        // A win appends the bonus to the localized "you win" text; a loss shows only the "you
        // lose" text, with no amount.
        holder.setText(R.id.tv_item_record_result, if (item.win) context.getString(R.string.you_win) + " " + item.bonus else context.getString(R.string.you_lose))
    }
}
