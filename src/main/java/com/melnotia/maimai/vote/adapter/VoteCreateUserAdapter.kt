/*
 * Binds each VoteUser's nickname and avatar into an item_vote_user row, and exposes the uids of
 * the current rows as userIds.
 */
package com.melnotia.maimai.vote.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.vote.R
import com.melnotia.maimai.vote.bean.VoteUser

/** The competitors of a vote being created, each with its delete button. */
class VoteCreateUserAdapter : PTBaseAdapter<VoteUser, BaseViewHolder>(R.layout.item_vote_user) {

    /**
     * Computed on each read from the adapter's data, so it follows adds and removals, in row
     * order.
     */
    val userIds: List<Long>
        get() = data.map { it.uid }

    override fun convert(holder: BaseViewHolder, item: VoteUser) {
        // A null nick shows as empty text; ic_mine_avatar is passed as the default avatar image.
        holder.setText(R.id.tv_vote_user_name, item.nick ?: "")
        ImageLoader2.load(context, holder.getView<ImageView>(R.id.iv_vote_user_avatar), item.avatar, R.drawable.ic_mine_avatar)
    }
}
