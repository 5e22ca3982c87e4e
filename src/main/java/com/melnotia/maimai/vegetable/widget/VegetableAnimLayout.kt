/*
 * Shows a pill-shaped status strip for a timed round. Setting round info works out the current
 * phase from the server and game timestamps, switches between the default, waiting and settling
 * views, and reports the phase number to a listener. A runnable posted to this view counts the
 * remaining seconds down and, at zero, runs the phase calculation again, so phases advance by
 * themselves. During settling a Timer moves a highlight around eight adapter positions every 100
 * ms until it reaches the position passed to cancelSettleTaskWithResult. Detaching stops both the
 * countdown and the timer.
 */
package com.melnotia.maimai.vegetable.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.melnotia.log.Logger
import com.melnotia.maimai.ui.widget.powerful.PowerFrameLayout
import com.melnotia.maimai.utils.SimpleTimerTask
import com.melnotia.maimai.vegetable.R
import com.melnotia.maimai.vegetable.adapter.VegetableAdapter
import com.melnotia.maimai.vegetable.bean.VegetableInfo
import java.util.Timer

class VegetableAnimLayout : PowerFrameLayout {
    companion object {
        private const val TAG = "DiceAnimLayout"
    }

    private var waitLayout: View? = null
    private var defaultLayout: View? = null
    private var waitCountDownTimeTv: TextView? = null
    private var settleLayout: View? = null
    private var settleCountDownTimeTv: TextView? = null
    var vegetableAdapter: VegetableAdapter? = null

    /**
     * Seconds since the epoch at which the round is taken to have started. It is recomputed from
     * fresh info only in state 0 or 3, so countdown re-entries during states 1 and 2 keep the same
     * anchor.
     */
    private var gameCreateTime = 0

    /**
     * 骰子信息
     */
    var vegetableInfo: VegetableInfo? = null
        set(value) {
            field = value
            handleDiceInfo()
        }


    private var settleTimer: Timer? = null

    var stateListener: OnStateListener? = null

    // 0 初始, 1 等待下注, 2 结算中, 3 展示结果
    private var diceState = 0

    /**
     * -1 means no result yet; otherwise it is the adapter position where the settle highlight
     * stops.
     */
    private var finishIndex = -1

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.vegetable_layout_anim, this)
        defaultLayout = findViewById(R.id.layout_anim_default)
        waitLayout = findViewById(R.id.layout_anim_wait)
        waitCountDownTimeTv = findViewById(R.id.tv_wait_countdown_time)
        settleLayout = findViewById(R.id.layout_anim_settle)
        settleCountDownTimeTv = findViewById(R.id.tv_settle_countdown_time)
    }

    /**
     * Example: a measured height of 80 gives a radius of 40, fully rounding both ends.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (measuredHeight > 0) {
            // 使边缘圆弧
            setRoundRadius(measuredHeight / 2)
        }
    }

    private val countDownRunnable = CountDownRunnable()

    /**
     * 处理骰子信息
     */
    private fun handleDiceInfo() {
        removeCallbacks(countDownRunnable)
        defaultLayout?.visibility = VISIBLE
        waitLayout?.visibility = GONE
        settleLayout?.visibility = GONE
        val info = vegetableInfo
        if (info == null) {
            Logger.tag(TAG).log("vegetableInfo is null")
            return
        }
        // If any phase length is missing, the method returns with only the default layout visible,
        // and the listener is not told.
        val waitBetTime = info.countDownConfig?.waitBet ?: return
        val settleTime = info.countDownConfig?.settle ?: return
        val showWinTime = info.countDownConfig?.showWin ?: return
        val now = (System.currentTimeMillis() / 1000).toInt()
        if (diceState == 0 || diceState == 3)
            // Example: serverTime 1000 and gameTime 990 give an offset of 10, so elapsed comes out
            // as 10 seconds.
            gameCreateTime = now - (vegetableInfo?.let { it.serverTime - it.gameTime } ?: 0)
        val elapsed = now - gameCreateTime
        // Example with waitBet 15, settle 5 and showWin 3: elapsed 10 is state 1 counting 5s, 17
        // is state 2 counting 3s, 21 is state 3, and 23 or more is state 0.
        when {
            elapsed < 0 -> {

                cancelSettleTask()
                diceState = 0

            }
            elapsed <= waitBetTime -> {

                cancelSettleTask()

                diceState = 1
                countDownRunnable.time = waitBetTime - elapsed
                post(countDownRunnable)
            }
            elapsed < waitBetTime + settleTime -> {

                diceState = 2
                countDownRunnable.time = waitBetTime + settleTime - elapsed
                post(countDownRunnable)
                cancelSettleTask()
                // Reset so that a result from the previous round cannot stop the new highlight
                // early.
                finishIndex = -1
                val settleTask = SettleTask()
                settleTimer = Timer()
                // With zero delay and a 100 ms period, the first highlight step runs at once.
                settleTimer?.scheduleAtFixedRate(settleTask, 0, 100)


            }
            // No countdown is posted here, so the default layout stays until vegetableInfo is set
            // again.
            elapsed < waitBetTime + settleTime + showWinTime -> {

                diceState = 3


            }
            else -> {


                cancelSettleTask()

                diceState = 0


            }
        }

        stateListener?.onState(diceState)
    }

    private fun cancelSettleTask() {
        settleTimer?.cancel()
        settleTimer?.purge()
        settleTimer = null
        // Also clears the adapter highlight, so cancelling wipes the shown position.
        vegetableAdapter?.clearIndex()
    }

    /**
     * Does not stop the timer itself; SettleTask stops once its cycle reaches this index.
     */
    fun cancelSettleTaskWithResult(index: Int) {
        finishIndex = index
    }

    private inner class CountDownRunnable : Runnable {
        var time = 0
        override fun run() {
            // At zero the phase is recalculated instead of displayed, which moves the view into
            // the next phase or back to default.
            if (time == 0) {
                handleDiceInfo()
            } else {
                when (diceState) {
                    1 -> {
                        waitLayout?.visibility = VISIBLE
                        settleLayout?.visibility = GONE
                        defaultLayout?.visibility = GONE
                        waitCountDownTimeTv?.text = "${time}s"
                    }
                    2 -> {
                        waitLayout?.visibility = GONE
                        settleLayout?.visibility = VISIBLE
                        defaultLayout?.visibility = GONE
                        settleCountDownTimeTv?.text = "${time}s"
                    }
                }

                // Example: time 3 shows 3s, 2s and 1s one second apart, then the fourth run hands
                // over to handleDiceInfo.
                time--
                postDelayed(this, 1000)
            }
        }


    }

    private inner class SettleTask() : SimpleTimerTask() {

        private var index = 0

        override fun onSuccess() {

            // Positions cycle from 0 to 7. With finishIndex 3 and index starting at 0, the
            // highlight passes 0, 1 and 2 and stops on 3; a result set after its position has
            // passed is only caught on the next lap.
            val i = index % 8

            vegetableAdapter?.setSettleIndex(i)

            if (finishIndex >= 0 && finishIndex == i) {
                // Stops without clearIndex, so the chosen position stays highlighted.
                settleTimer?.cancel()
                settleTimer?.purge()
                settleTimer = null
            } else index++
        }
    }


    /**
     * Removing both keeps the runnable and the timer from touching views after detachment.
     */
    override fun onDetachedFromWindow() {
        removeCallbacks(countDownRunnable)
        cancelSettleTask()
        super.onDetachedFromWindow()
    }

    /**
     * Called at the end of every handleDiceInfo run that gets past the config checks, including
     * each countdown expiry.
     */
    interface OnStateListener {
        fun onState(state: Int)
    }
}
