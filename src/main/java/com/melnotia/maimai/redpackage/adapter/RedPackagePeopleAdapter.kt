/*
 * Shows integer people counts as selectable tiles and marks the one whose adapter position equals
 * selectPosition. convert recolors each bound row by that comparison, and setSelect moves the
 * index and then rebinds every row so the old highlight is cleared.
 */
package com.melnotia.maimai.redpackage.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.redpackage.R
import com.melnotia.maimai.ui.widget.powerful.PowerFrameLayout

/**
 * 红包人数选择里RecyclerView的适配器
 */
class RedPackagePeopleAdapter :
    PTBaseAdapter<Int, BaseViewHolder>(R.layout.item_redpack_dialog_create) {

    /**
     * Adapter position of the highlighted row; it starts at 0, so the first item shows as selected
     * before any tap.
     */
    var selectPosition = 0

    override fun convert(helper: BaseViewHolder?, item: Int?) {
        super.convert(helper, item)
        val position = helper?.adapterPosition
        val texttimr = helper?.getViewOrNull<TextView>(R.id.tv_item_redpack_create_people)


        // Border, background and text colors are changed only when the row root is a
        // PowerFrameLayout; otherwise only the text is set.
        val power: PowerFrameLayout? = helper?.itemView as? PowerFrameLayout
        if (power != null) {
            if (position != null && selectPosition == position) {
                power.setBorderColor(Color.parseColor("#04DEC8"))
                power.setBgColor(Color.parseColor("#1a00dfc8"))
                texttimr?.setTextColor(Color.parseColor("#04DEC8"))
            } else {
                power.setBorderColor(Color.parseColor("#E4E6E7"))
                power.setBgColor(Color.WHITE)
                texttimr?.setTextColor(Color.parseColor("#8A8787"))
            }
        }

        texttimr?.text = item?.toString()
    }

    fun setSelect(position: Int) {
        selectPosition = position
        notifyDataSetChanged()
    }
}
