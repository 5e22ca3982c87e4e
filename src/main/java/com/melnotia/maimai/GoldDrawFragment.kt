/*
 * Shows a bottom-sheet gold draw screen. It fetches the draw state from the server, fills a reward
 * wheel, balances, draw buttons and a scrolling notice line, and then lets the user start one of
 * three draw counts. A draw disables the three start buttons, stores the server's rewards, and
 * either spins the wheel or, when the shared AppState.isSkip flag is set, goes straight to a
 * result dialog, which re-enables the buttons. A lucky-mode state, shared by updateLuckyMode,
 * startCountdown and the draw callback, swaps the score progress bar for a countdown that restores
 * the normal bar when it ends. The side buttons each open their own child dialog, and a
 * main-thread event subscription reloads the data when a matching broadcast arrives while drawing
 * is idle.
 */
package com.melnotia.maimai

import android.animation.ObjectAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.melnotia.log.Logger
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.components.AppRouter
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.golddraw.R
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.gd.GoldLotteryInfo
import com.melnotia.maimai.net.model.gd.LuckyNotice
import com.melnotia.maimai.net.model.gd.RewardItem
import com.melnotia.maimai.net.model.jce.BroadcastNotify
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.DateUtils
import com.melnotia.maimai.view.MarqueTextView
import com.melnotia.maimai.view.WheelView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The fields below hold the latest server state. They are read across network callbacks, wheel
 * animation callbacks and the countdown timer, so each one may be changed by a different callback
 * than the one that reads it.
 */
class GoldDrawFragment : BottomDialog() {
    /**
     * Set only by loadData, so after a draw the wheel slots, prices and lotteryTimes still come
     * from the last fetch while rewards holds the draw's outcome.
     */
    var info: GoldLotteryInfo? = null
    /**
     * Rewards won in the latest draw. The first entry picks the wheel slot to land on, and
     * showResult passes the whole list to ResultFragment.
     */
    var rewards: List<RewardItem>?= null
    /**
     * Extra rewards from the latest draw, handed unchanged to ResultFragment; it may stay null.
     */
    var luckyRewards: List<RewardItem>?= null
    /**
     * True while the lucky countdown runs. startDraw checks it so that a draw response does not
     * restart a running countdown or reposition the bar.
     */
    var luckyMode = false
    /**
     * Set to 282dp in pixels in onViewCreated. It serves as the bar width in the countdown offset
     * and as part of the base offset of the animated bar image.
     */
    var pbleft:Int = 0
    /**
     * Half of the screen width left over beside the 282dp bar. Example: a 1080px screen at 3x
     * density gives 846px for the bar, so (1080 - 846) / 2 = 117px.
     */
    var pblength:Int = 0

    /**
     * At most one timer is kept: startCountdown cancels the previous one before replacing it, and
     * onDestroy cancels the last one.
     */
    var countDownTimer: CountDownTimer? = null

    /**
     * The draw count of the latest request. runWheel compares it with ResultFragment.type_5,
     * type_50 and type_500 to pick an animation, and showResult passes it on. It starts at type_5.
     */
    var result = ResultFragment.type_5

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    /**
     * Runs on the main thread so it can touch views. It reloads only for type 18, and only when
     * start5 is enabled. setButtonsEnabled clears that flag during a draw, so a broadcast in the
     * middle of a spin does not refill the wheel under the animation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveBroadcast(notify: BroadcastNotify) {
        when (notify.broadcastType) {
            18 -> {
                Logger.d( "==onReceiveBroadcast== type: 18")
                // The view is null before creation or after destruction, and the ?. chain then
                // skips the reload.
                val start5 = view?.findViewById<LinearLayout>(R.id.start5)
                start5?.run {
                    if (isEnabled) {
                        loadData()
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_draw
    }

    /**
     * Fixes the sheet height at 403dp, converted to pixels.
     */
    override fun getHeight(): Int {
        return ResourceUtils.dp(403f)
    }

    /**
     * loadData only starts an asynchronous fetch. Listeners and the bar metrics are set up right
     * after it, while the views it fills are already in place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadData()
        setupListeners()
        pbleft = ResourceUtils.dp(282f)
        pblength = (ScreenUtils.getScreenWidth(activity)-pbleft)/2
    }

    /**
     * Wires every control of the sheet. The three start buttons map to positions 0, 1 and 2 of
     * info.lotteryTimes.
     */
    private fun setupListeners() {
        requireView().findViewById<ImageView>(R.id.rank).setOnClickListener {
            openRankDialog(it)
        }

        requireView().findViewById<ImageView>(R.id.record).setOnClickListener {
            openRecordDialog(it)
        }

        requireView().findViewById<ImageView>(R.id.rule).setOnClickListener {
            openRuleDialog(it)
        }

        requireView().findViewById<LinearLayout>(R.id.prize_pool).setOnClickListener {
            openPrizePoolDialog(it)
        }

        requireView().findViewById<LinearLayout>(R.id.act).setOnClickListener {
            openActivityDialog(it)
        }

        requireView().findViewById<LinearLayout>(R.id.shop).setOnClickListener {
            openShopDialog(it)
        }

        requireView().findViewById<LinearLayout>(R.id.fire_value).setOnClickListener {
            openFireValueDialog(it)
        }

        requireView().findViewById<LinearLayout>(R.id.start5)?.setOnClickListener {
            startDrawFirst(it)
        }

        requireView().findViewById<LinearLayout>(R.id.start50)?.setOnClickListener {
            startDrawSecond(it)
        }

        requireView().findViewById<LinearLayout>(R.id.start500)?.setOnClickListener {
            startDrawThird(it)
        }

        requireView().findViewById<ImageView>(R.id.help)?.setOnClickListener {
            toggleTips(it)
        }

        // The skip icon reflects the shared AppState.isSkip flag when the sheet opens. runWheel
        // reads the same flag, and the value is read as a Boolean.
        if (AppState.isSkip.get() as Boolean) {
            requireView().findViewById<ImageView>(R.id.skip)?.setImageResource(R.drawable.llskip)
        } else {
            requireView().findViewById<ImageView>(R.id.skip)?.setImageResource(R.drawable.llunskip)
        }

        // The click is on the whole parent row, not only on the icon, so the full row toggles
        // skipping.
        requireView().findViewById<LinearLayout>(R.id.skip_parent).setOnClickListener {
            toggleSkip(it)
        }
    }

    /**
     * Each open method shows a new dialog instance through childFragmentManager under a fixed tag,
     * so the dialog lives as a child of this sheet.
     */
    private fun openRankDialog(view: View) {
        val rank = RankFragment.newInstance()
        rank.show(childFragmentManager, "RankFragment")
    }

    private fun openRecordDialog(view: View) {
        val rank = RecodFragment.newInstance()
        rank.show(childFragmentManager, "RecodFragment")
    }

    private fun openRuleDialog(view: View) {
        val rank = ActRuleFragment.create()
        rank.show(childFragmentManager, "ActRuleFragment")
    }

    private fun openPrizePoolDialog(view: View) {
        val rank = PrizePoolFragment.newInstance()
        rank.show(childFragmentManager, "PrizePoolFragment")
    }

    private fun openActivityDialog(view: View) {
        val rank = ActivityFragment.newInstance()
        rank.show(childFragmentManager, "ActivityFragment")
    }

    private fun openShopDialog(view: View) {
        val rank = ShopFragment.newInstance()
        rank.show(childFragmentManager, "ShopFragment")
    }

    private fun openFireValueDialog(view: View) {
        val rank = FireValueFragment.newInstance()
        rank.show(childFragmentManager, "FireValueFragment")
    }

    /**
     * Draws with the first configured count. It does nothing while info or its lotteryTimes is
     * still null, for example before loadData has succeeded.
     */
    private fun startDrawFirst(view: View) {
        info?.lotteryTimes?.get(0)?.let { startDraw(it) }
    }

    private fun startDrawSecond(view: View) {
        info?.lotteryTimes?.get(1)?.let { startDraw(it) }
    }

    private fun startDrawThird(view: View) {
        info?.lotteryTimes?.get(2)?.let { startDraw(it) }
    }

    /**
     * Showing the tips also expands the tipsclick overlay to full size, and a tap on the overlay
     * hides the tips. Hiding collapses the overlay to height 0 and removes its listener so it
     * stops catching taps.
     */
    private fun toggleTips(view: View){
        val view1 = requireView()
        val tips = view1.findViewById<PowerTextView>(R.id.tips)
        val tipsClick:FrameLayout = view1.findViewById<FrameLayout>(R.id.tipsclick)
        if(tips.visibility == View.VISIBLE) {
            tips.visibility= View.GONE
            tipsClick.visibility = View.GONE
            tipsClick.setOnClickListener(null)
            tipsClick.layoutParams.height = 0
        } else {
            tips.visibility= View.VISIBLE
            tipsClick.layoutParams.height = -1 // 或者: FrameLayout.LayoutParams.MATCH_PARENT
            tipsClick.visibility = View.VISIBLE // 显示 FrameLayout
            tipsClick.setOnClickListener {
                hideTips(it)
            }
        }
    }

    /**
     * Reached from an overlay tap. Because tips ends up GONE, the next toggleTips call shows the
     * tips again.
     */
    private fun hideTips(view:View){
        val view = requireView()
        val tips = view.findViewById<PowerTextView>(R.id.tips)
        val tipsClick = view.findViewById<FrameLayout>(R.id.tipsclick)
        tips.visibility= View.GONE
        tipsClick.setOnClickListener(null)
        tipsClick.layoutParams.height = 0
    }

    /**
     * Flips the shared flag and its icon. The change applies to the next runWheel, which reads the
     * flag only when a draw response arrives.
     */
    private fun toggleSkip(view: View){
        if(AppState.isSkip.get() as Boolean) {
            AppState.isSkip.set(false)
            requireView().findViewById<ImageView>(R.id.skip)?.setImageResource(R.drawable.llunskip)
        } else { 
            AppState.isSkip.set(true)
            requireView().findViewById<ImageView>(R.id.skip)?.setImageResource(R.drawable.llskip)
        }
    }

    /**
     * Stores times in result before the request so that runWheel and showResult see the matching
     * count. The start buttons stay disabled until showResult or onFailure enables them again.
     */
    fun startDraw(times: Int) {
        this.result = times
        setButtonsEnabled(false)
        addObserver(
            MaiMaiAgent.startGD(times)
                .subscribeWith(object : ResponseCallback<HttpResponse<GoldLotteryInfo>>() {
                    override fun onSuccess(pHttpResponse: HttpResponse<GoldLotteryInfo>?) {
                        pHttpResponse?.data?.let { data ->
                            rewards = pHttpResponse.data.rewards
                            luckyRewards = pHttpResponse.data.luckyRewards
                            // The lucky state is refreshed only when it is not already running, so
                            // an active countdown is not restarted by each draw.
                            if(!luckyMode) {updateLuckyMode(data)}
                            // Balances are updated from the draw response before the spin, so the
                            // new totals already show while the wheel turns.
                            setGoldBalance(data)
                            runWheel()
                            showLuckyNotices(data)
                        }
                    }

                    override fun onFailure(pE: BaseException?) {
                        if(pE != null) {
                            // Error 11000 offers a recharge dialog. Confirming it opens the
                            // recharge page and does not retry the draw here.
                            if(pE.getmErrCode() == 11000) {
                                PTPowerDialog.builder(mActivity)
                                    .setContent(R.string.insufficient_golds_recharge_now)
                                    .setCancelText(R.string.cancel)
                                    .setSureButton(R.string.recharge) {
                                        AppRouter.goRecharge(mActivity)
                                    }
                                    .showDialog()
                            } else {
                                // When showServerMsg returns false, a generic failure toast is
                                // shown instead.
                                if (!pE.showServerMsg()) {
                                    ToastUtils.showShort(R.string.failed)
                                }
                            }
                        }
                        // Runs for every failure, including a null exception, so the user can try
                        // again.
                        setButtonsEnabled(true)
                    }
                })
        )
    }

    /**
     * Picks the landing slot and the animation. Afterwards showResult opens the result dialog,
     * either at once or at the end of the animation chain.
     */
    private fun runWheel(){
        // Skip path: there is no animation, and the result dialog opens at once.
        if(AppState.isSkip.get() as Boolean) {
            showResult()
            setButtonsEnabled(true)
        } else {
            // With no rewards or no wheel data, there is nothing to land on, so the buttons come
            // back and no result dialog is shown.
            if(rewards!!.isEmpty() || info == null) {setButtonsEnabled(true); return }
            val firstReward: RewardItem? = rewards?.getOrNull(0)
            // The slot is the position of the first won reward among the wheel's rewards. Example:
            // the wheel holds [A, B, C, D] and the first reward is C, so targetIndex is 2.
            val targetIndex = info?.rewards?.indexOf(firstReward) ?: 0
            when(result){
                // Single-count draw: a normal spin to the target, then spinList over a one-item
                // list holding just that target, then the result.
                ResultFragment.type_5 -> {
                    view?.findViewById<WheelView>(R.id.wheel_view)?.spin(targetIndex, object : WheelView.OnRotateListener {
                        override fun onComplete() {
                            val randomMutableList = listOf(targetIndex)
                            view?.findViewById<WheelView>(R.id.wheel_view)?.spinList(randomMutableList, object : WheelView.OnRotateListener {
                                override fun onComplete() {
                                    showResult()
                                }
                            })
                        }
                    })
                }
                // Middle count: a fast spin to the target, then spinFastList over every wheel
                // index. Example: 8 slots give [0, 1, ..., 7].
                ResultFragment.type_50 -> {
                    requireView().findViewById<WheelView>(R.id.wheel_view).spinFast(targetIndex, object : WheelView.OnRotateListener {
                        override fun onComplete() {
                            val mutableList = mutableListOf<Int>()
                            info?.rewards?.forEachIndexed { index, _ ->
                                mutableList.add(index)
                            }

                            view?.findViewById<WheelView>(R.id.wheel_view)?.spinFastList(mutableList, object : WheelView.OnRotateListener {
                                override fun onComplete() {
                                    showResult()
                                }
                            })
                        }
                    })
                }
                // Largest count: the same two fast spins, followed by a glow on the faguang image
                // before the result.
                ResultFragment.type_500 -> {
                    requireView().findViewById<WheelView>(R.id.wheel_view).spinFast(targetIndex, object : WheelView.OnRotateListener {
                        override fun onComplete() {
                            val mutableList = mutableListOf<Int>()
                            info?.rewards?.forEachIndexed { index, _ ->
                                mutableList.add(index)
                            }

                            view?.findViewById<WheelView>(R.id.wheel_view)?.spinFastList(mutableList, object : WheelView.OnRotateListener {
                                override fun onComplete() {

                                    // 定义缩放比例
                                    val scaleX = 1.0f
                                    val scaleY = 1.0f

// 创建 ObjectAnimator 实例，针对 scaleX
                                    val scaleXAnimator = ObjectAnimator.ofFloat(view?.findViewById<ImageView>(R.id.faguang), "scaleX", 0.0f, scaleX)
                                    scaleXAnimator.duration = 250 // 动画持续时间（毫秒）
                                    scaleXAnimator.interpolator = DecelerateInterpolator()
                                    scaleXAnimator.start()

// 创建 ObjectAnimator 实例，针对 scaleY
                                    val scaleYAnimator = ObjectAnimator.ofFloat(view?.findViewById<ImageView>(R.id.faguang), "scaleY", 0.0f, scaleY)
                                    scaleYAnimator.duration = 250 // 动画持续时间（毫秒）
                                    scaleYAnimator.interpolator = DecelerateInterpolator()
                                    scaleYAnimator.start()

// 创建 ObjectAnimator 实例，针对 alpha
                                    val alphaAnimator = ObjectAnimator.ofFloat(view?.findViewById<ImageView>(R.id.faguang), "alpha", 0.0f, 1.0f, 0.0f)
                                    alphaAnimator.duration = 500 // 动画持续时间（毫秒）
                                    alphaAnimator.interpolator = DecelerateInterpolator()
                                    alphaAnimator.start()

                                    // The result waits 500 ms, the length of the alpha animation,
                                    // so the dialog opens after the glow has faded.
                                    view?.findViewById<WheelView>(R.id.wheel_view)?.postDelayed({showResult()},500)
                                }
                            })
                        }
                    })
                }
            }
        }
    }

    /**
     * The buttons are re-enabled first, so they come back even when the dialog is skipped because
     * rewards is null or the fragment is detached. showAllowingStateLoss lets the dialog open
     * after the host state has been saved without throwing.
     */
    private fun showResult() {
        setButtonsEnabled(true)
        if(rewards == null || context == null) {return}
        val rf = ResultFragment.newInstance(result,info,rewards!!,luckyRewards)
        rf.showAllowingStateLoss(childFragmentManager, "ResultFragment")
    }

    /**
     * Only the three start buttons are toggled. onReceiveBroadcast reads start5 as the sign that
     * no draw is in progress.
     */
    private fun setButtonsEnabled(enabled: Boolean) {
        view?.findViewById<LinearLayout>(R.id.start5)?.isEnabled = enabled
        view?.findViewById<LinearLayout>(R.id.start50)?.isEnabled = enabled
        view?.findViewById<LinearLayout>(R.id.start500)?.isEnabled = enabled
    }

    /**
     * On success, the fetched info is stored before any view is filled, because setDrawButtons
     * reads this.info and not its parameter.
     */
    private fun loadData() {
        addObserver(
            MaiMaiAgent.fetchGDInfo()
            .subscribeWith(object : ResponseCallback<HttpResponse<GoldLotteryInfo>>() {
                override fun onSuccess(pHttpResponse: HttpResponse<GoldLotteryInfo>?) {
                    Logger.d("GoldLotteryInfo: %s", pHttpResponse)
                    pHttpResponse?.data?.let { data ->
                        this@GoldDrawFragment.info = pHttpResponse.data
                        setupWheel(data)
                        updateLuckyMode(data)
                        setGoldBalance(data)
                        setTicketPrice(data)
                        showLuckyNotices(data)
                        setTipsText(data)
                        setDrawButtons(data)
                    }
                }

                // A failure is only logged. The screen keeps its layout defaults, and the start
                // buttons do nothing because info stays null.
                override fun onFailure(pE: BaseException?) {
                    Logger.e(pE, "GoldLotteryInfo: onFailure")
                }
            }))
    }

    /**
     * For each of the first three entries of lotteryTimes, it sets a label of the Draw_ string
     * plus the count and a cost of count × lotteryPrice. The price falls back to 5 when info or
     * the price is null. Example: count 10 at price 5 shows "50". Entries past index 2 are
     * ignored.
     */
    private fun setDrawButtons(data: GoldLotteryInfo) {
        info?.lotteryTimes?.let {
            for((index,item) in it.withIndex()) {
                when(index) {
                    0 -> {
                        view?.findViewById<TextView>(R.id.draw_1)?.let { draw_1 ->
                            draw_1.text = ResourceUtils.getString(R.string.Draw_) + item
                        }
                        view?.findViewById<TextView>(R.id.draw1)?.let { draw1 ->
                            draw1.text = item.times(info?.lotteryPrice ?: 5).toString()
                        }
                    }
                    1 -> {
                        view?.findViewById<TextView>(R.id.draw_2)?.let { draw_2 ->
                            draw_2.text = ResourceUtils.getString(R.string.Draw_) + item
                        }
                        view?.findViewById<TextView>(R.id.draw10)?.let { draw10 ->
                            draw10.text = item.times(info?.lotteryPrice ?: 5).toString()
                        }
                    }
                    2 -> {
                        view?.findViewById<TextView>(R.id.draw_3)?.let { draw_3 ->
                            draw_3.text = ResourceUtils.getString(R.string.Draw_) + item
                        }
                        view?.findViewById<TextView>(R.id.draw100)?.let { draw100 ->
                            draw100.text = item.times(info?.lotteryPrice ?: 5).toString()
                        }
                    }
                }
            }
        }
    }

    /**
     * Switches between two displays. In lucky mode it shows the countdown text and starts the
     * timer, sets the bar to full and places the animated image at the bar's end. Otherwise it
     * shows score/max and shifts the bar left by the missing fraction of 282dp.
     */
    fun updateLuckyMode(data: GoldLotteryInfo) {
        val pbright = ResourceUtils.dp(282f)
        var luckyMode_text = view?.findViewById<TextView>(R.id.luckyMode_text)
        if(data.luckyMode) {
            luckyMode_text?.text = ResourceUtils.getString(R.string.Double_reward_)
            luckyMode_text?.setTextColor(Color.parseColor("#FFFFF8C0"))
            luckyMode_text?.paint?.isFakeBoldText = true
            luckyMode_text?.setShadowLayer(3f, 0f, 1f, Color.parseColor("#FF3F0044"))
            view?.findViewById<ImageView>(R.id.luckyMode_icon)?.visibility= View.GONE
            view?.findViewById<TextView>(R.id.luckyMode_time)?.visibility= View.VISIBLE
            startCountdown(data)
            view?.findViewById<ImageView>(R.id.progress_bar)?.translationX = 0f
            // With the bar at offset 0, the image sits at pblength + pbleft. Example: 117 + 846 =
            // 963px.
            view?.findViewById<ImageView>(R.id.progress_bar_img)?.translationX = pblength + pbleft.toFloat()
            ImageLoader2.loadSvga(activity, view?.findViewById<ImageView>(R.id.progress_bar_img), "glodLucky.svga")
            view?.findViewById<ImageView>(R.id.progress_bar_img)?.visibility= View.VISIBLE
            luckyMode= true
        } else {
            luckyMode= false
            luckyMode_text?.text = data.lotteryScore.toString() + "/" + data.maxLotteryScore
            view?.findViewById<ImageView>(R.id.luckyMode_icon)?.visibility= View.VISIBLE
            view?.findViewById<TextView>(R.id.luckyMode_time)?.visibility= View.GONE

            // This is float division, so a zero maxLotteryScore gives NaN or Infinity instead of
            // throwing. Example: 30 of 100 gives 0.3, and the bar shifts by -0.7 × pbright.
            val progressFloat = data.lotteryScore.toFloat() / data.maxLotteryScore
            view?.findViewById<ImageView>(R.id.progress_bar)?.translationX = -(1 - progressFloat) * pbright
            // The image follows the bar's shift. Example: 117 + 846 - 592 = 371px.
            view?.findViewById<ImageView>(R.id.progress_bar_img)?.translationX = pblength + pbleft.toFloat() + (view?.findViewById<ImageView>(R.id.progress_bar)?.translationX ?: 0f)
            view?.findViewById<ImageView>(R.id.progress_bar_img)?.visibility= View.INVISIBLE

            luckyMode_text?.setTextColor(Color.parseColor("#fffff0f3"))
            luckyMode_text?.paint?.isFakeBoldText = false
            luckyMode_text?.setShadowLayer(0f, 0f, 1f, Color.parseColor("#fffff0f3"))

            ImageLoader2.loadSvga(activity, view?.findViewById<ImageView>(R.id.progress_bar_img), "glodLucky.svga")
        }
    }

    /**
     * Shows both balances. The two ticket rows appear only when enabledTicket is true and are
     * removed from layout otherwise.
     */
    fun setGoldBalance(data: GoldLotteryInfo) {
        view?.findViewById<TextView>(R.id.yuan)?.text = data.ticketBalance.toString()
        view?.findViewById<TextView>(R.id.gold)?.text = data.goldBalance.toString()
        if(data.enabledTicket) {
            requireView().findViewById<LinearLayout>(R.id.yuanp1).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.yuanp).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.yuanp1).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.yuanp).visibility = View.GONE
        }
    }

    fun setTicketPrice(data: GoldLotteryInfo) {
        view?.findViewById<TextView>(R.id.pergold)?.text = data.ticketPrice.toString()
    }

    /**
     * Any earlier timer is cancelled first. The run lasts luckySeconds × 1000 ms and ticks every
     * 100 ms. Example: 30 seconds give 30000 ms and about 300 ticks.
     */
    fun startCountdown(data: GoldLotteryInfo) {
        countDownTimer?.cancel()

        val total = data.luckySeconds * 1000L


        countDownTimer = object : CountDownTimer(total, 100) {
            // Clears luckyMode on the passed data object and reruns updateLuckyMode so the normal
            // score bar returns, then applies the plain text style again.
            override fun onFinish() {
                data.luckyMode = false
                updateLuckyMode(data)
                view?.findViewById<ImageView>(R.id.progress_bar_img)?.visibility=View.INVISIBLE
                view?.findViewById<TextView>(R.id.luckyMode_text)?.setTextColor(Color.parseColor("#fffff0f3"))
                view?.findViewById<TextView>(R.id.luckyMode_text)?.paint?.isFakeBoldText = false
                view?.findViewById<TextView>(R.id.luckyMode_text)?.setShadowLayer(0f, 0f, 1f, Color.parseColor("#fffff0f3"))
                luckyMode= false

            }

            // Each tick updates the seconds label, keeps the image visible and shrinks the bar
            // with the remaining share of animateSeconds. Example: animateSeconds 30 with 15000 ms
            // left gives 0.5, so the bar shifts by -0.5 × pbleft.
            override fun onTick(millisUntilFinished: Long) {
                // 将剩余时间格式化为秒
                val secondes = DateUtils.formatTime(millisUntilFinished, "ss", DateUtils.FORMAT_SECONDS)
                val tv = view?.findViewById<TextView>(R.id.luckyMode_time)
                tv?.text = "${secondes}s"
                val progressBarImg = view?.findViewById<ImageView>(R.id.progress_bar_img)
                progressBarImg?.visibility = View.VISIBLE
                val progressFloat = millisUntilFinished.toFloat() / (data.animateSeconds * 1000)
                view?.findViewById<ImageView>(R.id.progress_bar)?.translationX = -(1 - progressFloat) * pbleft
                view?.findViewById<ImageView>(R.id.progress_bar_img)?.translationX = pblength + pbleft.toFloat() + (view?.findViewById<ImageView>(R.id.progress_bar)?.translationX ?: 0f)
            }
        }

        // 开始倒计时
        countDownTimer?.start()
    }

    /**
     * Cancelling stops further ticks and the onFinish reset once the fragment is destroyed.
     */
    override fun onDestroy(){
        super.onDestroy()
        countDownTimer?.cancel()
    }
    /**
     * Wraps animateSeconds in a coloured font tag, inserts it into the lucky_tips format string
     * and renders the result as HTML.
     */
    private fun setTipsText(data: GoldLotteryInfo) {
        val seconds = "<font color='#FD76A3'>" + data.animateSeconds.toString() + "</font>"
        val tipsBody = getString(R.string.lucky_tips,seconds)
        requireView().findViewById<PowerTextView>(R.id.tips).text = Html.fromHtml(tipsBody)
    }

    /**
     * Rebuilt on every load and every draw response. An empty notice list gives an empty string
     * for the marquee.
     */
    private fun showLuckyNotices(data: GoldLotteryInfo) {
        val sbuildText = buildNoticeText(data.luckyNotice)
        view?.findViewById<MarqueTextView>(R.id.bcview)?.setHtml(sbuildText)
    }

    /**
     * Lists with fewer than 4 entries are appended four more times, giving five copies in all.
     * Example: 2 notices become 10 entries. Lists of 4 or more are used once.
     */
    private fun buildNoticeText(luckyNotices: List<LuckyNotice>): String {
        val nalles = mutableListOf<LuckyNotice>()
        nalles.addAll(luckyNotices)
        if(luckyNotices.size==0) {
            return ""
        } else {
            if(luckyNotices.size<4) {
                nalles.addAll(luckyNotices)
                nalles.addAll(luckyNotices)
                nalles.addAll(luckyNotices)
                nalles.addAll(luckyNotices)
            }
            // Each entry adds the nickname with an "@" prefix, then the tasks_get text with the
            // reward count and name, then an img tag with the reward image address followed by
            // em-space padding.
            return nalles.fold("") { acc, luckyNotice ->
                // nicknames are user-chosen, so escape them before embedding in HTML
                val safeNickname = luckyNotice.nickname?.let { TextUtils.htmlEncode(it) }
                val nickname = "<font color='#FFD5BD'>"+ "   @" + safeNickname + " " + "</font>"
                val getreward = "<font color='#FFFFFF'>"+ ResourceUtils.getString(R.string.tasks_get) + " " + luckyNotice.reward.num+ " " + luckyNotice.reward.rewardName + " " + "</font>"
                val img = "<img src='" + luckyNotice.reward.img + "' style='vertical-align: middle;'/>" + " &emsp &emsp "
                acc + nickname + getreward + img
            }
        }
    }

    /**
     * Builds two lists indexed like data.rewards: the lucky label or an empty string for each
     * slot, and "x" plus the count (for example "x3"). The empty strings keep non-rare slots in
     * position. Each reward image is loaded into the wheel image at the same index, if that image
     * exists.
     */
    private fun setupWheel(data: GoldLotteryInfo) {
        val num = mutableListOf<String>()
        val rare = mutableListOf<String>()

        for((index, item) in data.rewards.withIndex()) {
            if(item.rare) {
                val luckyrare = ResourceUtils.getString(R.string.lucky)
                rare.add(luckyrare)
            } else {
                rare.add("")
            }
            val prefix = 'x'
            num.add("${prefix}${item.reward.num}")
            view?.findViewById<WheelView>(R.id.wheel_view)?.getImage(index)?.let { image ->
                ImageLoader2.loadImage(activity, image, item.reward.img)
            }
        }

        view?.findViewById<WheelView>(R.id.wheel_view)?.let{ wheel ->
            wheel.setRares(rare)
            wheel.setNum(num)
            // A click on wheel image i opens the detail for data.rewards[i], which relies on imgs
            // following the order of the rewards.
            wheel.imgs?.forEachIndexed { index, img ->
                img.setOnClickListener {
                    showItemDetail(data,index,it)
                }
            }
        }
    }

    /**
     * Opens an ItemDetailDialog for the reward at that wheel position, allowing state loss like
     * showResult.
     */
    private fun showItemDetail(data:GoldLotteryInfo, index:Int,v:View) {
        val item = data.rewards?.get(index)
        item?.let {it->
            ItemDetailDialog.create(item).showAllowingStateLoss(childFragmentManager,"ItemDetailDialog")
        }
    }

    override fun bindMessages(): Boolean {
        return true
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    /**
     * A BitmapDrawable whose draw forwards to the wrapped drawable and draws nothing while none is
     * set.
     */
    inner class DrawableWrapper : BitmapDrawable() {
        var drawable: Drawable? = null
            /**
             * Sets the wrapped Drawable
             */
            set(wrapped) {
                field = wrapped
            }

        override fun draw(canvas: Canvas) {
            if (drawable != null) {
                drawable?.draw(canvas)
            }
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment GoldDrawFragment.
         */
        @JvmStatic
        fun newInstance() =
            GoldDrawFragment().apply {
                // The arguments bundle is empty, and onCreate reads nothing from it.
                arguments = Bundle().apply {
                }
            }
    }
}
