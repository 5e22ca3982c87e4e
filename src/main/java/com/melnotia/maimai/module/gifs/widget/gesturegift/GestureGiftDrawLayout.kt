/*
 * Lets the user paint a gift pattern with a finger by placing a small view, backed by
 * giftDrawable, at intervals along each stroke. onTouchEvent posts every touch event to a Handler,
 * which lays dots one dot diameter apart and groups them by stroke. On finger-up the stroke is
 * committed to pointList, and pointMap links each drawn point to its view so that undo and clear
 * can remove them. A cap of 100 dots stops drawing and tells the listener once, until dots are
 * removed. getPoints returns the committed points as fractions of the layout's measured size.
 */
package com.melnotia.maimai.module.gifs.widget.gesturegift

import android.content.Context
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import java.util.IdentityHashMap
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.ui.widget.powerful.PowerFrameLayout
import kotlin.math.abs
import kotlin.math.sqrt

class GestureGiftDrawLayout : PowerFrameLayout {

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

    private val TAG = "GestureGiftDrawLayout"
    /**
     * Pixel size of each dot view; radius is taken from the height.
     */
    private var imageHeight = ResourceUtils.dpToPx(32F)
    private var imageWidth = ResourceUtils.dpToPx(32F)

    /**
     * Latch so that onMaxNumber fires only once each time the cap is reached; lastStep and
     * clearStep reset it once the count drops below maxNumber.
     */
    private var isInMaxNumber = false
    private val maxNumber = 100
    var giftDrawable: Drawable? = null

    //最外层是每一笔画，里层是每一下绘制
    private val pointList = mutableListOf<MutableList<PointF>>()
    /**
     * Keyed by identity because PointF.equals compares coordinates, so two dots at the same
     * position would otherwise merge into one entry and lose track of one view.
     */
    private val pointMap: MutableMap<PointF, View> = IdentityHashMap()

    private var radius = 0.0

    private var pointHandler: PointHandler? = null

    private fun init(context: Context) {
        layoutDirection = LAYOUT_DIRECTION_LTR

        pointHandler = PointHandler()

        // Integer half of the pixel height; the dot spacing is twice this, so a 64px dot gives
        // radius 32 and dots 64px apart that touch edge to edge.
        radius = (imageHeight / 2).toDouble()
    }

    /**
     * A Handler created with no arguments binds to the Looper of the thread that builds the view,
     * so each event is processed in order after onTouchEvent has returned.
     */
    private inner class PointHandler : Handler() {

        /**
         * Stroke being built; a fresh list replaces it on each ACTION_DOWN.
         */
        private var points : MutableList<PointF>? = null
        /**
         * Center of the last dot placed; null between strokes, so the first MOVE places a dot
         * right under the finger.
         */
        private var lastCircleDot: PointF? = null

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what) {
                MotionEvent.ACTION_DOWN -> {
                    this.points = mutableListOf()
                }
                MotionEvent.ACTION_MOVE -> {
                    val judgePoint = msg.obj as PointF

                    val lastPoint = lastCircleDot
                    if (lastPoint == null) {
                        lastCircleDot = judgePoint
                        addView(judgePoint)
                        return
                    }

                    // Example: with a diameter of 64, a last dot at (0,0) and a touch at (150,0),
                    // dots land at x 64 and x 128, and the remaining 22 stays below one diameter.
                    var distance = calculateDistance(lastPoint, judgePoint)
                    val minDistance = radius * 2

                    // Fill the gap to the touch point with dots spaced one diameter apart
                    while (distance >= minDistance) {
                        // a2 and b2 are the absolute parts of the unit vector toward the touch;
                        // the comparisons below restore the signs.
                        val a1 = abs(judgePoint.x - lastCircleDot!!.x).toDouble()
                        val a2 = a1 / distance
                        val b1 = abs(judgePoint.y - lastCircleDot!!.y).toDouble()
                        val b2 = b1 / distance

                        val newPoint = PointF()
                        if (judgePoint.x >= lastCircleDot!!.x) {
                            newPoint.x = (lastCircleDot!!.x + a2 * minDistance).toFloat()
                        } else {
                            newPoint.x = (lastCircleDot!!.x - a2 * minDistance).toFloat()
                        }
                        if (judgePoint.y >= lastCircleDot!!.y) {
                            newPoint.y = (lastCircleDot!!.y + b2 * minDistance).toFloat()
                        } else {
                            newPoint.y = (lastCircleDot!!.y - b2 * minDistance).toFloat()
                        }

                        // Because lastCircleDot stays on the last placed dot, a leftover gap
                        // smaller than one diameter carries over into the next MOVE.
                        lastCircleDot = newPoint
                        if (!addView(newPoint)) {
                            break
                        }
                        distance = calculateDistance(lastCircleDot!!, judgePoint)
                    }
                }
                // Only non-empty strokes are committed, so a tap with no movement leaves no empty
                // entry for lastStep to undo.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    lastCircleDot = null

                    this.points?.let {
                        if (it.size > 0) {
                            pointList.add(it)
                        }
                    }
                }
            }
        }

        private fun calculateDistance(startPointF: PointF, endPointF: PointF): Double {
            return sqrt(((startPointF.x - endPointF.x) * (startPointF.x - endPointF.x) + (startPointF.y - endPointF.y) * (startPointF.y - endPointF.y)).toDouble())
        }

        private fun addView(pointF: PointF?): Boolean {
            // The cap is checked before any view is created, and a false return ends the fill
            // loop.
            if (pointMap.size >= maxNumber) {
                if (!isInMaxNumber) {
                    onStatusListener?.onMaxNumber()
                }
                isInMaxNumber = true
                return false
            }

            if (pointF != null) {
                val view = View(context)
                view.background = giftDrawable
                view.layoutParams = FrameLayout.LayoutParams(imageHeight, imageWidth)
                // Called with a View, this resolves to the layout's own ViewGroup.addView rather
                // than this PointF overload.
                addView(view)

                // Subtracting half the size centers the view on the point.
                view.x = pointF.x - (imageHeight / 2)
                view.y = pointF.y - (imageWidth / 2)

                this.points?.add(pointF)
                pointMap[pointF] = view
            }
            onStatusListener?.onNumberUpdate(pointMap.size)
            return true
        }

    }

    /**
     * Undo: removes the dots of the most recently committed stroke; with no strokes it only
     * reports the count.
     */
    fun lastStep() {
        if (pointList.size > 0) {
            pointList.removeAt(pointList.size - 1).forEach {
                removeView(it)
            }
        }
        onStatusListener?.onNumberUpdate(pointMap.size)
        if (pointMap.size < maxNumber) {
            isInMaxNumber = false
        }
    }

    /**
     * Removes every committed dot view, then empties both collections and reports a count of zero.
     */
    fun clearStep() {
        pointList.forEach {
            it.forEach {
                removeView(it)
            }
        }
        pointList.clear()
        pointMap.clear()
        onStatusListener?.onNumberUpdate(pointMap.size)
        if (pointMap.size < maxNumber) {
            isInMaxNumber = false
        }
    }

    /**
     * Private overload taking a point: it looks up the view and removes it, and it ignores points
     * that are not in pointMap.
     */
    private fun removeView(pointF: PointF?) {
        if (pointMap.containsKey(pointF)) {
            removeView(pointMap.remove(pointF))
        }
    }

    /**
     * Flattens the points in stroke order and divides by the measured size, so x 540 in a
     * 1080-wide layout becomes 0.5.
     */
    fun getPoints(): List<PointF> {
        val points = mutableListOf<PointF>()
        pointList.forEach { list ->
            list.forEach {
                val point = PointF()
                point.x = it.x / measuredWidth
                point.y = it.y / measuredHeight
                points.add(point)
            }
        }
        return points
    }

    /**
     * Always returns true for a non-null event so the layout keeps receiving MOVE and UP. The
     * coordinates are copied into a new PointF because the handler reads them later.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when(event ?: return false) {
            else -> {
                val message = Message.obtain()
                // Uses the raw action, so action codes other than the four the handler matches
                // reach it and have no effect.
                message.what = event.action
                when(event.action) {
                    MotionEvent.ACTION_DOWN -> {
                            val point = PointF()
                            point.x = event.x
                            point.y = event.y

                            message.obj = point
                    }
                    MotionEvent.ACTION_MOVE -> {
                            val point = PointF()
                            point.x = event.x
                            point.y = event.y

                            message.obj = point
                    }
                }
                pointHandler?.sendMessage(message)
            }
        }
        return true
    }

    override fun onDetachedFromWindow() {
        // Removes the dots and resets the counters before the view leaves the window.
        clearStep()
        super.onDetachedFromWindow()
    }

    var onStatusListener: OnStatusListener? = null

    /**
     * onMaxNumber and onNumberUpdate are called from the handler and from the undo and clear
     * methods.
     */
    interface OnStatusListener {

        fun onClose()

        fun onMaxNumber()

        fun onNumberUpdate(number: Int)

    }

}
