/*
 * Plays a one-shot race-start sequence over an inflated layout of layered views. A white flash
 * fades out, two layers slide in from the right, a second flash covers their removal, and a final
 * layer fades and swings before the whole view hides itself. The sequence starts only once start
 * has been called and the layout is ready, whichever happens second. It is driven by postDelayed
 * callbacks and animator end listeners rather than a single timeline, and dismiss cuts it short
 * with one flash.
 */
package com.melnotia.maimai.car.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import com.melnotia.maimai.car.R
import com.melnotia.maimai.common.AppGlobals.ResourceUtils as DisplayUtils
import com.melnotia.maimai.utils.SimpleAnimatorListener as AnimatorEndListener
/**
 * Des:赛车跑动动画
 */
class CarRunAnimLayout : FrameLayout {

    /**
     * The layer views are looked up in runAnimations, so they stay null until the sequence has run
     * once.
     */
    private var bgView: View?=null

    private var whiteView: View?=null

    private var dupView: View?=null

    private var tupView: View?=null

    private var gyunView: View?=null

    /**
     * started records a request from start, and inflated records that the children can be looked
     * up; runAnimations needs both.
     */
    private var started: Boolean = false
    private var inflated: Boolean = false

    constructor(context: Context): super(context) {
        LayoutInflater.from(context).inflate(R.layout.car_layout_run_anim, this)
        // The framework calls onFinishInflate only when this view comes from XML, so a view built
        // in code marks itself ready here, while the XML constructors leave that to
        // onFinishInflate.
        this.inflated = true
    }

    constructor(context: Context, attributeSet: AttributeSet?): super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.car_layout_run_anim, this)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleRes: Int): super(context, attributeSet, defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.car_layout_run_anim, this)
    }

    fun start() {
        this.started = true
        // If the layout is not ready yet, onFinishInflate runs the sequence later, because started
        // stays true.
        if (inflated)
            runAnimations()
    }

    /**
     * 开始运行动画
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        this.inflated = true
        // This does nothing unless start was already called.
        runAnimations()
    }

    private fun runAnimations() {
        if (!started)
            return

        visibility = View.VISIBLE
        bgView = findViewById(R.id.view_car_run_anim_bg)
        whiteView = findViewById(R.id.view_car_run_white)
        dupView = findViewById(R.id.view_car_run_dup)
        tupView = findViewById(R.id.view_car_run_tup)
        gyunView = findViewById(R.id.view_car_run_gyun)
        // The background and race layers are shown again because the end of a previous run hides them.
        bgView?.visibility = View.VISIBLE
        dupView?.visibility = View.VISIBLE
        tupView?.visibility = View.VISIBLE

        whiteView?.let {
            // Timeline from this call: white fades out over 0–200ms, dup slides in over 100–400ms,
            // tup slides in over 300–700ms, a second flash runs 700–1300ms, the layers are hidden
            // at 1000ms, and gyun fades and turns over 1000–3400ms, after which this view hides.
            val decA0 = ObjectAnimator.ofFloat(it, "alpha", 1f, 0f)
            decA0.duration = 200
            decA0.start()
            postDelayed(object : Runnable {
                override fun run() {
                    dupView?.let {
                        // Both sliding layers start 375dp to the right and stop at different
                        // offsets: dup at 38dp and tup at 56dp.
                        val tranX0 = (DisplayUtils.dp(context, 375f)).toFloat()
                        val tranX1 = (DisplayUtils.dp(context, 38f)).toFloat()
                        val dupAnim = ObjectAnimator.ofFloat(it, "translationX", tranX0, tranX1)
                        dupAnim.duration = 300
                        dupAnim.start()
                    }

                }
            }, 100)
            postDelayed(object : Runnable {
                override fun run() {
                    tupView?.let {
                        val tranX0 = DisplayUtils.dp(context, 375f).toFloat()
                        val tranX1 = DisplayUtils.dp(context, 56f).toFloat()
                        val tupAnim = ObjectAnimator.ofFloat(it, "translationX", tranX0, tranX1)
                        tupAnim.duration = 400
                        tupAnim.addListener(object : AnimatorEndListener() {
                            override fun onAnimationEnd(animation: Animator?) {
                                super.onAnimationEnd(animation)
                                // The second flash starts once tup has landed. 300ms into it,
                                // while the flash is at full white, the background and sliding
                                // layers are removed behind it.
                                whiteView?.let {
                                    val decA3 = ObjectAnimator.ofFloat(it, "alpha", 0f, 1f, 0f)
                                    decA3.duration = 600
                                    decA3.start()
                                    postDelayed(object : Runnable {
                                        override fun run() {
                                            bgView?.visibility = View.GONE
                                            dupView?.visibility = View.GONE
                                            tupView?.visibility = View.GONE
                                            gyunView?.let {
                                                val leftRight = ObjectAnimator.ofFloat(it, "alpha", 1f, 0f)
                                                leftRight.duration = 2400
                                                leftRight.addListener(object : AnimatorEndListener() {
                                                    override fun onAnimationEnd(animation: Animator?) {
                                                        super.onAnimationEnd(animation)
                                                        // Hiding the whole layout ends the sequence once the
                                                        // 2400ms fade completes.
                                                        visibility = View.GONE
                                                    }
                                                })
                                                leftRight.start()

                                                // The layer turns from 16 to -7 degrees over the
                                                // same 2400ms as the fade, pivoting on its right
                                                // edge at half its height above its top.
                                                val anim = RotateAnimation(16f, -7f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, -0.5f)
                                                anim.duration = 2400
                                                anim.repeatCount = 0
                                                gyunView?.startAnimation(anim)
                                            }

                                        }
                                    }, 300)
                                }
                            }
                        })
                        tupAnim.start()
                    }

                }
            }, 300)
        }

    }

    fun dismiss() {
        // The layers hide at once rather than fading.
        bgView?.visibility = View.GONE
        dupView?.visibility = View.GONE
        tupView?.visibility = View.GONE
        // The view stays visible only when an earlier run found whiteView, so that the flash can
        // play; otherwise it hides at once.
        visibility = if (whiteView != null) View.VISIBLE else View.GONE
        whiteView?.let {
            val decA3 = ObjectAnimator.ofFloat(it, "alpha", 0f, 1f, 0f)
            decA3.duration = 600
            decA3.addListener(object : AnimatorEndListener() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    // The view hides when the 600ms flash ends, leaving it invisible just as the
                    // white fades back to 0.
                    visibility = View.GONE
                }
            })
            decA3.start()
        }

    }

}
