/*
 * Draws a bitmap that moves along a quadratic curve across the view in a 3-second infinite loop.
 * It grows as it moves and fades in, then out. start builds the animator, and each update sets
 * progress and alpha, then requests a redraw. onMeasure rebuilds the curve for the current size.
 * onDraw samples the curve at the current progress and scales the bitmap to match. Detaching
 * pauses the animation and recycles both bitmaps, and attaching decodes the source bitmap again.
 */
package com.melnotia.maimai.sing.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.melnotia.maimai.sing.R
import com.melnotia.maimai.ui.ScreenUtils
class SingMusicView : View {

    private var path: Path? = null
    private var paint: Paint? = null
    private var pos: FloatArray? = null     // 坐标位置
    private var tan: FloatArray? = null
    private var length: Float = 0f
    private var animatorValue = 0f
    private var pathMeasure: PathMeasure? = null        // 测量
    private var bitmap: Bitmap? = null
    private var scaledBitmap: Bitmap? = null
    private var valueAnimator: ValueAnimator? = null

    /**
     * Default image, replaced by the musicimg attribute when that attribute is set.
     */
    private var resourceId = R.mipmap.sing_ic_music1

    /**
     * Kept in a field so pause can remove the exact pending callback.
     */
    private val delayStartRunnable = Runnable { valueAnimator?.start() }

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        val typedArray = context?.obtainStyledAttributes(attrs, R.styleable.SingMusicView)
        resourceId = typedArray?.getResourceId(R.styleable.SingMusicView_musicimg, R.mipmap.sing_ic_music1) ?: resourceId
        typedArray?.recycle()
        scaledBitmap = BitmapFactory.decodeResource(resources, resourceId)

        paint = Paint(Paint.ANTI_ALIAS_FLAG)
                ?.apply {
                    color = 0xffff0000.toInt()
                    style = Paint.Style.STROKE
                    strokeWidth = 3f
                }
    }

    fun start() {
        start(0)
    }
    /**
     * 启动音乐view
     *
     * @param delayTime  延迟启动时间（毫秒），为0则不延迟
     */
    fun start(delayTime: Long) {
        // Cancels the old animator so repeated calls don't leave several animators running.
        valueAnimator?.cancel()
        animatorValue = 0f
        // The raw value runs from 0 to 2. Progress along the path is value/2, and alpha rises 0→1
        // and then falls back to 0. For example, value 1.5 gives progress 0.75 and alpha 0.5.
        valueAnimator = ValueAnimator.ofFloat(0f, 2f)
                ?.apply {
                    duration = 3000
                    repeatCount = ValueAnimator.INFINITE
                    interpolator = LinearInterpolator()
                    addUpdateListener {
                        val value = it.animatedValue as Float
                        animatorValue = value / 2
                        if (value > 1f) {
                            alpha = Math.abs(value - 2f)
                        } else {
                            alpha = value
                        }
                        postInvalidate()
                    }
                }
        if (delayTime <= 0) {
            valueAnimator?.start()
        } else {
            postDelayed(delayStartRunnable, delayTime)
        }
    }

    fun pause() {
        // Removing the pending delayed start keeps a paused view from starting up later. Alpha 0
        // hides the last frame.
        removeCallbacks(delayStartRunnable)
        valueAnimator?.cancel()
        alpha = 0f
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The curve depends on the measured size, so it is rebuilt on each measure.
        initPath()
    }

    private fun initPath() {
        pos = FloatArray(2)
        tan = FloatArray(2)
        path = Path()
        // For a 300x600 portrait view, the curve runs from (0,550) to (100,0) with control point
        // (300,600). Landscape starts at the right edge (300,550) and uses control point (0,600).
        if (ScreenUtils.isPortrait()) {
            path?.moveTo(0f, measuredHeight - measuredWidth.toFloat() / 6)
            path?.quadTo(measuredWidth.toFloat(), measuredHeight.toFloat(), measuredWidth.toFloat() / 3, 0f)
        } else {
            path?.moveTo(measuredWidth.toFloat(), measuredHeight - measuredWidth.toFloat() / 6)
            path?.quadTo(0f, measuredHeight.toFloat(), measuredWidth.toFloat() / 3, 0f)
        }
        pathMeasure = PathMeasure(path, false)
        length = pathMeasure?.length ?: 0f
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Decoded again because onDetachedFromWindow recycles it.
        if (scaledBitmap == null || scaledBitmap?.isRecycled == true) {
            scaledBitmap = BitmapFactory.decodeResource(resources, resourceId)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pause()
        // bitmap holds the last scaled copy made in onDraw.
        if (bitmap != null && bitmap?.isRecycled == false) {
            bitmap?.recycle()
        }
        if (scaledBitmap != null && scaledBitmap?.isRecycled == false) {
            scaledBitmap?.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (scaledBitmap == null) return
        // Writes into pos the point at the current fraction of the curve's length. The bitmap's
        // top-left corner is drawn there.
        pathMeasure?.getPosTan(length * animatorValue, pos, tan)
        // Integer division comes first. With width 300 and progress 0.5, s = 100 × 0.5 = 50, so
        // the image is 54 px square. The size grows from 4 px up to width/3 + 4.
        val s = measuredWidth / 3 * animatorValue
        bitmap = Bitmap.createScaledBitmap(scaledBitmap, s.toInt() + 4, s.toInt() + 4, true)
        canvas.drawBitmap(bitmap, pos?.get(0) ?: 0f, pos?.get(1) ?: 0f, paint)
    }
}
