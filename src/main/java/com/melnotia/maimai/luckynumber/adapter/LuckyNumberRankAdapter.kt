/*
 * Binds the rank rows below the top three: place, nick, avatar and the amount won as a two-decimal
 * value.
 */
package com.melnotia.maimai.luckynumber.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.luckynumber.R
import com.melnotia.maimai.luckynumber.bean.ActivityRank
import com.melnotia.maimai.ui.glide.ImageLoader2
import java.math.BigDecimal
import java.math.RoundingMode

/** The rank list below the top three: place, picture, name and amount won. */
class LuckyNumberRankAdapter : PTBaseAdapter<ActivityRank, BaseViewHolder>(R.layout.luckynumber_item_rank) {
    override fun convert(holder: BaseViewHolder, item: ActivityRank) {
        // The place starts at 4: the first row after any headers (position 0) shows 4.
        holder.setText(R.id.tv_item_rank, (holder.adapterPosition - headerLayoutCount + 4).toString())
        holder.setText(R.id.tv_item_name, item.nick)
        // The amount is divided by 100 and truncated to two places, so 12345 shows 123.45 and 999
        // shows 9.99.
        holder.setText(R.id.tv_item_coin, BigDecimal.valueOf(item.amount.toDouble()).movePointLeft(2).setScale(2, RoundingMode.DOWN).toString())
        ImageLoader2.load(context, holder.getView<ImageView>(R.id.iv_item_avatar), item.avatar)
    }
}
