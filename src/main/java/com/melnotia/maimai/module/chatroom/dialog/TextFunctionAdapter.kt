/*
 * Binds SeatFunction entries to text rows, one string resource each.
 */
package com.melnotia.maimai.module.chatroom.dialog

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.base.PTBaseAdapter

/** The user card's seat actions, one label each. */
class TextFunctionAdapter : PTBaseAdapter<SeatFunction, BaseViewHolder>(R.layout.item_dialog_userinfo_text) {
    /**
     * Only textId is read, so this adapter should get the entries with a label, not the icon-only
     * ones whose textId is 0.
     */
    override fun convert(holder: BaseViewHolder, item: SeatFunction) {
        holder.setText(R.id.tv_item_text, item.textId)
    }
}
