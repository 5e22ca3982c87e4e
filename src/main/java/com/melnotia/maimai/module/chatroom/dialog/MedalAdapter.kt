/*
 * Binds a list of image address strings to rows of the item_dialog_userinfo_medal layout, one
 * picture per string.
 */
package com.melnotia.maimai.module.chatroom.dialog

import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.ui.glide.ImageLoader2

/** The user card's medals: one picture each, from its address. */
class MedalAdapter : PTBaseAdapter<String, BaseViewHolder>(R.layout.item_dialog_userinfo_medal) {
    /**
     * Loads on every bind, so a recycled row shows its new medal.
     */
    override fun convert(holder: BaseViewHolder, item: String) {
        ImageLoader2.load(context, holder.getView<ImageView>(R.id.iv_item_medal), item)
    }
}
