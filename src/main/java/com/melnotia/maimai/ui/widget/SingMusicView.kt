/*
 * Draws a music-note bitmap that floats along a curve, growing and fading in and out on a
 * repeating three-second cycle. start() builds an animator whose updates set a progress value and
 * the view's alpha, then request a redraw. onMeasure rebuilds the quadratic curve for the current
 * size and layout direction. onDraw places a bitmap, rescaled by that progress, at the matching
 * point on the curve. Detaching stops the cycle and frees the bitmaps, and attaching decodes the
 * source again.
 */
package com.melnotia.maimai.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import com.melnotia.maimai.utils.RtlUtils

import kotlin.math.abs

import tv.master.common.R

class SingMusicView : View {
    private var paint: Paint? = null
    private var pathMeasure: PathMeasure? = null
    private var path: Path? = null
    private var length = 0f
    private var pos: FloatArray? = null
    private var tan: FloatArray? = null
    private var bitmap: Bitmap? = null
    /**
     * Kept as one instance so pause() can remove a pending delayed start with removeCallbacks.
     */
    private val delayStartRunnable = Runnable { startAnimator(this) }

    /**
     * Progress along the curve from 0 to 1, also used to scale the drawn bitmap.
     */
    private var animatorValue = 0f
    private var valueAnimator: ValueAnimator? = null
    private var scaledBitmap: Bitmap? = null
    private var resourceId = R.drawable.sing_ic_music1

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) :
            super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        val typeArray = context?.obtainStyledAttributes(attrs, R.styleable.SingMusicView)
        if (typeArray != null) resourceId =
            typeArray.getResourceId(R.styleable.SingMusicView_musicimg, R.drawable.sing_ic_music1)
        typeArray?.recycle()
        // Decoded once here; onAttachedToWindow decodes it again if a detach has cleared it.
        bitmap = BitmapFactory.decodeResource(resources, resourceId)

        paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.RED//画笔颜色
            style = Paint.Style.STROKE//画笔的样式是绘制边框
            strokeWidth = 3.0f//描边的宽度
        }
    }

    fun start() {
        start(0)
    }

    fun start(delayTime: Long) {
        // Cancels any running animator and resets progress so only one animator ever drives the
        // frames.
        valueAnimator?.cancel()
        animatorValue = 0f
        // Runs 0 to 2 so one pass both fades in and fades out, while progress is half the value.
        valueAnimator = ValueAnimator.ofFloat(0f, 2f).apply {
            duration = 3000
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                updateFrame(this@SingMusicView, it)
            }
        }
        // A zero or negative delay starts at once; otherwise the shared runnable starts the
        // animator later.
        if (delayTime <= 0) {
            valueAnimator?.start()
        } else {
            postDelayed(delayStartRunnable, delayTime)
        }
    }

    /**
     * For example, value 0.5 gives progress 0.25 and alpha 0.5, and value 1.5 gives progress 0.75
     * and alpha abs(1.5 - 2) = 0.5.
     */
    private fun updateFrame(view: SingMusicView, animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        view.animatorValue = value / 2
        if (value > 1) {
            view.alpha = abs(value - 2)
        } else {
            view.alpha = value
        }
        view.postInvalidate()
    }

    private fun startAnimator(view: SingMusicView) {
        view.valueAnimator?.start()
    }

    fun pause() {
        removeCallbacks(delayStartRunnable)
        valueAnimator?.cancel()
        // Hides the view at once, since cancelling leaves alpha wherever the last frame put it.
        alpha = 0f
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        initPath()
    }

    /**
     * Runs on every measure, so the curve always matches the latest measured size.
     */
    private fun initPath() {
        pos = FloatArray(2)
        tan = FloatArray(2)
        path = Path()
        val isRtl = RtlUtils.isRtl()
        // Mirrors the curve: it starts at the left edge and bends through the bottom-right corner,
        // instead of the reverse.
        if (isRtl) {
            //从右到左布局
            path?.moveTo(0f, measuredHeight - measuredWidth / 6f)
            path?.quadTo(
                measuredWidth.toFloat(),
                measuredHeight.toFloat(),
                measuredWidth / 3f,
                0f
            )
        } else {
            //从左到右布局
            path?.moveTo(measuredWidth.toFloat(), measuredHeight - measuredWidth / 6f)
            path?.quadTo(
                0f,
                measuredHeight.toFloat(),
                measuredWidth / 3f,
                0f
            )
        }
        pathMeasure = PathMeasure(path, false)
        // Cached so onDraw can turn progress into a distance along the curve.
        length = pathMeasure!!.length
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pause()
        // Both bitmaps are recycled and the source is cleared, so drawing stops until the view is
        // attached again.
        if (scaledBitmap?.isRecycled == false) {
            scaledBitmap?.recycle()
        }
        if (bitmap?.isRecycled == false) {
            bitmap?.recycle()
        }
        bitmap = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (bitmap == null) bitmap = BitmapFactory.decodeResource(resources, resourceId)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (bitmap == null) return
        // Fills pos with the point that lies a fraction of the curve's length equal to the
        // progress.
        pathMeasure?.getPosTan(
            length * animatorValue,
            pos,
            tan
        )
        // Width 100 at progress 0.5 gives 100 / 3 = 33 in integer math, then 33 × 0.5 = 16.5,
        // truncated to 16, plus 4 = 20 pixels square.
        val size = (measuredWidth / 3 * animatorValue).toInt() + 4
        scaledBitmap = Bitmap.createScaledBitmap(
            bitmap!!, size,
            size, true
        )
        // The bitmap's top-left corner sits on the curve point.
        canvas.drawBitmap(
            scaledBitmap!!, pos?.get(0) ?: 0f,
            pos?.get(1) ?: 0f, paint
        )
    }
}
