/*
 * Draws a rectangle from the left edge whose width is the view's width times progress divided by
 * 100.
 */
package com.melnotia.maimai.sing.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A bar filled from the left to progress percent in the given colour. */
class RectProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var progress = 0
        private set

    fun setProgress(color: Int, progress: Int) {
        paint.color = color
        // Clamped to 0..100, so a view 300 pixels wide fills 120 pixels at 40 and all 300 at 150.
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width * progress / 100f, height.toFloat(), paint)
    }
}
