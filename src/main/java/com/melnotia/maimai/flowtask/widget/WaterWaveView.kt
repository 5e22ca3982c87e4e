/*
 * Draws a round progress gauge whose filled level rises with progress from 0 at the bottom to 100
 * at the top, under a wave-shaped, scrolling surface. Styled attributes are read once in init, and
 * the paints are configured from the resulting colours. onMeasure places startPoint, which onDraw
 * needs to be non-null. Each onDraw clips to a circle, paints the background and ring, and fills
 * the wave region. It then shifts the wave sideways and schedules the next frame, so the animation
 * keeps running on its own.
 */
package com.melnotia.maimai.flowtask.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import com.melnotia.maimai.flowtask.R

class WaterWaveView @JvmOverloads constructor(
    context: Context,
    val attrs: AttributeSet? = null,
    val defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    val WAVE_PER_WIDTH = 60
    val WAVE_HEIGHT = 30
    val WAVE_MOVE_DISTANCE = 14
    val BG_COLOR = 0
    val CIRCLE_COLOR = 0
    val WAVE_COLOR = Color.parseColor("#FF73C7FE")

    private val wavePaint = Paint()
    private val circlePaint = Paint()
    private val bgPaint = Paint()

    private var startPoint: Point? = null
    val wavePath = Path()

    //四分之一波长的宽度
    private var wavePerWidth = WAVE_PER_WIDTH
    private var waveHeight = WAVE_HEIGHT
    /**
     * Horizontal pixels the wave advances per frame; frames come about every 200 ms.
     */
    var waveMoveDistance = WAVE_MOVE_DISTANCE
    var bgColor = BG_COLOR
        set(value) {
            field = value
            initView()
        }
    var circleColor = CIRCLE_COLOR
    var waveColor = WAVE_COLOR
        set(value) {
            field = value
            initView()
        }
    var progress = 0

    /**
     * Property initializers have already run here, so the setters called by initStyleAttr can
     * safely touch the paints.
     */
    init {
        initStyleAttr()
        initView()
    }

    private fun initStyleAttr() {
        val array = context.theme.obtainStyledAttributes(
            attrs, R.styleable.WaterWaveView, defStyleAttr, 0
        )
        (0 until array.indexCount).map { array.getIndex(it) }.forEach { index ->
            when (index) {
                R.styleable.WaterWaveView_wavePerWidth ->
                    wavePerWidth = array.getDimension(index, 60f).toInt()
                R.styleable.WaterWaveView_waveHeight ->
                    waveHeight = array.getDimension(index, 30f).toInt()
                R.styleable.WaterWaveView_waveMoveDistance ->
                    waveMoveDistance = array.getDimension(index, 14f).toInt()
                R.styleable.WaterWaveView_bgColor ->
                    bgColor = array.getColor(index, bgColor)
                R.styleable.WaterWaveView_circleColor ->
                    circleColor = array.getColor(index, circleColor)
                R.styleable.WaterWaveView_waveColor ->
                    waveColor = array.getColor(index, waveColor)
                R.styleable.WaterWaveView_progress ->
                    progress = array.getInt(index, 0)
            }
        }
        array.recycle()
    }

    private fun initView() {
        wavePaint.color = waveColor
        wavePaint.isAntiAlias = true
        bgPaint.color = bgColor
        bgPaint.style = Paint.Style.FILL
        bgPaint.isAntiAlias = true
        circlePaint.color = circleColor
        circlePaint.style = Paint.Style.STROKE
        circlePaint.strokeWidth = 4f
        circlePaint.isAntiAlias = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        // A non-square size is shrunk to its smaller side, for example 400x300 becomes 300x300, so
        // the clip circle fits.
        if (widthSize != heightSize) {
            val size = Math.min(widthSize, heightSize)
            setMeasuredDimension(size, size)
        }
        // The start sits one full wavelength, four quarters, left of the origin. Its y is
        // recomputed in every onDraw.
        startPoint = Point(-wavePerWidth * 4, height / 2)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas != null) {
            val path = Path().apply {
                addCircle(
                    (canvas.width / 2).toFloat(),
                    (canvas.height / 2).toFloat(),
                    (canvas.width / 2).toFloat(),
                    Path.Direction.CW
                )
            }
            // The stroked ring is centred on this same edge, so its outer half falls outside the
            // clip.
            canvas.clipPath(path)

            canvas.drawCircle(
                (canvas.width / 2).toFloat(),
                (canvas.height / 2).toFloat(),
                (canvas.width / 2).toFloat(), bgPaint
            )
            canvas.drawCircle(
                (canvas.width / 2).toFloat(),
                (canvas.height / 2).toFloat(),
                (canvas.width / 2).toFloat(), circlePaint
            )
            // For height 300 and progress 40, y = 300 - 120 = 180. Values outside 0..100 move the
            // surface beyond the view.
            startPoint!!.y = ((canvas.height - progress / 100.0 * (canvas.height)).toInt())
            wavePath.moveTo(startPoint!!.x.toFloat(), startPoint!!.y.toFloat())

            // 绘制正弦曲线路径
            for (i in 1..8) {
                // Each step covers half a wavelength, with its control point on an odd quarter.
                // Odd steps bulge upward and even steps bulge downward, so eight steps span four
                // wavelengths.
                if (i % 2 == 1) {
                    wavePath.quadTo(
                        (startPoint!!.x + wavePerWidth * (i * 2 - 1)).toFloat(),
                        (startPoint!!.y - waveHeight).toFloat(),
                        (startPoint!!.x + wavePerWidth * 2 * i).toFloat(),
                        startPoint!!.y.toFloat(),
                    )
                } else {
                    wavePath.quadTo(
                        (startPoint!!.x + wavePerWidth * (i * 2 - 1)).toFloat(),
                        (startPoint!!.y + waveHeight).toFloat(),
                        (startPoint!!.x + wavePerWidth * 2 * i).toFloat(),
                        startPoint!!.y.toFloat(),
                    )
                }

            }
            // These lines drop to the bottom edge and return, closing the area under the curve so
            // it is filled as water.
            wavePath.lineTo(canvas.width.toFloat(), canvas.height.toFloat())
            wavePath.lineTo(startPoint!!.x.toFloat(), canvas.height.toFloat())
            wavePath.lineTo(startPoint!!.x.toFloat(), startPoint!!.y.toFloat())
            wavePath.close()
            canvas.drawPath(wavePath, wavePaint)
            // 起点移动到可见区域前回退一个波长，使波形循环滚动
            if (startPoint!!.x + waveMoveDistance >= 0) {
                startPoint!!.x -= wavePerWidth * 4
            }
            startPoint!!.x += waveMoveDistance

            // This re-triggers onDraw about every 200 ms, which drives both the scrolling and
            // progress updates.
            postInvalidateDelayed(200)
            // The field path is reused, so it must be emptied before the next frame appends to it.
            wavePath.reset()
        }
    }


    fun updateProgress(currentProgress: Int) {
        // No invalidate is issued here. The new level appears on the next frame already scheduled
        // by onDraw.
        this.progress = currentProgress
    }
}
