/*
 * Gives every grid cell 10 dp of space on its left and right and 7 dp above and below, converted
 * to pixels, so two side-by-side cells sit 20 dp apart.
 */
package com.melnotia.maimai.module.user.hostskill

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.common.AppCommon.DensityUtil

class SpacingItemDecoration(private val context: Context?) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.left = DensityUtil.dpToPx(context, 10f)
        outRect.right = DensityUtil.dpToPx(context, 10f)
        // Vertical gaps use the dpToPx overload without a context, unlike the horizontal ones.
        outRect.top = DensityUtil.dpToPx(7f)
        outRect.bottom = DensityUtil.dpToPx(7f)
    }
}
