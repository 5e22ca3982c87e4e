/*
 * Puts a 4 dp inset on every side of each game tile, so two neighbours end up 8 dp apart.
 */
package com.melnotia.maimai.module.main.home2

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.common.AppGlobals.ResourceUtils

/** Space around the game tiles of Explore. */
class ExploreGameDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val space = ResourceUtils.dp(4f)
        outRect.set(space, space, space, space)
    }
}
