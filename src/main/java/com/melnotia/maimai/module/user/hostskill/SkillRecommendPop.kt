/*
 * Shows a fixed-size popup listing skill names in a two-column grid and reports a tapped name to
 * the caller. The init block inflates the layout, wires the adapter and sizes the window, and
 * showDropDown then anchors it below a view. A tap goes to the caller's listener first, and only
 * afterwards is the popup dismissed.
 */
package com.melnotia.maimai.module.user.hostskill

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.PopupWindow
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.dallevex.keke.R
import com.melnotia.maimai.common.AppCommon.DensityUtil
import android.view.View

class SkillRecommendPop(
    context: Context?, nameList: List<String>?,
    onItemClickListener: OnItemClickListener
) :
    PopupWindow(context) {

    init {
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.pop_skill_recommend, null)
        val rcv = contentView.findViewById<RecyclerView>(R.id.recommend_rcv)
        val gridManager = GridLayoutManager(context, 2)
        rcv?.layoutManager = gridManager
        rcv?.addItemDecoration(SpacingItemDecoration(context))
        //create adapter
        val recommendAdapter = SkillRecommendAdapter(R.layout.item_skill_recommend)
        recommendAdapter.setOnItemClickListener { adapter, view, position ->
            onItemClickListener.onItemClick(adapter, view, position)
            recommendAdapter.notifyDataSetChanged()
            // Dismissal is posted so the click callback finishes before the window holding the
            // list is torn down.
            contentView.post { dismiss() }
        }
        recommendAdapter.bindToRecyclerView(rcv)

        // toMutableList gives the adapter its own copy of the names.
        recommendAdapter.setNewInstance(nameList?.toMutableList())
        this.contentView = contentView
        height = DensityUtil.dpToPx(context, 272f)
        width = DensityUtil.dpToPx(context, 367f)
        isFocusable = true
        // A touch outside the window dismisses the popup; the transparent background below sits
        // behind the list without showing a frame.
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(0x00000000))
    }

    fun showDropDown(view: View?) {
        // An early return when already showing keeps a repeated tap from showing it a second time.
        if (view == null || isShowing) return
        PopupWindowCompat.showAsDropDown(this, view, 0, 0, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
    }

}
