package com.melnotia.maimai.module.chatroom.dialog

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.common.AppGlobals.ResourceUtils

/** A gap after each medal of the user card's row. */
class MedalItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.right = ResourceUtils.dpToPx(4f)
    }
}
