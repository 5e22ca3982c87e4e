/*
 * Plays an SVGA animation as an animatable Drawable. start() builds a ValueAnimator over the frame
 * indices, and its update listener writes each index into currentFrame, whose setter invalidates
 * so draw() renders that frame through SVGACanvasDrawer. isStarted records that playback was
 * requested, while isRunning turns true only when the animator reports its start and false on
 * stop() or cancellation. stop() detaches and cancels the animator, then notifies the registered
 * AnimationCallbacks. setVisible pauses playback on hide and resumes it on show, and the constant
 * state rebuilds a new drawable from the same video entity.
 */
package com.melnotia.maimai.ui.glide.svga

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.Animatable2Compat.AnimationCallback
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAVideoEntity
import com.opensource.svgaplayer.drawer.SVGACanvasDrawer
import com.melnotia.log.Logger

class GlideSvgaDrawable(
    val videoItem: SVGAVideoEntity,
    val dynamicItem: SVGADynamicEntity
) : Drawable(), Animatable2Compat {
    var scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER

    /**
     * 0 为无限循环
     */
    var loops = 0
    /**
     * Created in init from the two constructor entities and used only by draw() to render one
     * frame at a time.
     */
    private val drawer: SVGACanvasDrawer

    /**
     * 动画结束后是否清空界面
     */
    var isClearAfterStop = true
    var currentFrame = 0
        /**
         * Invalidation happens only on a real change, so repeated values from the animator cause
         * no extra redraws.
         */
        internal set(newValue) {
            if (field == newValue) {
                return
            }
            field = newValue
            invalidateSelf()
        }
    private val svgaConstantState = SvgaConstantState()
    private var animator: ValueAnimator? = null
    private var isStarted = false
    private var isRunning = false
    private var animationCallbacks: MutableList<AnimationCallback>? = null

    constructor(videoItem: SVGAVideoEntity) : this(videoItem, SVGADynamicEntity())

    init {
        drawer = SVGACanvasDrawer(videoItem, dynamicItem)
    }

    override fun getConstantState(): ConstantState {
        return svgaConstantState
    }

    /**
     * Returns null until start() has created an animator, and afterwards gives the scaled duration
     * of a single loop.
     */
    fun getDuration(): Long? {
        return animator?.duration
    }

    override fun draw(canvas: Canvas) {
        // With isClearAfterStop true, a stopped drawable paints nothing. With it false, the last
        // stored currentFrame keeps being drawn after stop.
        if (!isRunning && isClearAfterStop) {
            Logger.tag("GlideSvgaDrawable").d("draw, isNotRunning")
            return
        }

        drawer.drawFrame(canvas, currentFrame, scaleType)
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
        Logger.tag("GlideSvgaDrawable").d("visible：" + visible + ", restart: " + restart)
        // stop() clears isStarted, so the earlier value is restored here to let a later show
        // restart playback. Restarting builds a new animator from frame 0.
        if (!visible) {
            val wasStarted = isStarted
            stop()
            isStarted = wasStarted
        } else if (isStarted) {
            start()
        }
        return super.setVisible(visible, restart)
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSPARENT
    }

    override fun isRunning(): Boolean {
        return isRunning
    }

    override fun start() {
        Logger.tag("GlideSvgaDrawable").d("start")
        // Checks only isRunning, so a second start() during the short gap before onAnimationStart
        // would build a second animator.
        if (isRunning) {
            Logger.tag("GlideSvgaDrawable").d("isRunning")
            return
        }
        isStarted = true
        // The global animator duration scale may be turned off in developer options;
        // if so, reset it to 1.0x so the animation still plays.
        var animatorDurationScale = 1.0
        try {
            val animClazz = Class.forName("android.animation.ValueAnimator")
            if (animClazz != null) {
                val sDurationScaleField = animClazz.getDeclaredField("sDurationScale")
                if (sDurationScaleField != null) {
                    sDurationScaleField.isAccessible = true
                    // A field read or write failure lands in the catch, leaving the scale at 1.0.
                    // The write changes the scale for the whole process, not only this drawable.
                    animatorDurationScale = sDurationScaleField.getFloat(animClazz).toDouble()
                    if (animatorDurationScale == 0.0) {
                        sDurationScaleField.setFloat(animClazz, 1f)
                        animatorDurationScale = 1.0
                        Log.e(
                            "SVGAPlayer",
                            "The animation duration scale has been reset to 1.0x, because you closed it on developer options."
                        )
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val startFrame = 0
        val endFrame = videoItem.frames - 1
        val animator = ValueAnimator.ofInt(startFrame, endFrame)
        // startFrame is 0, so this is frames times the per-frame milliseconds. For example, 30
        // frames at 20 FPS gives 30 * 50 = 1500 ms.
        val frameDuration = (startFrame + endFrame + 1) * (1000 / videoItem.FPS)
        // ValueAnimator stretches its duration by the global scale, so dividing here keeps real
        // playback time unchanged. With a scale of 2.0, 1500 ms is set as 750 ms and plays back as
        // 1500 ms.
        val duration = frameDuration / animatorDurationScale
        animator.interpolator = LinearInterpolator()
        animator?.duration = duration.toLong()
        if (loops <= 0) {
            // loops of 0 or less, so just repeat infinitely.
            animator?.repeatCount = ValueAnimator.INFINITE
        } else {
            //the first loop is originally for playing.So set the repeatCount to (loop - 1).
            animator?.repeatCount = loops - 1
        }
        animator?.addUpdateListener { value -> currentFrame = value.animatedValue as Int }
        Logger.tag("GlideSvgaDrawable")
            .d("startFrame:$startFrame, endFrame:$endFrame, duration:${animator?.duration}, repeatCount:${animator?.repeatCount}")
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                isRunning = true
                notifyAnimationStartToListeners()
            }

            override fun onAnimationEnd(animation: Animator) {
                // A finite loop count ends here. stop() then resets the flags, clears the frame if
                // configured, and tells the callbacks.
                stop()
            }

            override fun onAnimationCancel(animation: Animator) {
                isRunning = false
            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })

        this.animator = animator
        animator.start()
    }

    override fun stop() {
        Logger.tag("GlideSvgaDrawable").d("stop")

        // Prevents a second end notification when stop() is called on an already stopped drawable.
        if (!isStarted && !isRunning) {
            return
        }
        isStarted = false
        isRunning = false
        // The listeners are removed before cancel(), so the cancel does not call back into
        // onAnimationCancel or onAnimationEnd and stop() does not run twice.
        animator?.removeAllListeners()
        animator?.removeAllUpdateListeners()
        animator?.cancel()
        if (isClearAfterStop) {
            invalidateSelf()

        }
        notifyAnimationEndToListeners()
    }

    private fun notifyAnimationStartToListeners() {
        animationCallbacks?.forEach {
            it.onAnimationStart(this)
        }
    }

    private fun notifyAnimationEndToListeners() {
        animationCallbacks?.forEach {
            it.onAnimationEnd(this)
        }
    }

    override fun unregisterAnimationCallback(callback: AnimationCallback): Boolean {
        return animationCallbacks?.remove(callback) ?: false
    }

    /**
     * The list is created on first use, and a callback that is already registered is not added
     * again.
     */
    override fun registerAnimationCallback(callback: AnimationCallback) {
        if (animationCallbacks == null) {
            animationCallbacks = ArrayList()
        }
        if (animationCallbacks?.contains(callback) == false) {
            animationCallbacks?.add(callback)
        }
    }

    override fun clearAnimationCallbacks() {
        animationCallbacks?.clear()
    }

    private inner class SvgaConstantState : ConstantState() {
        /**
         * Uses the single-argument constructor, so the copy gets a new empty SVGADynamicEntity.
         * Only loops and isClearAfterStop are carried over, and scaleType starts at FIT_CENTER.
         */
        override fun newDrawable(): GlideSvgaDrawable {
            val drawable = GlideSvgaDrawable(videoItem)
            drawable.loops = loops
            drawable.isClearAfterStop = isClearAfterStop
            return drawable
        }

        override fun getChangingConfigurations(): Int {
            return 0
        }
    }

    companion object {
        private const val TAG = "GlideSvgaDrawable"
    }

}
