/*
 * Binds one rank entry to its row: the place number and name as text, the picture through
 * ImageLoader2 and the amount formatted by AmountFormatter.
 */
package com.melnotia.maimai.bigwinner.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.bigwinner.R
import com.melnotia.maimai.bigwinner.bean.BigWinnerRank
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.utils.AmountFormatter

/** A rank row: place, picture, name and the amount won. */
class RankAdapter : PTBaseAdapter<BigWinnerRank, BaseViewHolder>(R.layout.bigwin_item_rank) {
    override fun convert(holder: BaseViewHolder?, item: BigWinnerRank?) {
        super.convert(holder, item)
        // A null item or rank shows as the text null, since the template prints the value as it
        // is.
        holder?.setText(R.id.tv_rank, "${item?.rank}")
        holder?.setText(R.id.tv_nickname, item?.nickname)
        ImageLoader2.load(context, holder?.getViewOrNull<ImageView>(R.id.iv_avatar), item?.avatar)
        // A missing amount is formatted as zero; getViewOrNull leaves rows without the amount view
        // untouched.
        holder?.getViewOrNull<IconTextLayout>(R.id.itl_amount)?.setText(AmountFormatter.format(item?.amount ?: 0L))
    }
}
