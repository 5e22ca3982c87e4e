/*
 * Fills a record row from one BigWinnerRecord: its time in seconds as a formatted date, its entry,
 * a win or lose label and the sum of its rewards.
 */
package com.melnotia.maimai.bigwinner.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.bigwinner.R
import com.melnotia.maimai.bigwinner.bean.BigWinnerRecord
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.utils.DateUtils

/** A game of mine: when, its entry, won or not and the amount it paid. */
class RecordAdapter : PTBaseAdapter<BigWinnerRecord, BaseViewHolder>(R.layout.bigwin_item_record) {
    override fun convert(holder: BaseViewHolder?, item: BigWinnerRecord?) {
        super.convert(holder, item)
        // createTime is in seconds and is multiplied by 1000 for milliseconds; a missing value
        // formats as time zero.
        holder?.setText(R.id.tv_time, DateUtils.format((item?.createTime ?: 0).toLong() * 1000, DateUtils.FORMAT_TIME))
        holder?.setText(R.id.tv_consume, "${item?.consumeAmount}")
        holder?.setText(R.id.tv_result, ResourceUtils.getString(if (item?.win == true) R.string.common_win else R.string.common_lose))
        // Adds up the amounts of all rewards, so rewards of 5 and 20 show 25; no rewards or a null
        // list shows 0.
        holder?.setText(R.id.tv_amount, "${item?.rewards?.sumOf { it.amount } ?: 0}")
    }
}
