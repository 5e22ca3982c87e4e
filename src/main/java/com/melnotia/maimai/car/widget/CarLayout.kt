/*
 * Runs a car race animation inside a FrameLayout. After inflation it builds one CarView per round
 * car from CarDataHub's race info, stacking them 35dp apart, and adds a hidden column of bet rows
 * and a grass strip along the bottom. startUpdates starts a Handler that re-sends its own message
 * after every pass while updating is set. Each pass moves the cars, switches between two looping
 * sounds, scrolls both backgrounds and, depending on the three public flags, moves the highlight,
 * zooms or pans the content, or shows the bets. When a car's listener reports onFinal, raceEnded
 * becomes true: later passes advance the cars instead, and the run line drifts left with the
 * background. stopUpdates or detaching drops pending messages and stops scrolling, sounds and the
 * SVGA.
 */
package com.melnotia.maimai.car.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.melnotia.log.Logger
import com.melnotia.maimai.car.CarDataHub
import com.melnotia.maimai.car.R
import com.melnotia.maimai.car.bean.RaceInfo
import com.melnotia.maimai.common.AppGlobals.ResourceUtils as DisplayUtils
import com.melnotia.maimai.ui.glide.ImageLoader
import com.melnotia.maimai.ui.glide.svga.GlideSvgaDrawable
import com.melnotia.maimai.utils.SimpleAnimatorListener as AnimatorEndListener
import com.melnotia.maimai.utils.ViewUtils

/**
 * 赛车动画容器
 */
class CarLayout : FrameLayout {

    /**
     * Created on the first startUpdates and reused afterwards; stopUpdates empties its queue.
     */
    private var raceHandler: RaceHandler? = null

    private var contentLayout: ViewGroup? = null
    private var autoPlayBackground: CarBackgroundView? = null
    private var grassBackground: CarBackgroundView? = null
    private var runLine: View? = null
    private var highlightView: View? = null
    private var betLayout: FrameLayout? = null
    private var focusSvgaView: ImageView? = null

    /**
     * All three flags are read on every handler pass, so changing one takes effect on the next
     * pass without restarting updates.
     */
    var showHighLight = false
    var showFocusSvga = false
    var showBetLayout = false
    /**
     * Keeps repeated loadFocusSvga calls, one per pass, from starting new loads; it is cleared
     * only on load failure or stopFocusSvga.
     */
    private var svgaLoading = false
    /**
     * Decides whether the handler re-sends its message, and keeps startUpdates from starting a
     * second message chain.
     */
    private var updating = false
    /**
     * Set by CarRunListener.onFinal; it switches the handler from updatePosition to advance and
     * enables the run-line drift.
     */
    private var raceEnded = false
    /**
     * The contentLayout translationY that the last vertical pan animated to. It is the start value
     * of the next pan and is compared with the new target to skip repeat animations.
     */
    private var lastTranslationY = 0f
    private var focusAnimator: AnimatorSet? = null
    /**
     * Stays false until the one-time zoom animation ends, so vertical pans never overlap the zoom.
     */
    private var focusAnimDone = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()

        contentLayout = findViewById(R.id.layout_car_content)
        autoPlayBackground = findViewById(R.id.layout_auto_play)
        runLine = findViewById(R.id.view_car_run_line)
        highlightView = findViewById(R.id.view_car_highlight)

        focusSvgaView = findViewById(R.id.svga_car_focus)

        // Cars and the bet column are added before the grass, so the grass is the last child and
        // FrameLayout draws it above them.
        setupCarViews()

        // 创建底部草地背景
        grassBackground = CarBackgroundView(context).apply {
            loadTiles(
                R.mipmap.bg_car_grass_1,
                R.mipmap.bg_car_grass_2,
                DisplayUtils.dp2px(27f)
            )
        }
        // 添加到 layout_car_content 底部
        val grassTotalHeight = DisplayUtils.dp2px(27f)
        // Uses the same 27dp height passed to loadTiles, pinned to the bottom of contentLayout.
        val grassLp = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, grassTotalHeight).apply {
            gravity = Gravity.BOTTOM
        }
        contentLayout?.addView(grassBackground, grassLp)

        // 背景每滚动一次，若赛程已结束，跑道线跟着背景向左移动
        autoPlayBackground?.onUpdateListener = (object : CarBackgroundView.OnUpdateListener {
            override fun onUpdate(scrollDistance: Int) {
                if (!raceEnded) return
                val diff = if (scrollDistance < 0) 3 else scrollDistance
                val lineX = (runLine?.translationX ?: measuredWidth.toFloat()) - diff
                Logger.tag("CarLayout").log("onUpdateListener: diff:$scrollDistance, lineX:$lineX")
                runLine?.translationX = lineX
            }
        })
    }

    private fun setupCarViews() {
        // Without race info or a car list, no cars are built and betLayout stays null, so
        // displayBetLayout and hideBetLayout do nothing.
        val raceInfo = CarDataHub.getInstance().getRaceInfo() ?: return
        val roundCarList = raceInfo.roundCarList ?: return

        roundCarList.forEachIndexed { index, roundCar ->
            val carView = CarView(context).apply {
                val lp = LayoutParams(
                    DisplayUtils.dip2px(context, 100f),
                    DisplayUtils.dip2px(context, 50f)
                ).apply {
                    // Row index 2 gets 32.5dp + 70dp = 102.5dp, with each dip2px rounded
                    // separately; 50dp-tall cars 35dp apart overlap by 15dp.
                    topMargin = DisplayUtils.dip2px(context, 32.5f) + DisplayUtils.dip2px(context, 35f) * index
                    gravity = Gravity.START
                }
                contentLayout?.addView(this, lp)
                // 起始位置：左侧外 30dp
                translationX = -DisplayUtils.dip2px(context, 30f).toFloat()
                this.roundCar = roundCar
                // Each car gets its own listener holding that car and this layout.
                runListener = CarRunListener(this, this@CarLayout, raceInfo)
            }
        }

        // 下注布局，默认隐藏
        betLayout = FrameLayout(context).apply {
            val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT).apply {
                gravity = Gravity.START
            }
            contentLayout?.addView(this, lp)
            visibility = View.GONE
        }

        // 下注条目
        roundCarList.forEachIndexed { index, roundCar ->
            val itemView = LayoutInflater.from(context).inflate(R.layout.car_item_bet_layout, null)
            val tvNo = itemView?.findViewById<TextView>(R.id.tv_car_item_no)
            val tvBet = itemView?.findViewById<View>(R.id.tv_car_item_bet)
            val ivArrow = itemView?.findViewById<View>(R.id.iv_car_item_arrow)

            val lp = LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtils.dip2px(context, 50f)).apply {
                gravity = Gravity.START
                // Index 0 gives 35 + 0 + 7 = 42dp and index 1 gives 70dp, so the first row sits
                // 9.5dp below its car and the others sit 2.5dp below.
                topMargin = DisplayUtils.dip2px(context, 35f) + DisplayUtils.dip2px(context, 35f) * index +
                        if (index == 0) DisplayUtils.dp2px(7f) else 0
            }
            betLayout?.addView(itemView, lp)

            tvNo?.text = roundCar.car.toString()
            val myBets = raceInfo.userBetList
            // Shows the bet marker and arrow only on rows whose car number appears in the user's
            // bet list; a null list changes nothing.
            if (myBets?.any { it.car == roundCar.car } == true) {
                tvBet?.visibility = View.VISIBLE
                ivArrow?.visibility = View.VISIBLE
            }
        }
    }

    fun displayBetLayout() {
        betLayout?.visibility = View.VISIBLE
    }

    fun hideBetLayout() {
        betLayout?.visibility = View.GONE
    }

    fun loadFocusSvga() {
        if (svgaLoading) return
        svgaLoading = true

        ImageLoader.loadSvga(
            context,
            focusSvgaView,
            CarDataHub.getInstance().raceConfig?.focusSvgaUrl,
            object : RequestListener<GlideSvgaDrawable> {
                // Returning false lets Glide set the drawable on the target as usual.
                override fun onResourceReady(
                    resource: GlideSvgaDrawable?,
                    model: Any?,
                    target: Target<GlideSvgaDrawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean = false

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GlideSvgaDrawable>?, isFirstResource: Boolean): Boolean {
                    // Clearing the flag lets the next handler pass try the load again.
                    svgaLoading = false
                    return false
                }
            }
        )
    }

    fun stopFocusSvga() {
        svgaLoading = false
        ViewUtils.stopAnimation(focusSvgaView)
    }

    /** 重置跑道线到初始位置 */
    fun resetRunLine() {
        // Rest position at 74dp; startUpdates treats any positive translationX as still resting
        // and slides the line in.
        runLine?.translationX = DisplayUtils.dp2px(74f).toFloat()
    }

    /** 跑道线从初始位置滑入赛道 */
    private fun slideLineOut() {
        runLine?.apply {
            // Always animates from 74dp to -20dp over 200ms, whatever the current position.
            ObjectAnimator.ofFloat(this, "translationX",
                DisplayUtils.dp2px(74f).toFloat(), -DisplayUtils.dp2px(20f).toFloat()).apply {
                duration = 200L; start()
            }
        }
    }

    fun startUpdates() {
        if (updating) return
        // 跑道线仍在初始位置时滑入赛道
        if ((runLine?.translationX ?: 0f) > 0f) slideLineOut()
        updating = true
        if (raceHandler == null) {
            raceHandler = RaceHandler()
        }
        // Only the first pass is sent from here; each pass then re-sends message 1 itself while
        // updating stays true.
        raceHandler?.sendEmptyMessage(1)
    }

    fun stopUpdates() {
        updating = false
        // Dropping the queued message ends the loop even if a pass is already pending.
        raceHandler?.removeCallbacksAndMessages(null)
        autoPlayBackground?.stopScroll()
        grassBackground?.stopScroll()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops both looping race sounds before the SVGA and the update loop.
        clearRaceState()
        stopFocusSvga()
        stopUpdates()
    }

    private fun clearRaceState() {
        // Sound ids 4 and 5 are the two loops the handler switches between.
        CarDataHub.getInstance().stopSound(4)
        CarDataHub.getInstance().stopSound(5)
    }

    // ==================== 视图缓存 ====================

    private var viewCache: HashMap<Int, View>? = null

    fun findCachedView(resId: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        // Entries stay until clearViewCache, so a view removed later, as cars are in onEnd, is
        // still returned from the cache.
        return viewCache!!.getOrPut(resId) { findViewById(resId) }
    }

    fun clearViewCache() { viewCache?.clear() }

    // ==================== Handler ====================
    private inner class RaceHandler : Handler() {
        /**
         * The no-arg Handler binds to the looper of the thread that first calls startUpdates.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            var firstCarView: CarView? = null
            // Starting at 0 means cars still left of their origin, such as the initial -30dp,
            // never lead, so firstCarView stays null until a car passes 0. With cars at -30dp,
            // 10px and 25px, the third one leads.
            var maxTranslationX = 0f
            var anySpeed = false

            val count = contentLayout?.childCount ?: 0
            for (i in 0 until count) {
                contentLayout?.getChildAt(i)?.let { child ->
                    if (child is CarView) {
                        if (raceEnded) {
                            child.advance()
                        } else {
                            child.updatePosition()
                            if (child.translationX > maxTranslationX) {
                                maxTranslationX = child.translationX
                                firstCarView = child
                            }
                        }
                        // Finished cars still count here, so a boosting car keeps the speed sound
                        // on.
                        if (child.isSpeed) anySpeed = true
                    }
                }
            }

            // 赛程进行中：切换音效并驱动背景滚动
            if (!raceEnded) {
                // Plays exactly one of the two loops and stops the other, according to whether any
                // car is speeding.
                if (anySpeed) {
                    CarDataHub.getInstance().playSound(5, true)
                    CarDataHub.getInstance().stopSound(4)
                } else {
                    CarDataHub.getInstance().playSound(4, true)
                    CarDataHub.getInstance().stopSound(5)
                }
                autoPlayBackground?.startScroll()
                grassBackground?.startScroll()

                // 更新高亮视图位置，跟随领先的赛车
                if (showHighLight) {
                    firstCarView?.let { cv ->
                        val isBlue = cv.roundCar?.car == 1
                        // Car 1 gets a 25dp band 22dp below its top margin, and every other car a
                        // 35dp band 12dp below. A non-1 leader at topMargin 67.5dp puts the
                        // highlight at 79.5dp.
                        val heightPx = if (isBlue) DisplayUtils.dp2px(25f) else DisplayUtils.dp2px(35f)
                        val topPx = if (isBlue) DisplayUtils.dp2px(22f) else DisplayUtils.dp2px(12f)

                        val hlParams = highlightView?.layoutParams as FrameLayout.LayoutParams?
                        if (hlParams == null || hlParams.height != heightPx) {
                            hlParams?.height = heightPx
                            highlightView?.layoutParams = hlParams
                        }
                        val cvParam = cv.layoutParams as FrameLayout.LayoutParams?
                        highlightView?.translationY = ((cvParam?.topMargin ?: 0) + topPx).toFloat()
                    }
                }

                // 加载 Svga 并播放聚焦动画
                if (showFocusSvga) {
                    loadFocusSvga()
                    // 仅创建一次聚焦动画，结束时置 focusAnimDone
                    if (focusAnimator == null && contentLayout != null) {
                        focusAnimator = AnimatorSet()
                        // After a 500ms delay, the content scales from 1.0 to 1.2 and shifts left
                        // by 10% of its width over 200ms; a 1000px width shifts 100px.
                        val scaleAnim = ViewUtils.scaleAnimator(contentLayout!!, 1.0f, 1.2f, 200)
                        val tx = ObjectAnimator.ofFloat(contentLayout!!, "translationX", 0f, -(contentLayout!!.measuredWidth * 0.1f))
                        tx.duration = 200
                        focusAnimator?.startDelay = 500L
                        focusAnimator?.playTogether(scaleAnim, tx)
                        focusAnimator?.addListener(object : AnimatorEndListener() {
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                                focusAnimDone = true
                                // 动画结束后同步 betLayout 位置
                                betLayout?.translationX = (contentLayout?.measuredWidth ?: 0) * 0.2f
                            }
                        })
                        focusAnimator?.start()
                    }

                    // 聚焦动画结束后，按领先赛车的车号上下平移 contentLayout
                    if (firstCarView != null && focusAnimDone) {
                        val car = firstCarView?.roundCar?.car
                        // With a 600px-tall content, leaders 1 or 2 pan down 60px and leaders 7 or
                        // 8 pan up 60px. A lead change between 1 and 2 keeps the same target, so
                        // no new animation starts.
                        val tyTarget = when {
                            car == 1 || car == 2 -> (contentLayout?.measuredHeight ?: 0) * 0.1f
                            car == 7 || car == 8 -> -((contentLayout?.measuredHeight ?: 0) * 0.1f)
                            else -> 0f
                        }
                        if (lastTranslationY != tyTarget && contentLayout != null) {
                            val animTy = ObjectAnimator.ofFloat(contentLayout!!, "translationY", lastTranslationY, tyTarget)
                            animTy.duration = 300
                            animTy.start()
                            lastTranslationY = tyTarget
                        }
                    }
                }

                // 显示下注 Layout
                if (showBetLayout) {
                    displayBetLayout()
                }
            } else {
                // After the race ends, every pass repeats the SVGA and sound stops.
                stopFocusSvga()
                clearRaceState()
            }

            if (updating) {
                // No delay is given, so passes run back to back on the looper for as long as
                // updating is true.
                sendEmptyMessage(1)
            }
        }
    }

    private class CarRunListener(
        private val view: CarView,
        private val layout: CarLayout,
        private val info: RaceInfo,
    ) : CarView.RunListener {

        /**
         * Puts the line at the right edge, restarts both backgrounds after 160ms and sets
         * raceEnded through runLine's queue. If runLine is null, nothing is posted and raceEnded
         * stays false.
         */
        override fun onFinal() {
            // 跑道线移到右边缘，稍后恢复背景
            layout.runLine?.translationX = layout.measuredWidth.toFloat()
            layout.postDelayed({
                layout.autoPlayBackground?.startDelayedScroll()
                layout.grassBackground?.startDelayedScroll()
            }, 160)

            // 标记完结，之后 handleMessage 改用 CarView.advance()
            layout.runLine?.post { layout.raceEnded = true }
        }

        /**
         * After removal, later handler passes no longer see this car, and it stops counting toward
         * the leader or the sound choice.
         */
        override fun onEnd() {
            // 从布局中移除自身
            layout.contentLayout?.removeView(view)
        }
    }
}
