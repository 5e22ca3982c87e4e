package com.melnotia.maimai.module.friendship

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.dallevex.keke.R

/** The couple page's menu: one item, ending the couple; its tap goes to the listener (item 0, the view). */
class RemoveRelaPop(activity: CoupleActivity, listener: (Int?, View?) -> Unit) :
    PopupWindow(LayoutInflater.from(activity).inflate(R.layout.pop_remove_rela, null), -2, -2, true) {

    init {
        setBackgroundDrawable(ColorDrawable(0))
        isOutsideTouchable = true
        contentView.findViewById<TextView>(R.id.tv_remove_rela).setOnClickListener { listener(0, it) }
    }

    fun show(anchor: View) {
        showAsDropDown(anchor)
    }
}
