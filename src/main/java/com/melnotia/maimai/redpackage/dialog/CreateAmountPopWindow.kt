/*
 * Pops up a list of amounts below an anchor view and draws each row equal to selectAmount in blue
 * with white text. The init block inflates the layout, binds an inline adapter, forwards taps to
 * the caller's listener and then closes the window, and sizes it at 280 by 140 dp. Nothing is
 * shown until show is called with an anchor.
 */
package com.melnotia.maimai.redpackage.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.AppCommon.DensityUtil
import com.melnotia.maimai.redpackage.R

/**
 * 编辑红包总金额
 */
class CreateAmountPopWindow(
    context: Context?,
    selectAmount: Long?,
    amounts: List<Long>?,
    listener: OnItemClickListener?
) : PopupWindow(context) {

    fun show(destView: View) {
        // Drops the window 4 dp below destView, aligned to its start edge.
        PopupWindowCompat.showAsDropDown(
            this,
            destView,
            0,
            DensityUtil.dp2px(destView.context, 4f),
            Gravity.START or Gravity.TOP
        )
    }

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.popwindow_redpack_amount, null)

        val rec_amount = root.findViewById<RecyclerView>(R.id.rcv_redpack_amount)
        val adapter = object :
            PTBaseAdapter<Long, BaseViewHolder>(R.layout.item_redpack_popwindow_amount) {
            override fun convert(helper: BaseViewHolder?, item: Long?) {
                super.convert(helper, item)
                val tv: TextView? =
                    helper?.getViewOrNull(R.id.tv_item_redpack_amount)
                tv?.text = item?.toString()

                // Rows are matched by value rather than by position, so every row equal to
                // selectAmount is highlighted.
                if (selectAmount == item) {
                    helper?.itemView?.setBackgroundColor(Color.parseColor("#3071FF"))
                    tv?.setTextColor(Color.WHITE)
                } else {
                    helper?.itemView?.setBackgroundColor(Color.WHITE)
                    tv?.setTextColor(Color.parseColor("#8A8787"))
                }
            }

        }
        adapter.bindToRecyclerView(rec_amount)
        adapter.setOnItemClickListener { adapter, view, position ->
            listener?.onItemClick(adapter, view, position)
            // The window is dismissed after the listener runs, so the caller handles the click
            // before the window closes.
            dismiss()
        }
        adapter.setNewInstance(amounts?.toMutableList())
        contentView = root
        width = DensityUtil.dp2px(context, 280f)
        height = DensityUtil.dp2px(context, 140f)
        // Focusable and outside-touchable, together with the background drawable set below, let a
        // touch outside the window dismiss it.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
