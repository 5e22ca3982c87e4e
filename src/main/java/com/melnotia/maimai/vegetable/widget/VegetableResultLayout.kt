/*
 * Draws a row of 24dp icons, one per food id in the info's resultList, in list order. Each id's
 * image is looked up through VegetableManager.
 */
package com.melnotia.maimai.vegetable.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.vegetable.VegetableManager
import com.melnotia.maimai.vegetable.bean.VegetableInfo

/** The foods of the last rounds, newest first. */
class VegetableResultLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    fun setData(info: VegetableInfo?, state: Int) {
        // Cleared first so each call replaces the row; a null info or a null list leaves the row
        // empty.
        removeAllViews()
        val size = ResourceUtils.dp2px(24f)
        info?.resultList?.forEach { foodId ->
            val image = ImageView(context)
            image.tag = foodId
            // An id the manager does not know passes a null image source.
            ImageLoader2.load(context, image, VegetableManager.instance.findVegetableById(foodId)?.img)
            addView(image, LayoutParams(size, size))
        }
    }
}
