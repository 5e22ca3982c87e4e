/*
 * Binds each VoteUser into an item_vote_rank row: its 1-based place in the list, nickname, vote
 * count and avatar.
 */
package com.melnotia.maimai.vote.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.vote.R
import com.melnotia.maimai.vote.bean.VoteUser

/** The candidates of the running vote by their votes; a tap votes for one. */
class VoteRankAdapter : PTBaseAdapter<VoteUser, BaseViewHolder>(R.layout.item_vote_rank) {

    override fun convert(holder: BaseViewHolder, item: VoteUser) {
        // The rank comes from the item's place in the data, not from num, so it matches the vote
        // order only if the data is sorted; the first item shows 1.
        holder.setText(R.id.tv_vote_rank_index, (getItemPosition(item) + 1).toString())
        holder.setText(R.id.tv_vote_rank_name, item.nick ?: "")
        holder.setText(R.id.tv_vote_rank_num, item.num.toString())
        ImageLoader2.load(context, holder.getView<ImageView>(R.id.iv_vote_rank_avatar), item.avatar, R.drawable.ic_mine_avatar)
    }
}
