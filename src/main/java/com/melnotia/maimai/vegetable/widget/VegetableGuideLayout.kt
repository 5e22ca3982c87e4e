/*
 * Runs a looping guide animation in which a hand icon hops between item positions of a
 * RecyclerView. startAnim waits for layout, reads up to eight item positions from the
 * VegetableLayoutManager once and keeps them in pointsArray, then calls goAnim. goAnim plays a 200
 * ms move to the next point followed by a 1000 ms hold with two pulses, and when that ends it
 * calls itself again unless isStop is set. nextPoint walks the stored points in a cycle. stopAnim
 * sets isStop, cancels the animator and hides the hand, and detaching from the window calls it.
 */
package com.melnotia.maimai.vegetable.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.log.Logger
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.utils.RtlUtils
import com.melnotia.maimai.utils.SimpleAnimatorListener
import com.melnotia.maimai.vegetable.R
import com.melnotia.maimai.vegetable.adapter.VegetableAdapter

/**
 * 菜肴之舞引导
 */
class VegetableGuideLayout : FrameLayout {

    constructor(context: Context) : super(context) {
        initHandView(context)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initHandView(context)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initHandView(context)
    }

    private var handView: View? = null
    private var handAnimator: AnimatorSet? = null

    /**
     * Adds a 40dp square hand view kept GONE, so it only appears once goAnim runs.
     */
    private fun initHandView(context: Context) {
        handView = View(context)
        val lp = FrameLayout.LayoutParams(
            ResourceUtils.dp2px(40f),
            ResourceUtils.dp2px(40f)
        )
        addView(handView, lp)
        handView?.visibility = View.GONE
        handView?.setBackgroundResource(R.mipmap.ic_vegetable_hand)
    }

    private val pointsArray = mutableListOf<PointF>()
    private var pointIndex = 0

    /**
     * 下一个坐标点
     */
    private fun nextPoint(): PointF {
        // With no points the hand returns to zero translation, its resting spot in the layout.
        if (ListUtils.isEmpty(pointsArray)) {
            return PointF(0f, 0f)
        }
        val pointF = pointsArray[pointIndex]
        // Wraps the index, so with 3 points the order is 0, 1, 2, 0, 1, and so on.
        if (pointIndex == pointsArray.size - 1) {
            pointIndex = 0
        } else {
            pointIndex++
        }
        return pointF
    }

    private var vegetableAdapter: VegetableAdapter? = null

    /**
     * 开始播放动画 传入RecycleView
     */
    fun startAnim(recyclerView: RecyclerView?) {
        Logger.tag(TAG).debug("startAnim")
        // Stops a second call from starting a second loop while one is already running.
        if (handAnimator?.isRunning == true) {
            Logger.tag(TAG).debug("animator is running")
            return
        }
        // Posting waits until the RecyclerView has laid out its children, so findViewByPosition
        // can return views.
        recyclerView?.post {
            vegetableAdapter = recyclerView.adapter as VegetableAdapter?
            if (pointsArray.size <= 0) {
                val layoutManager = recyclerView.layoutManager as VegetableLayoutManager?
                    ?: return@post
                // Children that are not laid out are skipped, so fewer than eight points may be
                // stored.
                for (index in 0..7) {
                    val viewChild = layoutManager.findViewByPosition(index)
                    if (viewChild != null) {
                        // The target is offset 70dp right and 19.5dp down from the child's corner.
                        // For example, with child x 100 and 70dp equal to 140px, x is 240. In RTL
                        // it becomes -240, a translation to the left.
                        val x = (viewChild.x + (ResourceUtils.dp2px(70f))).let {
                            if(RtlUtils.isRtl()){
                                -it
                            }else{
                                it
                            }
                        }
                        val pointF = PointF(
                            x,
                            viewChild.y + (ResourceUtils.dp2px(19.5f))
                        )
                        pointsArray.add(pointF)
                    }
                    // In RTL the list is reversed so the hand visits the items in the opposite
                    // order.
                    if (index == 7) {
                        if(RtlUtils.isRtl()){
                            pointsArray.reverse()
                        }
                        break
                    }
                }
            }
            // Cleared so an earlier stopAnim does not prevent looping.
            isStop = false
            goAnim()
        }
    }

    private var isStop = false
    /**
     * 正式播放动画
     */
    private fun goAnim() {
        Logger.tag(TAG).debug("goAnim")
        handView?.visibility = View.VISIBLE

        val handView = handView ?: return
        // Starts from the current translation, so each hop continues from the last target.
        val startPoint = PointF(handView.translationX, handView.translationY)
        val endPoint = nextPoint()

        val animatorSet1 = AnimatorSet()
        val moveX = ObjectAnimator.ofFloat(handView, "translationX", startPoint.x, endPoint.x).apply {
            duration = 200L
        }
        val moveY = ObjectAnimator.ofFloat(handView, "translationY", startPoint.y, endPoint.y).apply {
            duration = 200L
        }
        animatorSet1.playTogether(moveX, moveY)

        val animatorSet2 = AnimatorSet()
        // The hold animators keep the hand at its target while the scale goes 1 → 1.1 → 1 → 1.1 →
        // 1.
        val holdX = ObjectAnimator.ofFloat(handView, "translationX", endPoint.x, endPoint.x).apply {
            duration = 1000L
        }
        val holdY = ObjectAnimator.ofFloat(handView, "translationY", endPoint.y, endPoint.y).apply {
            duration = 1000L
        }
        val pulseX = ObjectAnimator.ofFloat(handView, "scaleX", 1f, 1.1f, 1f, 1.1f, 1f).apply {
            duration = 1000L
        }
        val pulseY = ObjectAnimator.ofFloat(handView, "scaleY", 1f, 1.1f, 1f, 1.1f, 1f).apply {
            duration = 1000L
        }
        animatorSet2.playTogether(holdX, holdY, pulseX, pulseY)

        // Listeners are removed before cancel because cancel fires onAnimationEnd, which would
        // otherwise call goAnim again.
        handAnimator?.apply {
            removeAllListeners()
            cancel()
        }
        handAnimator = null
        handAnimator = AnimatorSet()
        handAnimator?.apply {
            playSequentially(animatorSet1, animatorSet2)
            addListener(object : SimpleAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    Logger.tag(TAG).debug("onAnimationEnd")
                    // Each finished cycle starts the next one until stopAnim sets isStop.
                    if (!isStop) {
                        Logger.tag(TAG).debug("not stop")
                        goAnim()
                    }
                }
            })
        }
        handAnimator?.start()
    }

    /**
     * 停止播放动画
     */
    fun stopAnim() {
        Logger.tag(TAG).debug("stopAnim")
        // Set before cancel so the onAnimationEnd that cancel triggers does not restart the loop.
        isStop = true
        handAnimator?.cancel()
        handAnimator?.removeAllListeners()
        handAnimator = null
        handView?.visibility = View.GONE
    }

    override fun onDetachedFromWindow() {
        // Ends the loop when the view leaves the window.
        stopAnim()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val TAG = "DiceGestureGuideLayout"
    }

}
