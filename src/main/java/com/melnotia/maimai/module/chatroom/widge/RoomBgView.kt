/*
 * Paints a full-size background by filling the view's measured rectangle three times, each fill
 * using its own linear gradient. Each later fill blends over the earlier ones, so the draw order
 * sets the final look. Paints are set up once by every constructor, and shaders are rebuilt on
 * each draw from the current size.
 */
package com.melnotia.maimai.module.chatroom.widge

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

class RoomBgView : View {

    /**
     * Every constructor calls init, so the three paints get the same setup whichever constructor
     * builds the view.
     */
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    /**
     * Each paint holds one layer and is reused across draws; onDraw replaces its shader every
     * time.
     */
    private var paint1 = Paint()
    private var paint2 = Paint()
    private var paint3 = Paint()

    private fun init(context: Context) {
        // 初始化paint1
        paint1.style = Paint.Style.FILL
        paint1.isAntiAlias = true
        // 初始化paint2
        paint2.style = Paint.Style.FILL
        paint2.isAntiAlias = true
        // 初始化paint3
        paint3.style = Paint.Style.FILL
        paint3.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // The rectangle spans the measured size, so a zero width or height gives an empty fill.
        val rectF = RectF().apply {
            left = 0f
            top = 0f
            right = measuredWidth.toFloat()
            bottom = measuredHeight.toFloat()
        }

        // ==============渐变1============
        var shader1 = LinearGradient(
            measuredWidth * 0.041066665f,
            measuredHeight * 0.49991006f,
            measuredWidth.toFloat(),
            measuredHeight * 0.5f,
            intArrayOf(
                Color.parseColor("#FFEB65A1"),
                Color.parseColor("#FF359DE8")
            ), null, Shader.TileMode.CLAMP
        )
        // Endpoints scale with size: at width 1000 and height 400 the gradient runs from (41.07,
        // 199.96) to (1000, 200), nearly horizontal, and CLAMP keeps the first colour left of
        // x≈41.
        paint1.shader = shader1
        canvas?.drawRect(rectF, paint1)

        // ==============渐变2============
        var shader2 = LinearGradient(
            measuredWidth.toFloat(),
            0f,
            measuredWidth * 0.44982666f,
            measuredHeight * 0.9731859f,
            intArrayOf(
                Color.parseColor("#80FFFFFF"),
                Color.parseColor("#00FFFFFF")
            ), null, Shader.TileMode.CLAMP
        )
        paint2.shader = shader2
        // Alpha goes from 0x80 to 0x00, so this white layer fades out toward the lower middle.
        canvas?.drawRect(rectF, paint2)

        // ==============渐变3============
        var shader3 = LinearGradient(
            measuredWidth.toFloat(),
            0f,
            measuredWidth * 0.507f,
            measuredHeight * 0.9738831f,
            intArrayOf(
                Color.parseColor("#FF432940"),
                Color.parseColor("#80000000")
            ), null, Shader.TileMode.CLAMP
        )
        paint3.shader = shader3
        // The end colour is half-transparent, so the layers below stay partly visible there.
        canvas?.drawRect(rectF, paint3)
    }


}
