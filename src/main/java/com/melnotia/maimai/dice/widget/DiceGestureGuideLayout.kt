/*
 * Shows a hand icon that glides to the centre of each visible cell of a grid RecyclerView in turn
 * and pulses there, looping until stopped. startAnim collects the cell centres into pointsArray,
 * and goAnim builds one move-then-pulse cycle toward nextPoint(), then starts the next cycle when
 * it ends unless isStop is set. stopAnim, also run on detach, sets that flag, cancels and drops
 * the animator and hides the hand. startAnim returns without animating unless the RecyclerView has
 * a GridLayoutManager.
 */
package com.melnotia.maimai.dice.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.log.Logger
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.dice.R
import com.melnotia.maimai.utils.SimpleAnimatorListener

class DiceGestureGuideLayout : FrameLayout {

    companion object {
        private const val TAG = "DiceGestureGuideLayout"
    }

    /**
     * Child x/y are relative to the RecyclerView and are used directly as the hand's translation
     * inside this layout.
     */
    private val pointsArray = mutableListOf<PointF>()

    private var pointIndex = 0

    private var handView: View? = null

    /**
     * Set by stopAnim and cleared by startAnim; checked before a posted retry and before chaining
     * the next cycle.
     */
    private var isStop = false

    private var handAnimator: AnimatorSet? = null

    private var isAdd = true

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * The hand is a 40dp square at the layout's top-left and stays hidden until goAnim shows it.
     */
    private fun init(context: Context) {
        handView = View(context)
        val params = LayoutParams(ResourceUtils.dp(40f), ResourceUtils.dp(40f))
        addView(handView, params)
        handView?.visibility = View.GONE
        handView?.setBackgroundResource(R.mipmap.ic_dice_hand)
    }

    /**
     * Returns points round-robin, so with 3 points it yields 0, 1, 2, 0 and so on; an empty list
     * yields the origin (0, 0).
     */
    private fun nextPoint(): PointF {
        if (ListUtils.isEmpty(pointsArray)) {
            return PointF(0f, 0f)
        }
        val point = pointsArray[pointIndex]
        if (pointIndex == pointsArray.size - 1) {
            pointIndex = 0
        } else {
            pointIndex++
        }
        return point
    }

    fun startAnim(view: RecyclerView?) {
        Logger.getLogger(TAG).log("startAnim")
        // A running cycle is left alone rather than being restarted.
        if (handAnimator?.isRunning == true) {
            Logger.getLogger(TAG).log("animator is running")
            return
        }
        isStop = false

        view ?: return
        val layoutManger = view.layoutManager as GridLayoutManager?
        layoutManger ?: return

        var firstPosition = layoutManger.findFirstVisibleItemPosition()
        val lastPosition = layoutManger.findLastVisibleItemPosition()
        // Both positions are -1 when no items have been laid out.
        if (firstPosition == -1 && lastPosition == -1) {
            Logger.getLogger(TAG).log("find no view")
            // Items are not laid out yet; retry after the next layout pass
            view.post {
                if (!isStop) {
                    startAnim(view)
                }
            }
            return
        }

        pointsArray.clear()
        while (firstPosition <= lastPosition) {
            val child = layoutManger.findViewByPosition(firstPosition)
            child?.let {
                // measuredWidth / 2 is integer division, so a child at x=100 with width 81 gives a
                // centre x of 140.
                val point = PointF((it.x + it.measuredWidth / 2), (it.y + it.measuredHeight / 2))
                pointsArray.add(point)
            }

            if (firstPosition == lastPosition) {
                break
            }
            firstPosition++
        }

        // go anim
        pointIndex = 0
        // pointIndex was reset just above, so a fresh start always moves to the first visible cell
        // first.
        goAnim()
    }




    private fun goAnim() {
        Logger.getLogger(TAG).log("goAnim")
        if (handView == null) {
            return
        }
        handView?.visibility = View.VISIBLE
        // Each cycle starts from the hand's current translation, so the hand moves on from the
        // last point; the first cycle starts at (0, 0).
        val startPoint = PointF(handView?.translationX ?: 0f, handView?.translationY ?: 0f)
        val endPoint = nextPoint()

        val moveAnim = AnimatorSet()
        val moveXAnim = ObjectAnimator.ofFloat(handView, "translationX", startPoint.x, endPoint.x).apply {
            duration = 200
        }
        val moveYAnim = ObjectAnimator.ofFloat(handView, "translationY", startPoint.y, endPoint.y).apply {
            duration = 200
        }
        moveAnim.playTogether(moveXAnim, moveYAnim)

        val scaleAnim = AnimatorSet()
        // The 1000 ms phase holds the hand at the target point while the scale pulses twice up to
        // 1.1.
        val scaleMoveXAnim = ObjectAnimator.ofFloat(handView, "translationX", endPoint.x, endPoint.x).apply {
            duration = 1000
        }
        val scaleMoveYAnim = ObjectAnimator.ofFloat(handView, "translationY", endPoint.y, endPoint.y).apply {
            duration = 1000
        }
        val scaleXAnim = ObjectAnimator.ofFloat(handView, "scaleX", 1f, 1.1f, 1f, 1.1f, 1f).apply {
            duration = 1000
        }
        val scaleYAnim = ObjectAnimator.ofFloat(handView, "scaleY", 1f, 1.1f, 1f, 1.1f, 1f).apply {
            duration = 1000
        }
        scaleAnim.playTogether(scaleMoveXAnim, scaleMoveYAnim, scaleXAnim, scaleYAnim)

        // Listeners are removed before cancel, because cancel fires onAnimationEnd, and that would
        // otherwise start goAnim again.
        handAnimator?.removeAllListeners()
        handAnimator?.cancel()
        handAnimator = null

        handAnimator = AnimatorSet()
        handAnimator?.playSequentially(moveAnim, scaleAnim)

        handAnimator?.addListener(object : SimpleAnimatorListener() {

            // The next cycle starts only after both phases finish, giving 1200 ms per point.
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                Logger.getLogger(TAG).log("onAnimationEnd")
                if (!isStop) {
                    Logger.getLogger(TAG).log("not stop")
                    goAnim()
                }
            }
        })

        handAnimator?.start()
    }

    fun stopAnim() {
        Logger.getLogger(TAG).log("stopAnim")
        // The flag is set first, so a pending posted retry in startAnim does nothing.
        isStop = true
        handAnimator?.cancel()
        handAnimator?.removeAllListeners()
        handAnimator = null

        handView?.visibility = View.GONE
    }

    /**
     * Stopping on detach ends the self-restarting loop, so no animator keeps running against a
     * view that has left the window.
     */
    override fun onDetachedFromWindow() {
        stopAnim()
        super.onDetachedFromWindow()
    }
}
