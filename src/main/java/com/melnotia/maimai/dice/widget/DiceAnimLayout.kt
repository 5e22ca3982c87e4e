/*
 * Runs a timed dice-game round on an Android view: a desk box, a cover, a pedestal, three dice,
 * countdown labels and a result bar. Setting diceInfo calls handleDiceInfo. It turns the seconds
 * elapsed since the round began into a phase in diceState, poses or animates the views for that
 * phase, and posts CountDownRunnable. The runnable ticks once a second and calls handleDiceInfo
 * again at zero, so phases advance on the local clock until the result phase, which posts nothing.
 * Box rects captured by layout listeners in init drive both the instant and the animated moves
 * between the normal and small desk positions.
 */
package com.melnotia.maimai.dice.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import com.melnotia.log.Logger
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.dice.R
import com.melnotia.maimai.dice.bean.BetDiceConfig
import com.melnotia.maimai.dice.bean.DiceInfo
import com.melnotia.maimai.ui.Interpolators
import com.melnotia.maimai.utils.DelayedTasks
import com.melnotia.maimai.utils.SimpleAnimatorListener
import com.melnotia.maimai.utils.ViewUtils

/**
 * All three constructors call init, so the child views and layout listeners exist before diceInfo
 * can be set.
 */
class DiceAnimLayout : FrameLayout {
    //骰子摇摆到屏幕下方位移大小
    private var translationSize = 0F
    //桌面初始尺寸
    private var boxNormalRect: Rect? = null
    //桌面缩小尺寸
    private var boxSmallRect: Rect? = null
    /**
     * Every assignment reruns handleDiceInfo, even null or the same object, and that first cancels
     * any pending countdown.
     */
    var diceInfo: DiceInfo? = null
        set(value) {
            field = value
            handleDiceInfo()
        }
    //当前动画状态 0显示桌子 1摇骰子阶段 2打开盖子开始摇晃骰子 3结算阶段 4显示押中
    private var diceState = 0
    //游戏创建时间
    private var gameCreateTime = 0

    /**
     * Set by startShakingAnim and set back to null in its end listener. handleDiceInfo checks
     * isRunning here so it does not snap the cover closed while a shake is still playing.
     */
    private var shakingAnimator: AnimatorSet? = null

    //下一注方倒计时
    private var dicingCountDownTimeTv: TextView?=null
    //结算阶段倒计时
    private var settleCountDownTimeTv: TextView?=null
    private var settleLayout: View?=null
    private var boxLayout: View?=null
    private var boxShadowView: View?=null
    private var coverView: View?=null
    private var pedestalView:View?=null
    private var dice0View:View?=null
    private var dice1View:View?=null
    private var dice2View:View?=null

    private var resultBarView:View?=null
    private var resultBarMsgTv:TextView?=null

    /**
     * One instance is reused. handleDiceInfo removes it before each repost, and
     * onDetachedFromWindow removes it so no ticks run after detach.
     */
    private val countDownRunnable = CountDownRunnable()

    /**
     * Receives diceState (0 to 4) at the end of handleDiceInfo. It is not called when diceInfo or
     * any countdown field is null.
     */
    var stateListener: OnStateListener? = null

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

    private fun init(context: Context){
        LayoutInflater.from(context).inflate(R.layout.dice_layout_anim, this)
        // Holds 76dp in pixels. The cover's translationY uses it when closed, and the pedestal
        // uses its negative when raised.
        translationSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            76F,
            resources.displayMetrics
        )

        dicingCountDownTimeTv = findViewById(R.id.dice_countdown_time)
        settleLayout = findViewById(R.id.layout_dice_settle)
        settleCountDownTimeTv = findViewById(R.id.dice_settle_countdown_time)
        resultBarView = findViewById(R.id.dice_result_bar)
        resultBarMsgTv = findViewById(R.id.tv_result_bar_msg)
        boxLayout = findViewById(R.id.layout_dice_box)
        boxShadowView = findViewById(R.id.view_dice_shadow)
        coverView = findViewById(R.id.dice_cover)
        pedestalView = findViewById(R.id.dice_pedestal)
        dice0View = findViewById(R.id.dice_0)
        dice1View = findViewById(R.id.dice_1)
        dice2View = findViewById(R.id.dice_2)
        //获取DiceAnimLayout 本身大小
        viewTreeObserver?.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                // Global layout fires repeatedly, so passes before this view has a height are
                // skipped.
                if(measuredHeight <= 0){
                    return
                }
                // Removed after the first sized pass so the rects are captured only once.
                viewTreeObserver?.removeOnGlobalLayoutListener(this)
                val rect = Rect()
                // Holds this layout's screen position. Its left and top are handed to
                // ViewUtils.toRelativeRect for both box rects below.
                getGlobalVisibleRect(rect)
                //初始化桌子尺寸
                boxLayout?.viewTreeObserver?.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
                    override fun onGlobalLayout() {
                        // Until this guard passes, boxNormalRect stays null and handleDiceInfo
                        // skips the instant move.
                        if(boxLayout?.measuredHeight ?: 0 <= 0){
                            return
                        }
                        boxLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        //转换为相对坐标
                        boxNormalRect = Rect()
                        boxLayout?.getGlobalVisibleRect(boxNormalRect)
                        ViewUtils.toRelativeRect(boxNormalRect, rect.left, rect.top)
                    }
                })

                // A separate view marks where the shrunken desk sits; only its bounds are read.
                val boxSmallView = findViewById<View?>(R.id.layout_dice_box_small)
                boxSmallView?.viewTreeObserver?.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
                    override fun onGlobalLayout() {
                        if(boxSmallView?.measuredHeight ?: 0 <= 0){
                            return
                        }
                        boxSmallView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        //转换为相对坐标
                        boxSmallRect = Rect()
                        boxSmallView?.getGlobalVisibleRect(boxSmallRect)
                        ViewUtils.toRelativeRect(boxSmallRect, rect.left, rect.top)
                    }
                })

            }

        })
    }

    private fun handleDiceInfo() {
        // Cancels the pending tick first so two countdowns never overlap, then clears the labels
        // the runnable writes.
        removeCallbacks(countDownRunnable)
        dicingCountDownTimeTv?.text = ""
        settleLayout?.visibility = View.GONE
        settleCountDownTimeTv?.text = ""

        if(diceInfo == null){
            Logger.tag(TAG).log("diceinfo is null")
            return
        }

        // All four phase lengths, in seconds, are required. If any is missing, state and views are
        // left as they are after the reset above.
        if(diceInfo?.countDownConfig?.waitBet == null
            || diceInfo?.countDownConfig?.shake == null
            || diceInfo?.countDownConfig?.settle == null
            || diceInfo?.countDownConfig?.showWin == null){
            return
        }
        val waitBet = diceInfo!!.countDownConfig!!.waitBet
        val shake = diceInfo!!.countDownConfig!!.shake
        val settle = diceInfo!!.countDownConfig!!.settle
        val showWin = diceInfo!!.countDownConfig!!.showWin

        // Read from the local wall clock in seconds, not from the server.
        val currentServerTime = (System.currentTimeMillis() / 1000).toInt()
        // The round start is anchored only when coming from idle or the result phase. The anchor
        // makes waitingTime equal serverTime - gameTime at this moment; later countdown calls keep
        // it, so the local clock advances. For example, serverTime 1012 and gameTime 1000 give
        // waitingTime 12.
        if(diceState == 0 || diceState == 4){
            //算出service初始化时time
            gameCreateTime = currentServerTime - ((diceInfo?.serverTime ?: 0) - (diceInfo?.gameTime ?: 0))
        }
        //等待的时段
        val waitingTime = (currentServerTime - gameCreateTime)
        //已过时间小于0 显示桌面
        if (waitingTime < 0){
            // Phase bounds are cumulative. With waitBet 10, shake 5, settle 3 and showWin 4: below
            // 0 is idle, 0–10 is betting (1), 11–15 shaking (2), 16–18 settling (3), 19–21 result
            // (4), and 22 or more idle again.
            diceState = 0
        }else if(waitingTime <= waitBet){
            // Betting shows the dice with the cover at rest in the open pose.
            openCover()
            // Coming from idle, the desk jumps straight to its small rect. Posting waits for
            // pending layout, and the move is skipped if either rect is still null.
            if(diceState==0){
                //立即移动
                boxLayout?.apply {
                    post {
                        boxNormalRect?.apply {
                            boxSmallRect?.apply {
                                translationBoxImmediately(boxLayout!!, boxNormalRect!!, boxSmallRect!!)
                            }
                        }
                    }
                }
            }
            // The shadow stays hidden while the desk is small; phase 2 fades it back in.
            boxShadowView?.alpha = 0F
            diceState = 1
            // Sets the seconds left in betting. For example, waitBet 10 with waitingTime 4 gives
            // 6.
            countDownRunnable.time = waitBet - waitingTime
            post(countDownRunnable)
        }else if(waitingTime <= (waitBet + shake)){
            // Only a live step from betting grows the desk, fades the shadow in and plays the full
            // shake. Joining mid-shake just shows the closed cover, unless a shake is already
            // running.
            if(diceState == 1) {
                ViewUtils.animateRectChange(boxLayout, boxSmallRect, boxNormalRect, 1000, null)
                ObjectAnimator.ofFloat(boxShadowView, "alpha", 0F, 1F).setDuration(1000).start()
                startShakingAnim()
            }else {
                if (shakingAnimator?.isRunning != true) {
                    closeCover()
                }
            }
            diceState = 2
            // During shaking the runnable shows no number; it only times the next call.
            countDownRunnable.time = (waitBet + shake) - waitingTime
            post(countDownRunnable)
        }else if(waitingTime <= (waitBet + shake + settle)){
            // Entering straight from idle shows the closed cover. After a shake, closeSet has
            // already left the cover closed.
            if(diceState == 0){
                closeCover()
            }
            // The runnable's first tick makes the settle layout visible.
            diceState = 3
            countDownRunnable.time = (waitBet + shake +settle) - waitingTime
            post(countDownRunnable)
        }else if(waitingTime < (waitBet + shake + settle + showWin)){
            // No countdown is posted in this phase, so the view holds until diceInfo is set again.
            if(diceInfo?.result != null) {
                setResult()
                startOpenCoverAnim()
            }else {
                closeCover()
            }
            diceState = 4
        }else{
            // Reached past the end of showWin, or exactly at it because the check above is strict.
            // State returns to idle without touching any views.
            diceState = 0
        }

        stateListener?.onState(diceState)

    }

    /**
     * Puts the box over the small rect without animation. Scale is target size over measured size,
     * around a centre pivot. Because x/y set the unscaled top-left, the corner is pulled back by
     * half the shrink. For example, measured 300, normal 300, small 150 at left 40: scale 0.5,
     * offsetX 150, x = 40 - 75 = -35, so the visible left is -35 + 75 = 40.
     */
    private fun translationBoxImmediately(boxLayout: View,
                                          boxNormalRect: Rect, boxSmallRect: Rect){
        boxLayout.pivotX = boxLayout.measuredWidth / 2F
        boxLayout.pivotY = boxLayout.measuredHeight / 2F
        val normalScaleX = 1f * boxNormalRect.width() / boxLayout.measuredWidth
        val normalScaleY = 1f * boxNormalRect.height() / boxLayout.measuredHeight
        val smallScaleX = 1f * boxSmallRect.width() / boxLayout.measuredWidth
        val smallScaleY = 1f * boxSmallRect.height() / boxLayout.measuredHeight
        var cornerX = 1f * boxSmallRect.left
        var cornerY = 1f * boxSmallRect.top
        //平移到指定位置
        if ((smallScaleX - normalScaleX) < 0){
            // This offset applies only when the small rect is narrower; it matches the visual
            // shift exactly when the normal scale is 1.
            val offsetX = (normalScaleX  - smallScaleX) * boxNormalRect.width()
            val offsetY = (normalScaleY  - smallScaleY) * boxNormalRect.height()
            cornerX -= offsetX / 2
            cornerY -= offsetY / 2
        }
        boxLayout.x = cornerX
        boxLayout.y = cornerY
        boxLayout.scaleX = smallScaleX
        boxLayout.scaleY = smallScaleY
    }

    /**
     * Plays four steps in order: cover down, cover back up with the pedestal raised and dice
     * hidden, box swing, then cover down with the pedestal lowered. The fixed steps take
     * 700+400+700 = 1800 ms, which is the 1.8 s in the repeat formula.
     */
    fun startShakingAnim() {
        Logger.tag(TAG).log("startShakingAnim")
        // Starts from the open pose so the first move begins at translationY 0.
        openCover()
        //coverView向下移动
       val coverAnimUp = ObjectAnimator.ofFloat(
                coverView, "translationY", 0F, translationSize
                ).setDuration(700)?.apply { interpolator = Interpolators.DEFAULT }
        //coverView向上移动
        val coverAnimDown = ObjectAnimator.ofFloat(
            coverView, "translationY", translationSize, 0F
        ).setDuration(400)?.apply { interpolator = Interpolators.DEFAULT }
        //托盘向上移动
        val pedestalAnimUp = ObjectAnimator.ofFloat(
            pedestalView, "translationY", 0F, -translationSize
        ).setDuration(400)?.apply { interpolator = Interpolators.DEFAULT }
        //盒子摇晃 以盒子 顶部中心为原点
        boxLayout?.pivotX = ((boxLayout?.measuredWidth ?: 0) / 2).toFloat()
        // Puts the pivot at the top centre so the rotation swings from the top edge.
        boxLayout?.pivotY = 0F
        val boxAnim = ObjectAnimator.ofFloat(
            boxLayout,"rotation",0f,25F,0f,-25f,0f
        ).setDuration(200)?.apply {
            var shakeSize = diceInfo?.countDownConfig?.shake ?: 0
            // Fills whatever part of shake remains after the fixed 1.8 s. For example, shake 5
            // gives (3200 - 200) / 200 = 15 repeats, so 16 plays of 200 ms make 3200 ms and the
            // whole sequence lasts 5 s.
            repeatCount = (((shakeSize - 1.8f) * 1000 - duration) / duration).toInt()
            repeatMode = -1
            interpolator = LinearInterpolator()
        }
        //托盘向下移动
        val pedestalAnimDown = ObjectAnimator.ofFloat(
            pedestalView, "translationY", -translationSize, 0F
        ).setDuration(700)?.apply { interpolator = Interpolators.DEFAULT }

        //coverView 向上移动 托盘同时上移
        val openSet = AnimatorSet()
        openSet.playTogether(coverAnimDown,pedestalAnimUp)
        openSet.addListener(object :SimpleAnimatorListener(){
            override fun onAnimationStart(p0: Animator?) {
                super.onAnimationStart(p0)
                //隐藏骰子
                dice0View?.visibility = View.GONE
                dice1View?.visibility = View.GONE
                dice2View?.visibility = View.GONE
            }
        })

        //pedestal down cover down
        val closeSet = AnimatorSet()
        closeSet.playTogether(coverAnimUp,pedestalAnimDown)

        shakingAnimator = AnimatorSet()
        shakingAnimator?.playSequentially(coverAnimUp,openSet,boxAnim,closeSet)
        shakingAnimator?.addListener(object : SimpleAnimatorListener() {
            override fun onAnimationEnd(p0: Animator?) {
                super.onAnimationEnd(p0)
                // Clearing this on end makes handleDiceInfo treat a finished shake as absent.
                shakingAnimator = null
            }
        })
        shakingAnimator?.start()
    }

    /**
     * Snaps the cover closed with the dice visible, then opens it to 0 over 400 ms. The result bar
     * appears only when that ends.
     */
    fun startOpenCoverAnim(){
        Logger.tag(TAG).log("startOpenCoverAnim")
        pedestalView?.translationY = 0F
        coverView?.translationY = translationSize
        //显示骰子
        dice0View?.visibility = View.VISIBLE
        dice1View?.visibility = View.VISIBLE
        dice2View?.visibility = View.VISIBLE
        ObjectAnimator.ofFloat(coverView, "translationY", translationSize, 0F)
            .setDuration(400)
            ?.apply { interpolator = Interpolators.DEFAULT }
            ?.apply {
                addListener(object:SimpleAnimatorListener(){
                    override fun onAnimationEnd(p0: Animator?) {
                        super.onAnimationEnd(p0)
                        showResultBar()
                    }
                })
            }
            ?.start()
    }

    /**
     * Closed pose: cover at translationSize, pedestal at rest, dice hidden. openCover is the same
     * pose with the cover at 0 and the dice shown.
     */
    private fun closeCover(){
        Logger.tag(TAG).log("closeCover")
        pedestalView?.translationY = 0F
        coverView?.translationY = translationSize
        //隐藏骰子
        dice0View?.visibility = View.GONE
        dice1View?.visibility = View.GONE
        dice2View?.visibility = View.GONE
    }

    private fun openCover(){
        Logger.tag(TAG).log("openCover")
        pedestalView?.translationY = 0F
        coverView?.translationY = 0F
        //显示骰子
        dice0View?.visibility = View.VISIBLE
        dice1View?.visibility = View.VISIBLE
        dice2View?.visibility = View.VISIBLE
    }

    private fun showResultBar(){
        Logger.tag(TAG).log("showResultBar")

        resultBarView?.visibility = View.VISIBLE
        // Result codes 1, 2 and 3 pick a bar image and shadow colour. Any other value, or null,
        // keeps the bar's existing background.
        when(diceInfo?.result?.resultDetail?.result){
            1 -> {
                resultBarView?.setBackgroundResource(R.mipmap.ic_dice_result_bar_small)
                resultBarMsgTv?.setShadowLayer(3f,0f,ResourceUtils.dpToPx(2f).toFloat()
                    ,Color.parseColor("#ffed6464"))
            }
            2 -> {
                resultBarView?.setBackgroundResource(R.mipmap.ic_dice_result_bar_big)
                resultBarMsgTv?.setShadowLayer(3f,0f,ResourceUtils.dpToPx(2f).toFloat()
                    ,Color.parseColor("#ff2b4ef3"))
            }
            3 -> {
                resultBarView?.setBackgroundResource(R.mipmap.ic_dice_result_bar_tripple)
                resultBarMsgTv?.setShadowLayer(3f,0f,ResourceUtils.dpToPx(2f).toFloat()
                    ,Color.parseColor("#ffe8bc36"))
            }
        }
        resultBarMsgTv?.text = BetDiceConfig.transferBet(diceInfo?.result?.resultDetail).toString()

        ObjectAnimator.ofFloat(resultBarView,"alpha",0f,1f)
            .setDuration(1000)
            ?.apply { interpolator = Interpolators.DEFAULT }
            ?.apply {
            addListener(object :SimpleAnimatorListener(){
                override fun onAnimationEnd(p0: Animator?) {
                    super.onAnimationEnd(p0)
                    // The fade uses 1 s of showWin and the bar is held for the rest. For example,
                    // showWin 4 gives a 1 s fade, a 3 s hold, then hide. With showWin 1 or less,
                    // the bar hides right after the fade.
                    val showWin = diceInfo?.countDownConfig?.showWin ?: 0
                    //显示时间 大于1秒 结束动画 延时(showWin - 1)秒
                    if(showWin > 1){
                        DelayedTasks
                            .runDelayed({ hideResultBar() }, (showWin -1)*1000L)
                    }else {
                        hideResultBar()
                    }
                }
            })
        }?.start()
    }

    private fun hideResultBar(){
        Logger.tag(TAG).log("hideResultBar")
        resultBarView?.visibility = View.GONE
        // Shrinks the desk back to its small rect and fades the shadow, leaving the pose the
        // betting phase expects.
        ViewUtils.animateRectChange(boxLayout, boxNormalRect, boxSmallRect, 1000, null)
        ObjectAnimator.ofFloat(boxShadowView, "alpha", 1F, 0F)
            .setDuration(1000).start()
    }

    private fun setResult() {
        Logger.tag(TAG).log("setResult")
        // Each index maps to one dice view; values past the third are ignored.
        diceInfo?.result?.resultDice?.forEachIndexed { index, i ->
            when(index){
                0->setViewPoint(dice0View,i)
                1->setViewPoint(dice1View,i)
                2->setViewPoint(dice2View,i)
            }
        }
    }

    private fun setViewPoint(imgView: View?, point: Int){
        // Pips 1 to 6 pick an image; anything else clears the background with resource 0.
        when(point){
            1->{imgView?.setBackgroundResource(R.mipmap.ic_dice_1)}
            2->{imgView?.setBackgroundResource(R.mipmap.ic_dice_2)}
            3->{imgView?.setBackgroundResource(R.mipmap.ic_dice_3)}
            4->{imgView?.setBackgroundResource(R.mipmap.ic_dice_4)}
            5->{imgView?.setBackgroundResource(R.mipmap.ic_dice_5)}
            6->{imgView?.setBackgroundResource(R.mipmap.ic_dice_6)}
            else->{imgView?.setBackgroundResource(0)}
        }
    }

    override fun onDetachedFromWindow() {
        //清除handler消息
        removeCallbacks(countDownRunnable)
        super.onDetachedFromWindow()
    }

    private inner class CountDownRunnable:Runnable {
        /**
         * Seconds left in the current phase, set by handleDiceInfo just before posting.
         */
        var time = 0
        override fun run() {
            // At zero the phase is over. handleDiceInfo picks the next phase and, if that phase
            // has a countdown, posts again with a new time.
            if(time == 0){
                handleDiceInfo()
                return
            }
            // Only betting and settling show a number.
            when(diceState){
                1-> dicingCountDownTimeTv?.text = "${time}s"
                3-> {
                    settleLayout?.visibility = View.VISIBLE
                    settleCountDownTimeTv?.text = "${time}s"
                }
            }
            // A start of 3 shows 3s, 2s and 1s, then reaches zero on the tick 3 s after the first
            // one.
            time--

            postDelayed(this, 1000)
        }
    }

    /**
     * diceState is passed as a plain Int from 0 to 4.
     */
    interface OnStateListener{
        fun onState(state: Int)
    }

    companion object{
        private const val TAG = "DiceAnimLayout"
    }
}
