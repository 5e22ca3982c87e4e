/*
 * Shows a race car as a looping image animation and slides it across the screen according to
 * elapsed race time. Assigning roundCar starts the normal animation. updatePosition finds the
 * current track segment, switches between normal and speed animations, and sets translationX.
 * advance then steps the car forward after the race and reports when it leaves the screen. Both
 * animations load asynchronously through Glide from asset zips and are cached, and isNormal and
 * hasDetach decide whether a late load is still shown.
 */
package com.melnotia.maimai.car.widget

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import androidx.appcompat.widget.AppCompatImageView
import android.util.AttributeSet
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.melnotia.log.Logger
import com.melnotia.maimai.car.CarDataHub
import com.melnotia.maimai.car.bean.RoundCar
import com.melnotia.maimai.common.AppGlobals.ListUtils as CollectionUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils as DisplayUtils
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.ui.glide.anim.AnimationResource

class CarView : AppCompatImageView {

    companion object {
        private const val TAG = "CarView"
    }

    var screenWidth = ScreenUtils.getScreenWidth(context)

    /**
     * Every assignment, null included, switches the view to the normal animation.
     */
    var roundCar: RoundCar? = null
        set(value) {
            field = value
            showNormal(true)
        }

    /**
     * Reflects the last choice made by updatePosition: true while the current track raises the
     * percent.
     */
    var isSpeed = false

    private var normalAnim: AnimationDrawable? = null
    private var speedAnim: AnimationDrawable? = null

    /**
     * Zero means advance has not run yet, so the first call seeds it from the current
     * translationX.
     */
    private var startX = 0F

    var runListener: RunListener? = null
    /**
     * Records which animation was requested last, so an async load finishing after a switch does
     * not display the wrong one.
     */
    private var isNormal: Boolean = true

    /**
     * Set once on detach and never reset; loads finishing afterwards are cached but not displayed.
     */
    private var hasDetach = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Reuses the cached normal animation and only restarts it when it is not already the drawable;
     * otherwise loads the car's asset zip.
     */
    private fun showNormal(initial: Boolean) {
        isNormal = true
        if (normalAnim != null) {
            if (drawable != normalAnim) {
                setImageDrawable(normalAnim)
                normalAnim?.start()
            }
            return
        }

        Glide.with(context).`as`(AnimationResource::class.java)
                .load("file:///android_asset/car/car${roundCar?.car}.zip").into(object : SimpleTarget<AnimationResource>() {
                    override fun onResourceReady(resource: AnimationResource, transition: Transition<in AnimationResource>?) {
                        if (resource.animationDrawable != null) {
                            normalAnim = resource.animationDrawable
                            // The load completes later, by which time showSpeed may have run or
                            // the view may have detached.
                            if (isNormal && !hasDetach) {
                                setImageDrawable(normalAnim)
                                normalAnim?.start()
                            }
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        setImageDrawable(placeholder)
                    }

                })

    }

    /**
     * Clears isNormal first so a pending normal load will not replace the speed animation.
     */
    private fun showSpeed() {
        isNormal = false
        if (speedAnim != null) {
            if (drawable != speedAnim) {
                setImageDrawable(speedAnim)
                speedAnim?.start()
            }
            return
        }

        Glide.with(context).`as`(AnimationResource::class.java)
                .load("file:///android_asset/car/carSpeed${roundCar?.car}.zip").into(object : SimpleTarget<AnimationResource>() {
                    override fun onResourceReady(resource: AnimationResource, transition: Transition<in AnimationResource>?) {
                        if (resource.animationDrawable != null) {
                            speedAnim = resource.animationDrawable
                            if (!isNormal && !hasDetach) {
                                setImageDrawable(speedAnim)
                                speedAnim?.start()
                            }
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        setImageDrawable(placeholder)
                    }

                })
    }

    /**
     * Returns without moving if the race config, countdown settings or track list is missing.
     */
    fun updatePosition() {

        val config = CarDataHub.getInstance().raceConfig ?: return
        val countDownConfig = config.countDownConfig
                ?: return
        val waitBet = countDownConfig.waitBet
        val end = config.countDownConfig?.settle
                ?: return

        val list = roundCar?.carTracks() ?: return
        // Milliseconds since the race started, after the bet and settle countdowns
        val elpanse = System.currentTimeMillis() - CarDataHub.getInstance().roundStartTime * 1000L - (waitBet + end) * 1000L
        var car = 0L
        var curIndex = -1
        // Accumulates segment end times in milliseconds until one reaches the elapsed time. With
        // times 2, 3 and 4 s and 4000 ms elapsed, the totals 2000 then 5000 give curIndex 1.
        for ((index, carTrack) in list.withIndex()) {
            car += carTrack.time * 1000L
            if (car >= elpanse) {
                curIndex = index
                break
            }
        }
        val lastIndex = curIndex - 1
        // When elapsed time is past every segment, or the list is empty, curIndex stays -1,
        // onFinal fires and the position is unchanged.
        val carTrack = CollectionUtils.getOrNull(list, curIndex) ?: run {
            runListener?.onFinal()
            return
        }
        val lastCarTrack = CollectionUtils.getOrNull(list, lastIndex)
        // Start position before the first track
        val lastPercent = lastCarTrack?.percent ?: 28 / 150.0
        val curPercent = carTrack.percent

        // A rising percent picks the speed animation; an equal or falling one picks normal.
        if (curPercent > lastPercent) {
            isSpeed = true
            showSpeed()
        } else {
            isSpeed = false
            showNormal(false)
        }

        // Continuing the example: allPreTime is 2000, perTime is 2000 and timePercent is about
        // 0.667. Percents 0.3 and 0.6 then give a finalPercent of 0.5.
        val allPreTime = (0 until curIndex).sumBy { list[it].time } * 1000L
        val perTime = elpanse - allPreTime
        val timePercent = perTime / (carTrack.time * 1000).toDouble()

        val finalPercent = lastPercent + (curPercent - lastPercent) * timePercent

        Logger.tag(TAG).info("car:${roundCar?.car} --> lastIndex:$lastIndex, curIndex:$curIndex, lastPercent:$lastPercent, " +
                "curPercent:$curPercent, timePercent:$timePercent, finalPercent:$finalPercent")

        // Subtracting measuredWidth puts the view's right edge at finalPercent of the screen
        // width.
        translationX = (screenWidth * finalPercent - measuredWidth).toFloat()
    }

    /**
     * Moves 10 dp per call. Once translationX reaches screenWidth, onEnd fires on every later
     * call.
     */
    fun advance() {
        if (startX == 0F) {
            startX = translationX
        }

        startX += DisplayUtils.dp2px(10F)
        translationX = startX
        if (translationX >= screenWidth) {
            runListener?.onEnd()
        }
    }

    /**
     * updatePosition calls onFinal when the tracks are used up, and advance calls onEnd when the
     * car is off screen.
     */
    interface RunListener {

        fun onEnd()

        fun onFinal()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        hasDetach = true
    }
}
