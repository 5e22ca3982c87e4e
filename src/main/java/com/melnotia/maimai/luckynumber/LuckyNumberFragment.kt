/*
 * Runs a lucky-number betting panel inside a chat room: the user adds chips from a coin selector,
 * picks a threshold with a seekbar, then rolls, and wins when the server's number is below that
 * threshold. State lives in the shared LuckyNumberRepository.instance.info, which fetchInfo fills
 * and which the chip, roll and withdraw replies then update in place. After each change,
 * updateNumber reads that info and the seekbar to redraw the labels. The flags isRolling and
 * isPost stop overlapping rolls, seekbar moves and chip requests, and the handler holds every
 * delayed step so onDestroyView can drop them at once.
 */
package com.melnotia.maimai.luckynumber

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.melnotia.log.PitaLog
import com.melnotia.maimai.components.AppRouter as ProfileNavigator
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.luckynumber.api.LuckyNumberApi
import com.melnotia.maimai.luckynumber.bean.ExtractResult
import com.melnotia.maimai.luckynumber.bean.LuckyNumberChipResult
import com.melnotia.maimai.luckynumber.bean.LuckyNumberInfo
import com.melnotia.maimai.luckynumber.bean.RollResult
import com.melnotia.maimai.luckynumber.dialog.LuckyNumberRankDialog
import com.melnotia.maimai.luckynumber.dialog.LuckyNumberRecordDialog
import com.melnotia.maimai.luckynumber.notify.WinNotify
import com.melnotia.maimai.luckynumber.widget.CoinSelectLayout
import com.melnotia.maimai.luckynumber.widget.RollAnimatorFactory
import com.melnotia.maimai.module.chatroom.BaseRoomGameFragment
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.utils.AmountFormatter
import com.melnotia.maimai.utils.RtlUtils
import com.melnotia.maimai.utils.SimpleAnimatorListener
import com.melnotia.maimai.utils.ToastUtils2
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.max
import kotlin.math.min
import android.widget.ImageView
import com.melnotia.maimai.luckynumber.danmu.DanmuLayout
import com.melnotia.maimai.luckynumber.widget.GuideLayout
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LuckyNumberFragment : BaseRoomGameFragment() {

    companion object {
        private const val TAG = "LuckyNumberFragment"
    }

    override fun getLayoutId(): Int = R.layout.luckynumber_fragment


    /**
     * Each view getter calls findViewById on every access, so it returns null before the view
     * exists or once it is gone, and every use must be null-safe.
     */
    private val bar_progress_tv: TextView? get() = view?.findViewById(R.id.bar_progress_tv)
    private val btn_close: View? get() = view?.findViewById(R.id.btn_close)
    private val btn_rank: View? get() = view?.findViewById(R.id.btn_rank)
    private val btn_record: View? get() = view?.findViewById(R.id.btn_record)
    private val btn_roll: TextView? get() = view?.findViewById(R.id.btn_roll)
    private val btn_withdraw: PowerTextView? get() = view?.findViewById(R.id.btn_withdraw)
    private val coin_layout: CoinSelectLayout? get() = view?.findViewById(R.id.coin_layout)
    private val guide_layout: GuideLayout? get() = view?.findViewById(R.id.guide_layout)
    private val itl_balance: IconTextLayout? get() = view?.findViewById(R.id.itl_balance)
    private val itl_bet: IconTextLayout? get() = view?.findViewById(R.id.itl_bet)
    private val itl_bonus: IconTextLayout? get() = view?.findViewById(R.id.itl_bonus)
    private val itl_profit: IconTextLayout? get() = view?.findViewById(R.id.itl_profit)
    private val itl_ticket: IconTextLayout? get() = view?.findViewById(R.id.itl_ticket)
    private val iv_activity: ImageView? get() = view?.findViewById(R.id.iv_activity)
    private val layout_danmu: DanmuLayout? get() = view?.findViewById(R.id.layout_danmu)
    private val layout_luckynumber_content: View? get() = view?.findViewById(R.id.layout_luckynumber_content)
    private val layout_slide_progress: View? get() = view?.findViewById(R.id.layout_slide_progress)
    private val layout_ticket: View? get() = view?.findViewById(R.id.layout_ticket)
    private val layout_win_num_1: View? get() = view?.findViewById(R.id.layout_win_num_1)
    private val layout_win_num_2: View? get() = view?.findViewById(R.id.layout_win_num_2)
    private val lucky_seekbar: SeekBar? get() = view?.findViewById(R.id.lucky_seekbar)
    private val progress_tv: TextView? get() = view?.findViewById(R.id.progress_tv)
    private val tv_bottom_tip: TextView? get() = view?.findViewById(R.id.tv_bottom_tip)
    private val tv_open_time: TextView? get() = view?.findViewById(R.id.tv_open_time)
    private val tv_round_income: TextView? get() = view?.findViewById(R.id.tv_round_income)
    private val tv_win_num_1: TextView? get() = view?.findViewById(R.id.tv_win_num_1)
    private val tv_win_num_2: TextView? get() = view?.findViewById(R.id.tv_win_num_2)
    private val tv_win_tip_1: TextView? get() = view?.findViewById(R.id.tv_win_tip_1)
    private val tv_win_tip_2: TextView? get() = view?.findViewById(R.id.tv_win_tip_2)
    private val view_left_draw: View? get() = view?.findViewById(R.id.view_left_draw)
    private val view_right_draw: View? get() = view?.findViewById(R.id.view_right_draw)
    /**
     * Held once in initView and handed to the base class through onClickView.
     */
    private var contentLayout: View? = null
    /**
     * Counts the profit label up after a winning roll; while it runs, the withdraw button is
     * ignored.
     */
    private var increaseIncomeAnimator: ValueAnimator? = null
    private var rollAnimator: ValueAnimator? = null
    /**
     * Set true only in showRollAnim and cleared only when rollAnimator ends or is cancelled; it
     * locks the seekbar, coin selection, roll and withdraw.
     */
    private var isRolling = false
    private var retryDialog: BaseDialog? = null
    /**
     * Stamped when the spin animation starts and used to work out how much of the minimum spin
     * time is left when the roll reply arrives.
     */
    private var rollTime = 0L
    /**
     * Holds the server number only between its assignment and rollAnimator.cancel(), so the
     * animator's end listener can show it on the button; it is zero at every other time.
     */
    private var rollValue = 0
    /**
     * Guards postDice so a second chip request cannot start before the first finishes.
     */
    private var isPost = false
    /**
     * Last accepted seekbar value, restored if the user drags during a roll; 50 matches the
     * fallback progress used in updateNumber.
     */
    private var lastSeekBarProgress = 50
    private var handler: Handler? = null
    private val loopAnimators = mutableListOf<ObjectAnimator>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Created before initData so that the delayed guide start in handleDiceInfo has a handler
        // to post to.
        handler = Handler()

        initView()
        initListener()
        initData()
    }

    fun initData() {
        PitaLog.forTag(TAG).debug("initData")
        fetchInfo()
    }

    private fun fetchInfo() {
        PitaLog.forTag(TAG).debug("fetchInfo")
        // Loads the game info; on success it replaces the shared info and redraws everything from
        // it.
        addObserver(LuckyNumberApi.getInfo().subscribeWith(object: ResponseCallback<HttpResponse<LuckyNumberInfo>>() {
            override fun onSuccess(res: HttpResponse<LuckyNumberInfo>?) {
                // A successful retry closes the retry dialog left by an earlier failure.
                retryDialog?.dismissAllowingStateLoss()
                retryDialog = null

                LuckyNumberRepository.instance.info = res?.data
                handleDiceInfo()
            }

            override fun onFailure(e: BaseException?) {
                // Skips a second dialog while one is showing; pressing retry calls fetchInfo
                // again, so failures repeat the dialog until success or cancel.
                if (retryDialog?.isVisible == true) return
                retryDialog = PTPowerDialog.create(activity)
                        .setContent(R.string.game_error_try)
                        .setCancelText(R.string.cancel)
                        .setSureButton(R.string.retry) {
                            fetchInfo()
                        }.showDialog()
            }
        }))
    }

    // 处理Dice基本信息
    private fun handleDiceInfo() {
        // Reads the repository rather than the reply, so it also works with info set elsewhere.
        val info = LuckyNumberRepository.instance.info

        // 开奖时间
        tv_open_time?.text = ResourceUtils.getString(R.string.dice_open_time, info?.startHour.toString(), info?.endHour.toString())

        // 赌注面值和余额
        coin_layout?.setData(info?.betGoldList)

        // 超级大奖
        layout_danmu?.setNewInstance(info?.broadcastList)

        // 活动图标和链接
        if (!TextUtils.isEmpty(info?.icon)) {
            // The activity icon stays hidden unless info carries a non-empty icon; tapping it
            // opens info.url.
            iv_activity?.visibility = View.VISIBLE
            ImageLoader2.load(context, iv_activity, info?.icon)
            iv_activity?.setOnClickListener {
                ProfileNavigator.openUrl(activity, "", info?.url)
            }
        }

        updateNumber()

        // 指引
        if (info?.open == true) {
            // The guide runs only when the game is open and starts 1000 ms later through the
            // handler, so onDestroyView can cancel it.
            handler?.postDelayed({
                guide_layout?.startAnim(coin_layout?.getRecyclerView())
            }, 1000)
        }
    }

    // 更新数字相关
    private fun updateNumber() {
        // Derives every number label from the seekbar and the shared info, and is called after
        // every change to either.
        val info = LuckyNumberRepository.instance.info

        val winRate = getWinRate()

        // 进度条相关
        bar_progress_tv?.text = (lucky_seekbar?.progress?: 50).toString()
        // With progress 50 the bubble shows "50" and the win text uses getWinRate, which gives 49.
        progress_tv?.text = ResourceUtils.getString(R.string.x_win, winRate.toString())
        val progress = (lucky_seekbar?.progress?: 0).toFloat() / 100
        val maxWidth = ResourceUtils.dp(325f)
        val width = layout_slide_progress?.measuredWidth?.toFloat()?.div(2) ?: 0f
        // Places the bubble centre over the thumb. With density 1, progress 50 and a bubble 40 px
        // wide, the offset is 325*0.5 + 25 - 20 = 167.5 px. It is negated in RTL, and before
        // layout the width is 0, so no centring happens.
        val translation = maxWidth * progress + ResourceUtils.dp(25f) - width
        layout_slide_progress?.translationX = if (RtlUtils.isRtl()) -translation else translation

        // 礼券
        layout_ticket?.visibility = if (info?.showTicket == true) {
            // The ticket row appears only when showTicket is true, and coin_layout refreshes its
            // ticket state along with it.
            itl_ticket?.setText(AmountFormatter.formatAmount(info.ticketBalance))
            coin_layout?.refreshTicket()
            View.VISIBLE
        } else View.GONE

        // 余额和投注
        itl_balance?.setText(AmountFormatter.formatAmount(info?.balance ?: 0L))
        itl_profit?.setText("${info?.income}")
        itl_bet?.setText("${info?.amount}")

        // 奖励
        val win = getWinRate()
        val amount = (info?.amount ?: 0).toDouble()
        val rate = info?.bonusBaseRate ?: 0.95
        var bonus = amount * rate / (win.toFloat() / 100)
        try {
            // A win rate of 0 makes bonus infinite or NaN, the BigDecimal constructor throws, and
            // the catch leaves the previous bonus text in place.
            itl_bonus?.setText(BigDecimal(bonus).setScale(2, RoundingMode.DOWN).toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    private fun initView() {
        // Stored so onClickView can return it without a lookup.
        contentLayout = findViewById(R.id.layout_luckynumber_content)

        // 底部提示，高亮绿色区域文字
        val greenTip = ResourceUtils.getString(R.string.green_area)
        val bottomStr = ResourceUtils.getString(R.string.luckynumber_win_tip, greenTip)
        val greenColor = Color.parseColor("#4DF05E")
        // Only the part of the tip that matches the green-area text is coloured green.
        tv_bottom_tip?.text = AmountFormatter.highlight(bottomStr, greenTip, greenColor)

        // Two decorative views swing forever, the left one between 20 and 10 dp and the right one
        // between 112 and 122 dp.
        loopTranslationView(view_left_draw, ResourceUtils.dp(20f).toFloat(), ResourceUtils.dp(10f).toFloat())
        loopTranslationView(view_right_draw, ResourceUtils.dp(112f).toFloat(), ResourceUtils.dp(122f).toFloat())
    }

    private fun loopTranslationView(view: View?, startValue: Float, endValue: Float) {
        // Both ends are negated in RTL, and every 300 ms leg reverses without end; the animator is
        // kept so onDestroyView can cancel it.
        val animator = ObjectAnimator.ofFloat(view, "translationX", if (RtlUtils.isRtl()) -startValue else startValue, if (RtlUtils.isRtl()) -endValue else endValue)
        animator.duration = 300
        animator.repeatMode = ObjectAnimator.REVERSE
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.start()
        loopAnimators.add(animator)
    }

    private fun initListener() {
        // 进度条
        lucky_seekbar?.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // During a roll the seekbar snaps back to lastSeekBarProgress. Otherwise progress is
            // clamped to rangeList[0]..rangeList[1], or 2..93 when there is no list.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (isRolling) {
                    lucky_seekbar?.progress = lastSeekBarProgress
                    return
                }

                val info = LuckyNumberRepository.instance.info?.rangeList
                val min = info?.get(0) ?: 2
                val max = info?.get(1) ?: 93
                when {
                    progress < min -> {
                        // Setting progress here calls this listener again with the clamped value.
                        // With the default range, dragging to 97 becomes 93, and the nested call
                        // goes through the else branch.
                        lucky_seekbar?.progress = min
                        lastSeekBarProgress = min
                    }
                    progress > max -> {
                        lucky_seekbar?.progress = max
                        lastSeekBarProgress = max
                    }
                    else -> {
                        lastSeekBarProgress = progress
                    } }

                updateNumber()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        // 关闭按钮
        btn_close?.setOnClickListener {
            onClickOutSide()
        }

        // 开奖记录
        btn_record?.setOnClickListener {
            LuckyNumberRecordDialog.show(childFragmentManager)
        }

        // 幸运榜
        btn_rank?.setOnClickListener {
            LuckyNumberRankDialog.show(childFragmentManager)
        }

        // 投注正方形
        coin_layout?.setOnSelectListener(object: CoinSelectLayout.CoinSelectListener {
            // Selection is refused when the game is closed, with a toast, or while a roll is in
            // progress; when info is null only the rolling check applies.
            override fun canSelect(): Boolean {
                LuckyNumberRepository.instance.info?.let {
                    if (!it.open) {
                        ToastUtils2.showToast(R.string.game_closed)
                        return false
                    }
                }
                return !isRolling
            }

            override fun onSelected(coinSelect: Int) {
                chipDice()
            }
        })

        // 提取按钮
        btn_withdraw?.setBgGradientColor(intArrayOf(Color.parseColor("#F7DE4B"), Color.parseColor("#FAE07A"), Color.parseColor("#FDA649")))
        btn_withdraw?.setOnClickListener {
            // Ignored during a roll or while the profit label is still counting up.
            if (isRolling || increaseIncomeAnimator?.isRunning == true) return@setOnClickListener

            val info = LuckyNumberRepository.instance.info ?: return@setOnClickListener
            if (LuckyNumberRepository.instance.isWithdrawReminderSkipped()) {
                withDraw()
            } else {
                // Income is truncated to an Int for the prompt, so 12.9 is shown as 12. The number
                // is coloured, and the "goldicon" token is handed to insertIcon with a 16 dp gold
                // drawable.
                val text = (info.income).toInt().let {
                    val string = ResourceUtils.getString(R.string.get_gold_x, it.toString())
                    AmountFormatter.highlight(string, it.toString(), Color.parseColor("#F2A61C"))
                }.let {
                    val drawable = ResourceUtils.getDrawable(R.drawable.ic_gold)
                    drawable.setBounds(0, 0, ResourceUtils.dp(16f), ResourceUtils.dp(16f))
                    AmountFormatter.insertIcon(it, "goldicon", drawable)
                }
                PTPowerDialog.create(activity)
                        .setContent(text)
                        .setCheckBox(R.string.dice_hide_reminder, true, object :
                                PTPowerDialog.OnCheckBoxListener {
                            // This listener is the only route from the dialog to withDraw; a true
                            // check also stores the choice to skip the prompt next time.
                            override fun onCheck(check: Boolean?) {
                                if (check == true) {
                                    LuckyNumberRepository.instance.skipWithdrawReminder()
                                }
                                withDraw()
                            }
                        })
                        .setCancelText(R.string.cancel)
                        .setSureText(R.string.ok)
                        .showDialog()
            }
        }

        // Roll按钮
        btn_roll?.setOnClickListener {
            roll()
        }
    }



    // 提取
    private fun withDraw() {
        // Sends the withdraw request and writes the returned balance and income into the shared
        // info, using 0 for any missing field before redrawing.
        addObserver(LuckyNumberApi.extract().subscribeWith(object: ResponseCallback<HttpResponse<ExtractResult>>() {
            override fun onSuccess(res: HttpResponse<ExtractResult>?) {
                super.onSuccess(res)
                val info = LuckyNumberRepository.instance.info
                info?.balance = res?.data?.balance ?: 0
                info?.income = res?.data?.income ?: 0.0
                updateNumber()
            }

            override fun onFailure(e: BaseException?) {
                super.onFailure(e)
                ToastUtils2.showToast(e?.message)
            }
        }))
    }

    // 获取当前的胜率
    private fun getWinRate():Int {
        // The win rate is the seekbar progress minus one, and 0 when progress is 0. For example,
        // 50 gives 49, and the clamped minimum of 2 gives 1.
        return if ((lucky_seekbar?.progress?: 0) == 0) {
            0
        } else {
            (lucky_seekbar?.progress?: 0)-1
        }
    }

    // Roll
    private fun roll() {
        // A roll needs loaded info, an open game, a staked amount above zero and no roll already
        // running.
        val info = LuckyNumberRepository.instance.info ?: return
        if (!info.open) {
            ToastUtils2.showToast(R.string.game_closed)
            return
        }
        if (info.amount <= 0) {
            ToastUtils2.showToast(R.string.please_bet)
            return
        }
        if (isRolling) return
        // The spin starts before the request, so the button animates while the reply is pending;
        // the request carries the seekbar progress as the threshold.
        showRollAnim()

        addObserver(LuckyNumberApi.roll(lucky_seekbar?.progress?: 0).subscribeWith(object: ResponseCallback<HttpResponse<RollResult>>() {
            override fun onSuccess(res: HttpResponse<RollResult>?) {
                super.onSuccess(res)

                // The spin lasts at least countDownConfig.roll ms, or 3000 by default. If the
                // reply comes after 1200 ms, the result is handled 1800 ms later.
                val maxRollTime = LuckyNumberRepository.instance.info?.countDownConfig?.roll ?: 3000
                rollValue = res?.data?.number ?: 0

                if (System.currentTimeMillis() - rollTime >= maxRollTime) {
                    // Cancelling fires the end listener, which shows rollValue and clears
                    // isRolling. So rollValue must hold the number before the cancel and is zeroed
                    // afterwards.
                    rollAnimator?.cancel()
                    rollValue = 0
                    handleResult(res?.data)
                } else {
                    handler?.postDelayed({
                        rollAnimator?.cancel()
                        rollValue = 0
                        handleResult(res?.data)
                    }, maxRollTime - (System.currentTimeMillis() - rollTime))
                }
            }

            override fun onStart() {
                super.onStart()
                // Makes sure a failed request ends the spin showing the roll label rather than an
                // old number.
                rollValue = 0
            }

            override fun onFailure(e: BaseException?) {
                super.onFailure(e)
                ToastUtils2.showToast(e?.message)
                // On failure the spin stops with rollValue 0, so the button goes back to the roll
                // label and the staked amount stays as it was.
                rollAnimator?.cancel()
            }
        }))
    }

    // 解析Roll结果
    private fun handleResult(result: RollResult?) {
        val number = result?.number ?: 0
        val roundIncome = result?.roundIncome ?: 0.0
        val income = result?.income ?: 0.0

        // The old profit text is read before updateNumber overwrites it, so the count-up starts
        // from the value the user last saw.
        val originIncome = itl_profit?.getText()
        val info = LuckyNumberRepository.instance.info
        // The stake is used up by the roll, so another chip is needed before the next roll.
        info?.amount = 0
        info?.income = income

        updateNumber()

        // 砸数字动画
        showNumDropAnim(layout_win_num_1, tv_win_tip_1, tv_win_num_1, number, 1)
        // A second copy of the number drops 40 ms later, at 0.6 alpha.
        handler?.postDelayed({
            showNumDropAnim(layout_win_num_2, tv_win_tip_2, tv_win_num_2, number, 2)
        }, 40)

        // 预计收益动画
        if (roundIncome > 0) {
            // 本次收益动画
            tv_round_income?.text = "+" +result?.roundIncome
            // The gain text fades in over 1200 ms and out over the rest of showResult (2000 ms by
            // default, leaving 800 ms), while it rises from 56 dp to 36 dp over the full time.
            val maxResultTime = info?.countDownConfig?.showResult ?: 2000
            val appear = ObjectAnimator.ofFloat(tv_round_income, "alpha", 0f, 1f)
            appear.duration = 1200
            val disAppear = ObjectAnimator.ofFloat(tv_round_income, "alpha", 1f, 0f)
            disAppear.duration = maxResultTime - appear.duration
            val alphaAnim = AnimatorSet()
            alphaAnim.playSequentially(appear, disAppear)
            val startY = ResourceUtils.dp(56f).toFloat()
            val endY = ResourceUtils.dp(36f).toFloat()
            val translationAnim = ObjectAnimator.ofFloat(tv_round_income, "translationY", startY, endY)
            translationAnim.duration = maxResultTime.toLong()
            AnimatorSet().apply {
                playTogether(alphaAnim, translationAnim)
                start()
            }

            // 更新预计收益动画
            increaseIncomeAnimator = RollAnimatorFactory.create(originIncome, income.toString())
            increaseIncomeAnimator?.duration = maxResultTime.toLong()
            increaseIncomeAnimator?.addUpdateListener {
                val value = it.animatedValue as BigDecimal
                itl_profit?.setText(value.setScale(2, RoundingMode.DOWN).toString())
            }
            increaseIncomeAnimator?.addListener(object: SimpleAnimatorListener() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    itl_profit?.setText(income.toString())
                }
            })
            increaseIncomeAnimator?.start()
        }

        // 取消选中
        coin_layout?.resetState()
    }

    // 砸数字动画
    private fun showNumDropAnim(numberView: View?, tipTv: TextView?, numTv: TextView?, number: Int, seq: Int) {
        // A number strictly below the seekbar progress wins. With progress 50, 49 wins and 50
        // loses.
        numTv?.text = number.toString()
        if (number < (lucky_seekbar?.progress?:0)) {
            tipTv?.text = ResourceUtils.getString(R.string.you_win)
            tipTv?.setTextColor(Color.parseColor("#6BE74B"))
            numTv?.setTextColor(Color.parseColor("#6BE74B"))
        } else {
            tipTv?.text = ResourceUtils.getString(R.string.you_lose)
            tipTv?.setTextColor(Color.parseColor("#E74B7C"))
            numTv?.setTextColor(Color.parseColor("#E74B7C"))
        }

        numberView?.post {
            // Runs in post so measuredWidth is known, and centres the marker at number/100 of 325
            // dp plus 10 dp. It is clamped between 0 and the content width minus the marker width
            // (345 dp if unmeasured), and mirrored in RTL.
            val position = number.toFloat() / 100 * ResourceUtils.dp(325f) + ResourceUtils.dp(10f) - numberView.measuredWidth / 2
            val maxPosition = (layout_luckynumber_content?.measuredWidth?.toFloat()
                    ?: ResourceUtils.dp(345f).toFloat()) - numberView.measuredWidth
            numberView.translationX = if (RtlUtils.isRtl()) min(0f, max(-maxPosition, -position)) else max(0f, min(maxPosition, position))
        }

        val dropPosition: Float = ResourceUtils.dp(317f).toFloat()
        val pushPosition: Float = ResourceUtils.dp(285f).toFloat()
        val hidePosition: Float = ResourceUtils.dp(295f).toFloat()
        // The marker fades in while dropping 317 dp over 400 ms, then moves back to 285 dp and
        // settles at 295 dp, 100 ms for each step.
        val appear = ObjectAnimator.ofFloat(numberView, "alpha", 0f, if (seq == 1) 1f else 0.6f)
        val drop = ObjectAnimator.ofFloat(numberView, "translationY", 0f, dropPosition)
        AnimatorSet().apply {
            playTogether(appear, drop)
            addListener(object: SimpleAnimatorListener() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    val push = ObjectAnimator.ofFloat(numberView, "translationY", dropPosition, pushPosition)
                    push.duration = 100
                    push.addListener(object: SimpleAnimatorListener() {
                        override fun onAnimationEnd(animation: Animator?) {
                            super.onAnimationEnd(animation)
                            val hide = ObjectAnimator.ofFloat(numberView, "translationY", pushPosition, hidePosition)
                            hide.duration = 100
                            hide.addListener(object: SimpleAnimatorListener() {
                                override fun onAnimationEnd(animation: Animator?) {
                                    super.onAnimationEnd(animation)

                                    // The marker stays visible for showResult ms (2000 by default)
                                    // before it hides and the roll label comes back. Both dropped
                                    // copies run this chain, so it happens twice per roll.
                                    handler?.postDelayed({
                                        numberView?.alpha = 0f
                                        btn_roll?.text = ResourceUtils.getString(R.string.roll)
                                    }, LuckyNumberRepository.instance.info?.countDownConfig?.showResult ?: 2000)

                                    guide_layout?.startAnim(coin_layout?.getRecyclerView())
                                }
                            })
                            hide.start()
                        }
                    })
                    push.start()
                }
            })

            duration = 400
            start()
        }
    }

    // Roll动画
    private fun showRollAnim() {
        // Counts the button between 1 and 101, reversing every 333 ms without end, until roll()
        // cancels it.
        isRolling = true
        rollAnimator = RollAnimatorFactory.create("1", "101")
        rollAnimator?.duration = 333
        rollAnimator?.repeatCount = ValueAnimator.INFINITE
        rollAnimator?.repeatMode = ValueAnimator.REVERSE
        rollAnimator?.addUpdateListener {
            val value = it.animatedValue as BigDecimal
            btn_roll?.text = value.toInt().toString()
        }
        rollAnimator?.addListener(object: SimpleAnimatorListener() {
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                rollTime = System.currentTimeMillis()
            }

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // Shows the rolled number when rollValue was set just before the cancel; otherwise
                // it shows the roll label.
                btn_roll?.text = if (rollValue > 0) rollValue.toString() else ResourceUtils.getString(R.string.roll)
                rollTime = 0
                isRolling = false
            }
        })
        rollAnimator?.start()
    }



    // 下注
    private fun chipDice() {
        // Needs loaded info and a selected coin. It asks for confirmation unless the bet prompt
        // was skipped before, and the checkbox starts ticked.
        LuckyNumberRepository.instance.info ?: return
        val betAmount = coin_layout?.getSelect() ?: return
        if (LuckyNumberRepository.instance.isBetReminderSkipped()) {
            postDice(betAmount)
        } else {
            val text = ResourceUtils.getString(R.string.bet_x_golds, betAmount.toString())
            PTPowerDialog.create(activity)
                    .setContent(text)
                    .setCheckBox(R.string.dice_hide_reminder, true, object :
                            PTPowerDialog.OnCheckBoxListener {
                        override fun onCheck(check: Boolean?) {
                            if (check == true) {
                                LuckyNumberRepository.instance.skipBetReminder()
                            }
                            postDice(betAmount)
                        }
                    })
                    .setCancelText(R.string.cancel)
                    .setSureText(R.string.ok)
                    .showDialog()
        }
    }

    // 下注
    private fun postDice(coinSelect: Int) {
        // isPost is cleared in onFinish, so a new chip can be sent only after the previous request
        // ends.
        if (isPost) return
        isPost = true
        addObserver(LuckyNumberApi.chip(coinSelect).subscribeWith(object: ResponseCallback<HttpResponse<LuckyNumberChipResult>>() {
            override fun onSuccess(res: HttpResponse<LuckyNumberChipResult>?) {
                LuckyNumberRepository.instance.info?.let {
                    // A missing balance or ticket balance in the reply keeps the old value, and
                    // the chip adds up in amount across bets until a roll resets it.
                    it.balance = res?.data?.balance ?: it.balance
                    it.ticketBalance = res?.data?.ticketBalance ?: it.ticketBalance
                    it.amount = it.amount + coinSelect
                }

                updateNumber()

                guide_layout?.stopAnim()
            }

            override fun onFinish() {
                super.onFinish()
                isPost = false
            }

            override fun onFailure(e: BaseException?) {
                // Error code 11000 shows a not-enough-pay dialog with a recharge button; other
                // errors show a toast only when the message is not empty.
                when (e?.getmErrCode()) {
                    11000 -> {
                        PTPowerDialog.create(activity)
                                .setContent(R.string.not_enough_pay)
                                .setCancelText(R.string.cancel)
                                .setSureButton(R.string.recharge) {
                                    ProfileNavigator.openTopUp(activity)
                                }.showDialog()
                    }
                    else -> {
                        if (!TextUtils.isEmpty(e?.message)) {
                            ToastUtils2.showToast(e?.message)
                        }
                    }
                }
            }
        }))
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLuckyNumber(winNotify: WinNotify) {
        layout_danmu?.setFirstData(winNotify.activityRank)
    }

    override fun onPause() {
        super.onPause()
        layout_danmu?.pause()
    }

    override fun onResume() {
        super.onResume()
        layout_danmu?.resume()
    }

    override fun onDestroyView() {
        // Stops every animator, the banner and the guide, and removes every pending handler
        // callback so no delayed step runs after the view is gone.
        super.onDestroyView()
        layout_danmu?.reset()
        rollAnimator?.cancel()
        increaseIncomeAnimator?.cancel()
        loopAnimators.forEach { it.cancel() }
        loopAnimators.clear()
        guide_layout?.stopAnim()
        handler?.removeCallbacksAndMessages(null)
    }

    override fun onClickView(): View? = contentLayout

    /**
     * Clears the shared repository; the close button also leads here.
     */
    override fun onClickOutSide() {
        LuckyNumberRepository.instance.reset()
    }

}
