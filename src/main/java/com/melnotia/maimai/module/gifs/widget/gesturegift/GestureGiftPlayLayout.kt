/*
 * Queues gift-drawing notifications and replays them one at a time. For each one, the gift image
 * is stamped at every point of its track in turn, then all stamps grow and fade together, and the
 * next queued item starts. addDrawTrack enqueues an item and starts playback only when idle.
 * startAnim polls an item, loads its image through ImageLoader2, and on success passes the parsed
 * track to executeAnim, which schedules the stamps and the fade on animHandler. The fade's end
 * listener clears the views and calls startAnim again, so the loop runs until the queue empties
 * and stopAnim hides the layout.
 */
package com.melnotia.maimai.module.gifs.widget.gesturegift

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.module.gift.GiftCache
import com.melnotia.maimai.net.model.jce.GiftDrawNotify
import com.melnotia.maimai.net.model.jce.GiftDrawTrack
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.utils.JsonUtils
import java.util.ArrayDeque

class GestureGiftPlayLayout : FrameLayout {
    private var isRunning: Boolean = false
    private val animHandler = Handler()
    private var imageWidth = ResourceUtils.dp2px(32f)
    private var imageHeight = ResourceUtils.dp2px(32f)
    private var visibleAnimator: AnimatorSet? = null
    private var invisibleAnimator: AnimatorSet? = null
    private val itemVisibleTime = 150L
    private val itemInVisibleTime = 500L
    private val visibleTime = 1000L

    private val pointsDeque = ArrayDeque<GiftDrawNotify>()
    /**
     * Each startAnim call captures this counter and stopAnim increments it, so an image load that
     * finishes after a stop sees a mismatch and returns without touching the views.
     */
    private var playGeneration = 0

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        layoutDirection = View.LAYOUT_DIRECTION_LTR
    }


    /**
     * If a run is already in progress, the item waits in the deque and is picked up when the
     * current fade ends.
     */
    fun addDrawTrack(giftDrawNotify: GiftDrawNotify) {
        pointsDeque.add(giftDrawNotify)
        if (!isRunning) {
            startAnim()
        }
    }


    private fun startAnim() {
        // An empty queue ends the loop: stopAnim resets the state and hides the view.
        if (pointsDeque.size <= 0) {
            stopAnim()
            return
        }
        isRunning = true
        visibility = VISIBLE
        val gestureGift = pointsDeque.poll()
        val generation = playGeneration
        // A gift id missing from GiftCache is skipped by moving straight on to the next queued
        // item.
        if (GiftCache.getGift(gestureGift.giftId) == null) {
            startAnim()
            return
        }
        ImageLoader2.load(context, GiftCache.getGift(gestureGift.giftId).gUrl, object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                // This callback belongs to a load started before stopAnim, so it is dropped;
                // returning false leaves Glide's default handling in place.
                if (generation != playGeneration) return false
                startAnim()
                return false
            }

            override fun onResourceReady(giftDrawable: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                if (generation != playGeneration) return false
                val point = JsonUtils.parseJson(gestureGift.drawTrack, GiftDrawTrack::class.java)
                // Playback needs a drawable and a non-empty track list; otherwise this item is
                // skipped and the next one is tried.
                if (giftDrawable != null && point != null && point.trackList != null && point.trackList.size > 0) {
                    executeAnim(giftDrawable, point)
                } else {
                    startAnim()
                }
                return false
            }
        })
    }

    private fun executeAnim(giftDrawable: Drawable, point: GiftDrawTrack) {
        val layoutParams = this.layoutParams
        // Height follows width times ratio, e.g. ratio 0.75 on a 400px-wide layout gives 300px, so
        // the fractional track coordinates keep their shape.
        val i = (point.ratio * measuredWidth).toInt()
        layoutParams.height = i
        setLayoutParams(layoutParams)
        for ((index, f) in point.trackList.withIndex()) {
            // Stamps are spaced by itemVisibleTime: with four points they appear at 0, 150, 300
            // and 450 ms.
            animHandler.postDelayed({ addItemView(this, giftDrawable, f) }, index * itemVisibleTime)
        }
        // The fade starts after the last stamp slot plus visibleTime, e.g. four points give
        // 4*150+1000 = 1600 ms.
        animHandler.postDelayed({ fadeOutChildren(this) }, point.trackList.size * itemVisibleTime + visibleTime)
    }

    fun stopAnim() {
        isRunning = false
        // Invalidates pending image-load callbacks; removeCallbacksAndMessages(null) then drops
        // every scheduled stamp and fade.
        playGeneration++
        invisibleAnimator?.cancel()
        visibleAnimator?.cancel()
        pointsDeque.clear()
        animHandler.removeCallbacksAndMessages(null)
        removeAllViews()
        visibility = GONE
    }

    /**
     * Stopping here keeps posted runnables and animators from working on a view that has left the
     * window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnim()
    }

    companion object {

        /**
         * Centers the stamp on the point by subtracting half the image size from the
         * fraction-scaled coordinates, e.g. x 0.5 on a 400px layout with a 64px image gives 168px.
         * Only the latest pulse is kept in invisibleAnimator, so stopAnim can cancel just that
         * one.
         */
        private fun addItemView(layout: GestureGiftPlayLayout, giftDrawable: Drawable, f: PointF) {
            val view = View(layout.context)
            val layoutParams = FrameLayout.LayoutParams(layout.imageWidth, layout.imageHeight)
            view.background = giftDrawable
            view.layoutParams = layoutParams
            layout.addView(view)
            view.x = f.x * layout.measuredWidth - layout.imageWidth / 2
            view.y = f.y * layout.measuredHeight - layout.imageHeight / 2
            val animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.2f, 1f).setDuration(layout.itemVisibleTime)
            val animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.2f, 1f).setDuration(layout.itemVisibleTime)
            layout.invisibleAnimator = AnimatorSet().apply {
                playTogether(animatorX, animatorY)
            }
            layout.invisibleAnimator?.start()
        }

        private fun fadeOutChildren(layout: GestureGiftPlayLayout) {
            val list = mutableListOf<Animator>()
            for (i in 0 until layout.childCount) {
                val animatorX = ObjectAnimator.ofFloat(layout.getChildAt(i), "scaleX", 1f, 1.8f).setDuration(layout.itemInVisibleTime)
                val animatorY = ObjectAnimator.ofFloat(layout.getChildAt(i), "scaleY", 1f, 1.8f).setDuration(layout.itemInVisibleTime)
                val alpha = ObjectAnimator.ofFloat(layout.getChildAt(i), "alpha", 1f, 0f).setDuration(layout.itemInVisibleTime)
                list.add(AnimatorSet().apply {
                    playTogether(animatorX, animatorY, alpha)
                })
            }
            // Every child scales to 1.8x and fades to transparent together over itemInVisibleTime.
            layout.visibleAnimator = AnimatorSet().apply { playTogether(list) }
            layout.visibleAnimator
                    ?.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationEnd(animation: Animator?) {
                            // Cancelling an Animator also delivers onAnimationEnd, so this check
                            // keeps a cancel from stopAnim from restarting the loop.
                            if (layout.isRunning) {
                                layout.removeAllViews()
                                layout.startAnim()
                            }
                        }

                        override fun onAnimationRepeat(animation: Animator?) {

                        }

                        override fun onAnimationCancel(animation: Animator?) {

                        }

                        override fun onAnimationStart(animation: Animator?) {
                        }
                    })
            layout.visibleAnimator?.start()

        }
    }
}
