/*
 * Runs a round-based betting game screen inside a chat room: it fetches game info from
 * VegetableApi, keeps it in the shared VegetableManager singleton, and pushes it into the
 * selection, coin, result and animation widgets. Every info fetch goes through a Handler message
 * so it can be scheduled, and once a round's result appears the next fetch is timed to the end of
 * that round's countdown. The animation layout reports state numbers 0 to 3, and these drive the
 * guide animation, the result dialog and further fetches. A bet passes through canSelect, an
 * optional confirmation dialog and placeBet, which uses isPost to allow one request at a time and
 * takes balances from the server reply.
 */
package com.melnotia.maimai.vegetable

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.melnotia.log.Logger
import com.melnotia.maimai.components.AppRouter as ProfileNavigator
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.module.chatroom.BaseRoomGameFragment
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.ui.widget.SafeImageView
import com.melnotia.maimai.ui.widget.TextView851
import com.melnotia.maimai.utils.AmountFormatter
import com.melnotia.maimai.utils.DelayedTasks
import com.melnotia.maimai.utils.ToastUtils2
import com.melnotia.maimai.vegetable.bean.Vegetable
import com.melnotia.maimai.vegetable.bean.VegetableChipResult
import com.melnotia.maimai.vegetable.bean.VegetableInfo
import com.melnotia.maimai.vegetable.dialog.VegetableRankDialog
import com.melnotia.maimai.vegetable.dialog.VegetableRecordDialog
import com.melnotia.maimai.vegetable.dialog.VegetableResultDialog
import com.melnotia.maimai.vegetable.dialog.VegetableRuleDialog
import com.melnotia.maimai.vegetable.widget.CoinSelectLayout
import com.melnotia.maimai.vegetable.widget.VegetableAnimLayout
import com.melnotia.maimai.vegetable.widget.VegetableGuideLayout
import com.melnotia.maimai.vegetable.widget.VegetableResultLayout
import com.melnotia.maimai.vegetable.widget.VegetableSelectLayout
import com.melnotia.maimai.vegetable.api.VegetableApi
import java.util.LinkedHashMap

class VegetableFragment : BaseRoomGameFragment() {
    private var contentLayout: View? = null
    private var roundOfDayTv: TextView? = null
    private var openTimeTv: TextView? = null
    private var balanceLayout: IconTextLayout? = null
    private var incomeLayout: IconTextLayout? = null
    private var guideLayout: VegetableGuideLayout? = null
    private var coinSelectLayout: CoinSelectLayout? = null
    private var selectLayout: VegetableSelectLayout? = null
    private var resultLayout: VegetableResultLayout? = null
    private var animLayout: VegetableAnimLayout? = null
    /**
     * Holds the retry prompt from a failed info fetch, so repeated failures reuse it instead of
     * stacking dialogs; a successful fetch dismisses and clears it.
     */
    private var retryDialog: BaseDialog? = null
    /**
     * True while a bet request is in flight; placeBet sets it and onFinish clears it, so taps
     * during a pending request are ignored.
     */
    private var isPost = false

    /**
     * Any message posted here starts an info fetch; the no-argument Handler binds to the looper of
     * the thread that constructs the fragment.
     */
    private val resultHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            fetchVegetableInfo()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.vegetable_fragment
    }

    /**
     * Views must be bound before listeners are attached to them, and both must exist before
     * initData starts the first fetch, whose result is drawn into them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initListener()
        initData()
    }

    fun initData() {
        Logger.tag(TAG).log("initData")
        // A delay of 0 posts the message at once, so the first fetch runs on a later turn of the
        // handler rather than inside onActivityCreated.
        fetchDiceInfoDelay(0)
    }

    /**
     * On success the shared info is replaced (null if the response has no data) and the screen is
     * redrawn; on failure a retry prompt is shown whose confirm button posts an immediate refetch.
     */
    private fun fetchVegetableInfo() {
        Logger.tag(TAG).log("fetchVegetableInfo")
        val disposable = VegetableApi.getInfo().subscribeWith(object : ResponseCallback<HttpResponse<VegetableInfo>>() {
            override fun onSuccess(response: HttpResponse<VegetableInfo>?) {
                if (retryDialog != null) {
                    val dialog = retryDialog
                    dialog?.dismissAllowingStateLoss()
                }
                retryDialog = null

                VegetableManager.instance.vegetableInfo = response?.data

                updateNumber()
            }

            override fun onFailure(e: BaseException?) {
                if (retryDialog != null) {
                    val dialog = retryDialog
                    // A visible prompt already offers a retry, so a second failure does not open
                    // another.
                    if (dialog != null && dialog.isVisible) {
                        return
                    }
                }
                retryDialog = PTPowerDialog.create(activity)
                        .setMessage(R.string.game_error_try)
                        .setCancelText(R.string.cancel)
                        .setConfirmButton(R.string.retry) {
                            fetchDiceInfoDelay(0)
                        }.show()
            }
        })
        // The subscription is handed to addObserver from the base class.
        addObserver(disposable)
    }

    /**
     * Redraws every widget from the shared info, so it is safe to call after each fetch.
     */
    private fun updateNumber() {
        val data = VegetableManager.instance.vegetableInfo
        // Missing info shows round 0.
        val round = (data?.round ?: 0).toString()
        val hint = ResourceUtils.getString(R.string.dice_round_of_day, round)
        // The span covers the first occurrence of the round digits in the formatted text; for
        // round 12 and a hint such as "Round 12 today", it spans the two characters "12".
        val index = hint.indexOf(round)
        val ss = SpannableString(hint)
        val round_count_color = Color.parseColor("#5E3BF4")
        // Besides the color, the span swaps in TextView851's typeface when one is available, so
        // only the number changes font.
        ss.setSpan(object : ForegroundColorSpan(round_count_color) {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                val tf = TextView851.getTypeface(context)
                if (tf != null) {
                    ds.typeface = tf
                }
            }
        }, index, index + round.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        roundOfDayTv?.text = ss

        openTimeTv?.run {
            text = ResourceUtils.getString(R.string.dice_open_time, VegetableManager.instance.vegetableInfo?.startHour.toString(), VegetableManager.instance.vegetableInfo?.endHour.toString())
        }

        // The activity icon is shown and made clickable only when the info carries a non-empty
        // icon; a click opens the info's url.
        if (!TextUtils.isEmpty(data?.icon)) {
            val ivClose: SafeImageView? = findCachedView(R.id.iv_activity) as SafeImageView?
            ivClose?.visibility = View.VISIBLE
            ImageLoader2.loadImage(context, findCachedView(R.id.iv_activity) as SafeImageView?, data?.icon)
            val iv = findCachedView(R.id.iv_activity) as SafeImageView?
            iv?.setOnClickListener {
                ProfileNavigator.openUrl(activity, "", data?.url)
            }
        }

        selectLayout?.setData(data?.foodConfigList, data?.foodList)
        coinSelectLayout?.setData(data?.betGoldList)
        resultLayout?.setData(data, VegetableManager.instance.vegetableState)
        updateBalance()
        // The animation layout shares the selection adapter, so indices it reports match positions
        // in the list searched in the state callback.
        animLayout?.vegetableAdapter = selectLayout?.selectAdapter
        // The animation layout receives the info only while the game is open.
        if (data?.open == true) {
            animLayout?.vegetableInfo = data
        } else {
            Logger.tag(TAG).log("The game isn't opened")
        }
    }

    /**
     * The ticket row is shown only when showTicket is true; absent balances display as 0, and
     * coinSelectLayout.refresh runs after the amounts change.
     */
    private fun updateBalance() {
        val layoutTicket = findCachedView(R.id.layout_ticket) as FrameLayout?
        if (layoutTicket != null) {
            if (VegetableManager.instance.vegetableInfo?.showTicket == true) {
                (findCachedView(R.id.itl_ticket) as IconTextLayout?)?.run {
                    setText(AmountFormatter.format(VegetableManager.instance.vegetableInfo?.ticketBalance ?: 0L))
                }
                layoutTicket.visibility = View.VISIBLE
            } else {
                layoutTicket.visibility = View.GONE
            }
        }
        balanceLayout?.run {
            setText(AmountFormatter.format(VegetableManager.instance.vegetableInfo?.balance ?: 0L))
        }
        incomeLayout?.run {
            setText(AmountFormatter.format(VegetableManager.instance.vegetableInfo?.income ?: 0L))
        }
        coinSelectLayout?.refresh()
    }

    private fun showResultDialog() {
        val waitBet = VegetableManager.instance.vegetableInfo?.countDownConfig?.waitBet ?: 0
        val settle = VegetableManager.instance.vegetableInfo?.countDownConfig?.settle ?: 0
        val showWin = VegetableManager.instance.vegetableInfo?.countDownConfig?.showWin ?: 0
        val serverTime = VegetableManager.instance.vegetableInfo?.serverTime ?: 0
        val gameTime = VegetableManager.instance.vegetableInfo?.gameTime ?: 0
        // Seconds left in the round: the three countdown phases minus time already elapsed; e.g.
        // waitBet 20, settle 5, showWin 5 and serverTime minus gameTime 27 give 3.
        val delay = waitBet + settle + showWin - (serverTime - gameTime)
        // Converts to milliseconds plus 200, so delay 3 refetches after 3200 ms; delay 0 gives 200
        // ms, and delay -1 gives -800, which fetchDiceInfoDelay treats as immediate.
        fetchDiceInfoDelay((delay * 1000 + 200).toLong())

        VegetableResultDialog.show(activity?.supportFragmentManager, VegetableManager.instance.vegetableInfo?.result, delay) {
        }
    }

    /**
     * A zero or negative delay sends the fetch message at once; both paths use message code 1.
     */
    private fun fetchDiceInfoDelay(delay: Long) {
        if (delay <= 0) {
            resultHandler.sendEmptyMessage(1)
        } else {
            resultHandler.sendEmptyMessageDelayed(1, delay)
        }
    }

    private fun initView() {
        contentLayout = findViewById(R.id.layout_dice_content)
        roundOfDayTv = findViewById(R.id.tv_dice_roud_of_day)
        openTimeTv = findViewById(R.id.tv_dice_open_time)
        balanceLayout = findViewById(R.id.itl_dice_balance)
        incomeLayout = findViewById(R.id.itl_dice_income)
        animLayout = findViewById(R.id.layout_vegetable_anim)
        selectLayout = findViewById(R.id.layout_vegetable_select)
        coinSelectLayout = findViewById(R.id.layout_vegetable_coinselect)
        resultLayout = findViewById(R.id.layout_vegetable_result)
        guideLayout = findViewById(R.id.layout_vegetable_guide)

        // Screens at least 0.6 wide per unit of height drop the content's bottom margin: 1080x1800
        // gives exactly 0.6 and qualifies, 1080x2340 gives about 0.46 and keeps it.
        if ((ScreenUtils.getScreenWidth(context).toFloat() / ScreenUtils.getScreenHeight(context)) >= 0.6f) {
            val layoutParams = contentLayout?.layoutParams as RelativeLayout.LayoutParams?
            layoutParams?.bottomMargin = 0
            contentLayout?.layoutParams = layoutParams
        }

        ImageLoader2.loadBackground(context, findViewById<View>(R.id.iv_vegetable_bg), ImageLoader2.fromResource(R.mipmap.bg_vegetable))
        ImageLoader2.loadBackground(context, findViewById<View>(R.id.iv_vegetable_frame), ImageLoader2.fromResource(R.mipmap.bg_vegetable_frame))
    }

    private fun initListener() {
        // The reported state is stored in the manager first, so canSelect sees the new state
        // before any branch below runs; the numbers match the STATE_ constants.
        animLayout?.stateListener = object : VegetableAnimLayout.OnStateListener {
            override fun onState(state: Int) {
                VegetableManager.instance.vegetableState = state
                when (state) {
                    // States 0 and 3: with a result present the winner is shown, the result dialog
                    // schedules the next fetch, and the animation is told the winner's list index;
                    // without a result the info is refetched at once.
                    0, 3 -> {
                        guideLayout?.stopAnim()
                        val data = VegetableManager.instance.vegetableInfo
                        if (data?.result != null) {
                            selectLayout?.showResult()
                            Logger.tag(TAG).log("showResultDialog")
                            showResultDialog()
                            selectLayout?.selectAdapter?.data?.let {
                                val foodId = VegetableManager.instance.vegetableInfo?.result?.foodId
                                for ((index, vegetable) in it.withIndex()) {
                                    if (foodId != null && vegetable.foodId == foodId) {
                                        Logger.tag(TAG).log("Result：${vegetable.name} , Index：$index")
                                        animLayout?.cancelSettleTaskWithResult(index)
                                        // Returns from onState itself, so only the first matching
                                        // foodId is reported.
                                        return
                                    }
                                }
                            }
                        } else {
                            Logger.tag(TAG).log("state callback no result")
                            fetchDiceInfoDelay(0)
                        }
                    }
                    1 -> {
                        // State 1 is the betting window; the guide animation points at the
                        // selection list.
                        guideLayout?.startAnim(selectLayout?.selectRecyclerView)
                    }

                    2 -> {
                        guideLayout?.stopAnim()
                    }
                }
            }
        }

        selectLayout?.setOnSelectListener(object : VegetableSelectLayout.SelectListener {
            override fun isSelectable(): Boolean {
                return canSelect()
            }

            override fun onSelect(vegetable: Vegetable) {
                selectVegetable(vegetable)
            }

        })

        findViewById<View>(R.id.iv_dice_close)?.setOnClickListener {
            onClickOutSide()
        }
        findViewById<View>(R.id.btn_vegetable_record)?.setOnClickListener {
            VegetableRecordDialog.show(childFragmentManager)
        }
        findViewById<View>(R.id.btn_vegetable_rule)?.setOnClickListener {
            VegetableRuleDialog.show(childFragmentManager)
        }
        findViewById<View>(R.id.btn_vegetable_rank)?.setOnClickListener {
            VegetableRankDialog.show(childFragmentManager)
        }
        // The chosen amount is not tracked here; selectVegetable reads coinSelectLayout.select
        // when a vegetable is tapped.
        coinSelectLayout?.setOnSelectListener(object : CoinSelectLayout.SelectListener {
            override fun onSelect(coin: Int) {
            }

        })
    }

    /**
     * Betting is allowed only in state 1 and only while the info says the game is open; with no
     * info loaded, state 1 alone is enough.
     */
    private fun canSelect(): Boolean {
        if (VegetableManager.instance.vegetableState != 1) {
            Logger.tag(TAG).log("cannot select, Wait for result...")
            return false
        }
        VegetableManager.instance.vegetableInfo?.run {
            if (!open) {
                Logger.tag(TAG).log("cannot select, the game is not open")
                return false
            }
        }
        return true
    }

    private fun selectVegetable(vegetable: Vegetable) {
        // With no coin amount selected the tap is ignored.
        val select = coinSelectLayout?.select ?: return
        if (VegetableManager.instance.isHideRemind()) {
            placeBet(vegetable, select)
        } else {
            // The confirmation text shows the amount in orange, and the "goldicon" token is
            // replaced by the gold drawable sized to 16 dp square.
            val balanceHint = ResourceUtils.getString(R.string.bet_x_gold_on_vegetable, select.toString(), vegetable.name)
            val balanceHintSpan = AmountFormatter.colorSpan(balanceHint, select.toString(), Color.parseColor("#F2A61C"))
            val drawable = ResourceUtils.getDrawable(R.drawable.ic_gold)
            drawable.setBounds(0, 0, ResourceUtils.dp2px(16f), ResourceUtils.dp2px(16f))
            PTPowerDialog.create(activity)
                    .setMessageText(AmountFormatter.imageSpan(balanceHintSpan, "goldicon", drawable))
                    .setCheckBox(R.string.dice_hide_reminder, true, object : PTPowerDialog.OnCheckBoxListener {
                        // The check box callback places the bet, and a checked box also stores the
                        // preference so later bets skip this dialog.
                        override fun onCheck(checked: Boolean?) {
                            if (checked == true) {
                                VegetableManager.instance.hideRemind()
                            }
                            placeBet(vegetable, select)
                        }
                    })
                    .setCancelText(R.string.cancel)
                    .setConfirmText(R.string.ok)
                    .show()
        }
    }

    private fun placeBet(vegetable: Vegetable, coin: Int) {
        // Rechecks canSelect because the state may have changed while the confirmation dialog was
        // open, and isPost blocks a second request until the first finishes.
        if (canSelect() && !isPost) {
            isPost = true
            val disposable = VegetableApi.bet(vegetable.foodId, coin).subscribeWith(object : ResponseCallback<HttpResponse<VegetableChipResult>?>() {
                override fun onSuccess(response: HttpResponse<VegetableChipResult>?) {
                    VegetableManager.instance.vegetableInfo?.run {
                        // Balances are taken from the server response and replace the local
                        // values; a missing one reads as 0.
                        balance = response?.data?.balance ?: 0L
                        // The ticket balance is replaced from the reply the same way.
                        ticketBalance = response?.data?.ticketBalance ?: 0L
                    }
                    updateBalance()

                    // Keeps a running local total per vegetable: bets of 100 then 50 leave
                    // selectCoin at 150.
                    vegetable.selectCoin = vegetable.selectCoin + coin
                    selectLayout?.refreshVegetable(vegetable)
                }

                override fun onFailure(e: BaseException?) {
                    // Error code 11000 is answered with the not_enough_pay message and a button
                    // that opens recharge, instead of a toast.
                    if (e?.getmErrCode() == 11000) {
                        PTPowerDialog.create(activity)
                                .setMessage(R.string.not_enough_pay)
                                .setCancelText(R.string.cancel)
                                .setConfirmButton(R.string.recharge) {
                                    ProfileNavigator.openRecharge(activity)
                                }.show()
                        return
                    }
                    if (!TextUtils.isEmpty(e?.message)) {
                        ToastUtils2.show(e?.message)
                    }
                }

                // Clears isPost so the next bet can be sent.
                override fun onFinish() {
                    super.onFinish()
                    isPost = false
                }
            })
            addObserver(disposable)
        }
    }

    /**
     * Supplies the content area to the base class, which can tell taps inside it from taps
     * outside.
     */
    override fun onClickView(): View? {
        return contentLayout
    }

    override fun onClickOutSide() {
        // A tap outside the content closes the game through the manager.
        VegetableManager.instance.close()
    }

    /**
     * Caches views by id; a lookup that finds nothing is not cached, so a later call searches
     * again.
     */
    val viewCache11: MutableMap<Int, View> = LinkedHashMap()
    fun findCachedView(id: Int): View? {
        var view = viewCache11[id]
        if (view == null) {
            // Returns null while the fragment has no view hierarchy.
            view = this.view?.findViewById<View>(id) ?: return null
            viewCache11[id] = view
        }
        return view
    }

    fun clearViewCache() {
        viewCache11.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops pending fetch messages so no fetch runs against a destroyed view; the cache is
        // cleared because its views belong to that hierarchy.
        resultHandler.removeCallbacksAndMessages(null)
        clearViewCache()
    }


    companion object {
        private const val TAG = "VegetableFragment"

        /**
         * 0 default, 1 waiting for bets, 2 waiting for the result, 3 result shown; the state
         * callback and canSelect compare against these numbers as literals.
         */
        const val STATE_DEFAULT = 0
        const val STATE_WAIT_CHIP = 1
        const val STATE_WAIT_RESULT = 2
        const val STATE_RESULT = 3
    }
}
