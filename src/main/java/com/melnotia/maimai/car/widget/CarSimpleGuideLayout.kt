/*
 * Animates a hand image that hops in a loop between points on the first eight cells of a grid
 * RecyclerView. startGuide waits for the list to lay out and collects the points once. It then
 * starts animateToNextPoint, which slides the hand to the next point for 200ms and pulses it there
 * for 1000ms. When that sequence ends, it calls itself again. The stopped flag and animatorSet are
 * shared by these methods and stopGuide. stopGuide sets the flag, cancels the sequence and hides
 * the hand. Detaching from the window calls stopGuide.
 */
package com.melnotia.maimai.car.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PointF
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.melnotia.log.Logger
import com.melnotia.maimai.car.R
import com.melnotia.maimai.car.adapter.CarSimpleAdapter
import com.melnotia.maimai.common.AppGlobals.ListUtils as CollectionUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils as DisplayUtils
import com.melnotia.maimai.utils.SimpleAnimatorListener as AnimatorEndListener
import com.melnotia.maimai.utils.RtlUtils

class CarSimpleGuideLayout : FrameLayout {

    companion object {
        private const val TAG = "CarSimpleGuideLayout"
    }

    private var handView: View? = null
    private var animatorSet: AnimatorSet? = null
    /**
     * Kept in range by nextPoint and never reset by stopGuide, so a restarted guide continues from
     * the point after the last one used.
     */
    private var pointIndex = 0
    private var adapter: CarSimpleAdapter? = null
    /**
     * Checked both in the posted setup and in the end listener, so a stop takes effect whether it
     * happens before the setup runs or mid-animation.
     */
    private var stopped = false
    /**
     * Filled only while empty and never cleared, so later startGuide calls reuse the first
     * positions even if the list has since moved.
     */
    private val points = mutableListOf<PointF>()

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        handView = View(context)
        addView(handView, FrameLayout.LayoutParams(DisplayUtils.dp2px(40f), DisplayUtils.dp2px(40f)))
        handView?.visibility = View.GONE
        handView?.setBackgroundResource(R.mipmap.ic_car_simple_hand)
    }

    // Cycles through the collected points, wrapping around after the last one
    private fun nextPoint(): PointF {
        // With no points, the hand heads to (0,0). With 3 points, the index runs 0, 1, 2, 0, 1 and
        // so on.
        if (CollectionUtils.isEmpty(points)) return PointF(0f, 0f)
        val point = points[pointIndex]
        if (pointIndex == points.size - 1)
            pointIndex = 0
        else
            pointIndex++
        return point
    }

    fun startGuide(rcvRoundCar: RecyclerView?) {

        Logger.tag(TAG).log("startAnim")
        // A running sequence blocks a second chain, which would otherwise fight over the same hand
        // view.
        if (animatorSet != null && animatorSet!!.isRunning) {
            Logger.tag(TAG).log("animator is running")
            return
        }

        stopped = false
        // Posting waits until the list has laid out, so findViewByPosition can return views. A
        // null list does nothing.
        rcvRoundCar?.post {
            adapter = rcvRoundCar.adapter as CarSimpleAdapter?

            if (points.size <= 0) {
                val layoutManager = rcvRoundCar.layoutManager as GridLayoutManager?
                if (layoutManager == null) return@post
                // Collect a target point on each of the first eight items
                for (i in 0..7) {
                    val view = layoutManager.findViewByPosition(i)
                    if (view != null) {
                        val x = view.x + DisplayUtils.dp2px(61f)
                        val y = view.y + DisplayUtils.dp2px(26f)
                        val pos = PointF(x, y)
                        points.add(pos)
                    }
                }
                if (RtlUtils.isRtl()) {
                    points.reverse()
                }
            }

            // stopGuide may run between startGuide and this posted block.
            if (stopped) return@post
            animateToNextPoint()

        }
    }

    private fun animateToNextPoint() {
        Logger.tag(TAG).log("goAnim")
        if (handView != null) {
            val handView = handView!!

            handView.visibility = View.VISIBLE
            // Starting from the current translation lets each hop continue from where the last
            // ended. After a stop, the translation is left as it was, so a restart moves on from
            // the last point rather than from (0,0).
            val start = PointF(handView.translationX, handView.translationY)
            val destPoint = nextPoint()

            val goAnimator = AnimatorSet()
            val xAnim = ObjectAnimator.ofFloat(handView, "translationX", start.x, destPoint.x).setDuration(200)
            val yAnim = ObjectAnimator.ofFloat(handView, "translationY", start.y, destPoint.y).setDuration(200)
            goAnimator.playTogether(xAnim, yAnim)

            val blinkAnimator = AnimatorSet()
            // Translation is held at the destination for 1000ms while the scale goes 1, 1.1, 1,
            // 1.1, 1, giving two pulses. Each point therefore takes 1200ms in all, and eight
            // points take 9.6s per loop.
            val x2Anim = ObjectAnimator.ofFloat(handView, "translationX", destPoint.x, destPoint.x).setDuration(1000)
            val y2Anim = ObjectAnimator.ofFloat(handView, "translationY", destPoint.y, destPoint.y).setDuration(1000)
            val scaleXAnim = ObjectAnimator.ofFloat(handView, "scaleX", 1f, 1.1f, 1f, 1.1f, 1f).setDuration(1000)
            val scaleYAnim = ObjectAnimator.ofFloat(handView, "scaleY", 1f, 1.1f, 1f, 1.1f, 1f).setDuration(1000)
            blinkAnimator.playTogether(x2Anim, y2Anim, scaleXAnim, scaleYAnim)

            if (animatorSet != null) {
                // Listeners are removed before cancelling because cancel also fires
                // onAnimationEnd. Without this, the old sequence's listener would start yet
                // another chain.
                animatorSet?.removeAllListeners()
                animatorSet?.cancel()
            }

            animatorSet = null
            animatorSet = AnimatorSet()
            animatorSet?.playSequentially(goAnimator, blinkAnimator)
            // Keep moving to the next point until the guide is stopped
            animatorSet?.addListener(object : AnimatorEndListener() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    Logger.tag(TAG).log("onAnimationEnd")
                    if (!stopped) {
                        Logger.tag(TAG).log("not stop")
                        animateToNextPoint()
                    }
                }
            })
            animatorSet?.start()
        }
    }

    fun stopGuide() {
        Logger.tag(TAG).log("stopAnim")
        stopped = true

        // stopped is already true here, so the end callback fired by cancel does not chain another
        // hop.
        animatorSet?.cancel()
        animatorSet?.removeAllListeners()
        animatorSet = null

        handView?.visibility = View.GONE
    }

    override fun onDetachedFromWindow() {
        stopGuide()
        super.onDetachedFromWindow()
    }
}
