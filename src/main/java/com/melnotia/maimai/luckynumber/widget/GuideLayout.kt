/*
 * Shows a hand icon that hops over the visible rows of a RecyclerView as a looping guide gesture.
 * startAnim collects one target point per visible row while the point list is empty, then starts
 * goAnim. goAnim moves the hand from its current translation to the next point and pulses it
 * there. Its end listener calls goAnim again until stopAnim sets the stop flag. The point list and
 * its cursor persist across stop and start, and detaching from the window stops the loop.
 */
package com.melnotia.maimai.luckynumber.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.log.Logger
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.luckynumber.R
import com.melnotia.maimai.utils.RtlUtils
import com.melnotia.maimai.utils.SimpleAnimatorListener

class GuideLayout : FrameLayout {
    /**
     * Created in init as a 40dp square and kept GONE until goAnim shows it.
     */
    private var handView: View? = null
    private var handAnimator: AnimatorSet? = null
    /**
     * Cursor into pointsArray, advanced by nextPoint and wrapped back to 0 after the last entry.
     */
    private var pointIndex = 0

    private val pointsArray: MutableList<PointF> = arrayListOf()

    private var isStop = false

    companion object {
        private const val TAG = "GuideLayout"
    }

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

    private fun init(context: Context) {
        handView = View(context)
        val lp = LayoutParams(ResourceUtils.dp2px(40f), ResourceUtils.dp2px(40f))
        addView(handView, lp)
        handView?.visibility = GONE
        handView?.setBackgroundResource(R.mipmap.ic_luckynumber_hand)
    }

    /**
     * Returns the point at the cursor and then advances it cyclically, so three points come back
     * as 0, 1, 2, 0, and so on. An empty list yields the origin every time.
     */
    private fun nextPoint(): PointF {
        return if (ListUtils.isEmpty(pointsArray)) {
            PointF(0f, 0f)
        } else pointsArray[pointIndex].also {
            if (pointIndex == pointsArray.size - 1) {
                pointIndex = 0
            } else {
                pointIndex++
            }
        }
    }

    fun startAnim(recyclerView: RecyclerView?) {
        Logger.tag(TAG).log("startAnim")
        // Returns early while a hop is running, so repeated calls don't restart or stack
        // animations.
        val isRunning = handAnimator?.isRunning
        if (isRunning == true) {
            Logger.tag(TAG).log("animator is running")
            return
        }
        // Posting defers the work until the RecyclerView has handled pending layout, so the
        // visible positions and child views reflect laid-out rows.
        recyclerView?.post {
            if (pointsArray.size <= 0) {
                val layoutManager =
                    recyclerView.layoutManager as LinearLayoutManager? ?: return@post
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                if (firstVisibleItemPosition <= lastVisibleItemPosition) {
                    for (index in firstVisibleItemPosition..lastVisibleItemPosition) {
                        layoutManager.findViewByPosition(index)?.let {
                            // The point is the row's top-left corner shifted by 40dp right and
                            // 19dp down. A row at y = 300px lands at 300px plus 19dp converted to
                            // pixels.
                            val x = it.x + ResourceUtils.dp2px(40f)
                            val y = it.y + ResourceUtils.dp2px(19f)
                            // Mirror horizontally for right-to-left layouts
                            pointsArray.add(
                                PointF(if (RtlUtils.isRtl()) -x else x, y)
                            )
                        }
                    }
                }
                // Under RTL the list is reversed, so the hand visits the rows from the last
                // visible one to the first.
                if (RtlUtils.isRtl()) {
                    pointsArray.reverse()
                }
            }
            // Cleared here so a loop stopped earlier by stopAnim keeps repeating again.
            isStop = false
            goAnim()
        }
    }

    private fun goAnim() {
        Logger.tag(TAG).log("goAnim")
        val view = handView ?: return
        view.visibility = VISIBLE
        // Starting from the view's current translation makes each hop continue from where the
        // previous one ended.
        val currentPoint = PointF(view.translationX, view.translationY)
        val targetPoint = this.nextPoint()
        val move2Target = AnimatorSet()
        val moveTranslationX =
            ObjectAnimator.ofFloat(view, "translationX", currentPoint.x, targetPoint.x).apply {
                duration = 200
            }
        val moveTranslationY =
            ObjectAnimator.ofFloat(view, "translationY", currentPoint.y, targetPoint.y).apply {
                duration = 200
            }
        move2Target.playTogether(moveTranslationX, moveTranslationY)
        val stayAndShow = AnimatorSet()
        // The stay phase holds the hand at the target for 1000ms while scale pulses to 1.1 twice.
        // Together with the 200ms move, one hop takes 1200ms.
        val stayTranslationX = ObjectAnimator.ofFloat(view, "translationX", targetPoint.x, targetPoint.x)
            .apply {
                duration = 1000
            }
        val stayTranslationY = ObjectAnimator.ofFloat(view, "translationY", targetPoint.y, targetPoint.y)
            .apply {
                duration = 1000
            }
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.1f, 1f, 1.1f, 1f).apply {
            duration = 1000
        }
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.1f, 1f, 1.1f, 1f).apply {
            duration = 1000
        }
        stayAndShow.playTogether(stayTranslationX, stayTranslationY, scaleX, scaleY)
        // Listeners are removed before cancel, because cancel fires onAnimationEnd, which would
        // otherwise call goAnim again.
        handAnimator?.apply {
            removeAllListeners()
            cancel()
        }
        handAnimator = null
        handAnimator = AnimatorSet().also {
            it.playSequentially(move2Target, stayAndShow)
        }
        handAnimator?.addListener(object : SimpleAnimatorListener() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                Logger.tag(TAG).log("onAnimationEnd")
                // Each completed hop immediately schedules the next, which forms the endless loop.
                if (!isStop) {
                    Logger.tag(TAG).log("not stop")
                    this@GuideLayout.goAnim()
                    return
                }
            }
        })
        handAnimator?.start()
    }

    fun stopAnim() {
        Logger.tag(TAG).log("stopAnim")
        // Set before cancel, since cancelling fires onAnimationEnd and the listener checks this
        // flag.
        isStop = true
        handAnimator?.cancel()
        handAnimator?.removeAllListeners()
        handAnimator = null
        handView?.visibility = GONE
    }

    /**
     * Stopping here keeps the self-restarting loop from running on a detached view.
     */
    override fun onDetachedFromWindow() {
        stopAnim()
        super.onDetachedFromWindow()
    }
}
