/*
 * Shows a dialog with details of one reward item. The create factory stores the item in the
 * arguments under "data", and onCreate reads it back. onViewCreated then fills the image, the name
 * with its count, the amount and the description. A tap outside the dialog cancels it.
 */
package com.melnotia.maimai

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.golddraw.R
import com.melnotia.maimai.net.model.gd.RewardItem
import com.melnotia.maimai.ui.glide.ImageLoader2

class ItemDetailDialog: BaseDialog() {
    var item: RewardItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast is non-nullable, so the dialog must be built through create with a non-null
        // item, or this line throws.
        item = arguments?.getSerializable("data") as RewardItem
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_item_detail
    }

    /**
     * Returning true lets a tap outside the dialog close it.
     */
    override fun canceledOnTouchOutside(): Boolean = true

    companion object ItemDetailFactory {
        fun create(item: RewardItem?): ItemDetailDialog {
            val dialog = ItemDetailDialog().apply {
                arguments = Bundle().apply {
                    putSerializable("data", item)
                }
            }
            return dialog
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        item?.apply {
            ImageLoader2.load(activity, requireView().findViewById(R.id.img), this.reward.img)

            val name = requireView().findViewById<TextView>(R.id.name)
            // A reward with num 3 shows as "<rewardName> * 3". A null part shows as "null".
            name?.text = "${this.reward?.rewardName} * ${this.reward?.num}"

            val gold = requireView().findViewById<TextView>(R.id.gold)
            // The reward's amount goes into the gold view. A null amount appears as "null".
            gold?.text = this.reward?.amount.toString()

            val desc = requireView().findViewById<TextView>(R.id.desc)
            desc?.text = this.reward?.desc.toString()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
