/*
 * Binds each UserGift's gift name and image into an item_vote_gift row.
 */
package com.melnotia.maimai.vote.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.net.model.UserGift
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.vote.R

/** One page of the gifts a vote may use. */
class VoteGiftAdapter : PTBaseAdapter<UserGift, BaseViewHolder>(R.layout.item_vote_gift) {

    override fun convert(holder: BaseViewHolder, item: UserGift) {
        // A missing gift or a missing name shows an empty name; a missing gift passes a null url,
        // with ic_gift_default as the default image.
        holder.setText(R.id.tv_vote_gift_name, item.gift?.giftName ?: "")
        ImageLoader2.load(context, holder.getView<ImageView>(R.id.iv_vote_gift_item), item.gift?.gUrl, R.drawable.ic_gift_default)
    }
}
