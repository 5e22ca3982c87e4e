/*
 * Runs the dice betting game shown over a voice room: it fetches the round's info from the server,
 * renders it, and schedules further fetches from the phase changes that DiceAnimLayout reports.
 * All fetches go through one Handler whose messages are keyed by kind, so a new request replaces a
 * pending one of the same kind, and all of them are cancelled when the view goes. A bet must pass
 * canSelect, an optional confirmation and an in-flight guard before the chip request, whose reply
 * updates the balances and the chosen option's stake. A pushed result for the current round fills
 * in the info, and the result dialog shows at most once per round.
 */
package com.melnotia.maimai.dice

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.SpannableString
import android.text.Spannable
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.melnotia.log.Logger
import com.melnotia.maimai.components.AppRouter as ProfileNavigator
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.dice.api.DiceRecordApi
import com.melnotia.maimai.dice.bean.BetDiceConfig
import com.melnotia.maimai.dice.bean.DiceChipResult
import com.melnotia.maimai.dice.bean.DiceInfo
import com.melnotia.maimai.dice.dialog.DiceBetConfirmDialog
import com.melnotia.maimai.dice.dialog.DiceRankDialog
import com.melnotia.maimai.dice.dialog.DiceRecordDialog
import com.melnotia.maimai.dice.dialog.DiceResultDialog
import com.melnotia.maimai.dice.notify.DiceResultNotify
import com.melnotia.maimai.dice.widget.DiceAnimLayout
import com.melnotia.maimai.dice.widget.DiceGestureGuideLayout
import com.melnotia.maimai.dice.widget.DiceSelectLayout
import com.melnotia.maimai.module.chatroom.BaseRoomGameFragment
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.ui.widget.SafeImageView
import com.melnotia.maimai.utils.AmountFormatter
import com.melnotia.maimai.utils.ToastUtils2
import com.melnotia.maimai.utils.roomManager.RoomManager
import com.melnotia.maimai.vegetable.widget.CoinSelectLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The dice game's page over the room: the cup, the bets, the coin to bet, the balance. */
class DiceFragment : BaseRoomGameFragment() {
    private var contentLayout: View? = null
    private var roundOfDayTv: TextView? = null
    private var openTimeTv: TextView? = null
    private var balanceLayout: IconTextLayout? = null
    private var incomeLayout: IconTextLayout? = null
    private var animLayout: DiceAnimLayout? = null
    private var selectLayout: DiceSelectLayout? = null
    private var guideLayout: DiceGestureGuideLayout? = null
    private var coinSelectLayout: CoinSelectLayout? = null
    private var retryDialog: BaseDialog? = null
    /**
     * Set while a bet request is in flight, so a second tap cannot send a second bet.
     */
    private var isPost = false

    /**
     * The last round info from the server, replaced whole on each successful fetch and patched in
     * place by bets and pushed results.
     */
    var diceInfo: DiceInfo? = null
        private set
    /** The cup's phase, as DiceAnimLayout reports it (STATE_*). */
    var diceState = -1
        private set
    /** The server's clock minus this one, in seconds, at the last fetch. */
    private var clockOffset = 0L
    /**
     * The round whose result dialog has been shown; -1 before any, so the first result always
     * qualifies.
     */
    private var resultShownRound = -1

    /**
     * Every message runs one fetch whatever its kind; the kind only decides which pending message
     * a new request replaces.
     */
    private val infoHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            fetchDiceInfo()
        }
    }

    override fun getLayoutId(): Int = R.layout.dice_fragment

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initListener()
        // The first fetch is posted, not run inline, so it goes through the same replace-pending
        // path as all the others.
        fetchDiceInfoDelay(0)
    }

    /** Shown again by DiceManager.open: the round is fetched anew. */
    fun show() {
        fetchDiceInfoDelay(0)
    }

    /** A fetch of the given kind (1 now, 2 at the round's end) replaces the one pending. */
    private fun fetchDiceInfoDelay(delay: Long, what: Int = 1) {
        // Removing first leaves at most one pending message of each kind, even when STATE_TABLE
        // asks every second; a kind-1 request never cancels the kind-2 round-end fetch.
        infoHandler.removeMessages(what)
        infoHandler.sendEmptyMessageDelayed(what, delay)
    }

    private fun fetchDiceInfo() {
        addObserver(DiceRecordApi.getDiceInfo(RoomManager.getRoomId()).subscribeWith(object : ResponseCallback<HttpResponse<DiceInfo>>() {
            override fun onSuccess(response: HttpResponse<DiceInfo>?) {
                // Any success closes a retry dialog left open by an earlier failure.
                retryDialog?.dismissAllowingStateLoss()
                retryDialog = null
                // A success without data changes nothing else.
                val data = response?.data ?: return
                // Example: a server time of 1000 s against a local 990 s gives an offset of 10,
                // which roundLeft adds to the local clock.
                clockOffset = data.serverTime - System.currentTimeMillis() / 1000
                diceInfo = data
                updateInfo()
            }

            override fun onFailure(e: BaseException?) {
                // While a retry dialog is showing, further failures add no second one.
                if (retryDialog?.isVisible == true) {
                    return
                }
                retryDialog = PTPowerDialog.create(activity)
                        .setMessage(R.string.game_error_try)
                        .setCancelText(R.string.cancel)
                        .setConfirmButton(R.string.retry) {
                            fetchDiceInfoDelay(0)
                        }.show()
            }
        }))
    }

    private fun updateInfo() {
        val data = diceInfo ?: return
        val round = data.round.toString()
        val hint = ResourceUtils.getString(R.string.dice_round_of_day, round)
        val ss = SpannableString(hint)
        // The round number is coloured where it first appears in the formatted text; if the text
        // does not contain it, the hint stays plain.
        val index = hint.indexOf(round)
        if (index >= 0) {
            ss.setSpan(ForegroundColorSpan(Color.parseColor("#5E3BF4")), index, index + round.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        roundOfDayTv?.text = ss
        openTimeTv?.text = ResourceUtils.getString(R.string.dice_open_time, data.startHour.toString(), data.endHour.toString())
        // The activity icon appears only when the info has one, and a tap opens the info's url.
        if (!TextUtils.isEmpty(data.icon)) {
            val iv: SafeImageView? = findViewById(R.id.iv_activity)
            iv?.visibility = View.VISIBLE
            ImageLoader2.loadImage(context, iv, data.icon)
            iv?.setOnClickListener { ProfileNavigator.openUrl(activity, "", data.url) }
        }
        selectLayout?.setData(data.betDiceNumList, data.userBetList)
        coinSelectLayout?.setData(data.betGoldList)
        updateBalance()
        // Only an open game is handed to the cup, which then reports phases back through the
        // listener; a closed game shows its texts but starts no phases.
        if (data.open) {
            animLayout?.diceInfo = data
        } else {
            Logger.tag(TAG).log("The game isn't opened")
        }
    }

    private fun updateBalance() {
        val data = diceInfo
        findViewById<View>(R.id.layout_ticket)?.visibility = if (data?.showTicket == true) View.VISIBLE else View.GONE
        // With no info every amount shows as 0.
        findViewById<IconTextLayout>(R.id.itl_ticket)?.setText(AmountFormatter.format(data?.ticketBalance ?: 0L))
        balanceLayout?.setText(AmountFormatter.format(data?.balance ?: 0L))
        incomeLayout?.setText(AmountFormatter.format(data?.income ?: 0L))
    }

    /** Seconds left in the round, by the server's clock. */
    private fun roundLeft(): Long {
        // No info or no countdown config gives 0 seconds left.
        val c = diceInfo?.countDownConfig ?: return 0
        val now = System.currentTimeMillis() / 1000 + clockOffset
        // The round lasts the four phase lengths added up from gameTime. Example: 20+5+5+10 = 40 s
        // from 1000, with the server clock at 1030, leaves 10 s; past the end the value goes
        // negative.
        return c.waitBet + c.shake + c.settle + c.showWin - (now - (diceInfo?.gameTime ?: 0))
    }

    private fun showResultDialog() {
        val data = diceInfo ?: return
        // Phase reports repeat, so the dialog opens only on the first report for a round.
        if (resultShownRound == data.round) {
            return
        }
        resultShownRound = data.round
        val left = roundLeft().toInt()
        // The seconds left are passed to the dialog along with an empty callback.
        DiceResultDialog.show(childFragmentManager, data.result, left) {}
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDiceResult(notify: DiceResultNotify) {
        val data = diceInfo ?: return
        // A push for any other round, early or late, is ignored.
        if (notify.round != data.round) {
            return
        }
        data.result = notify.result
        // Only in the result phase is the cup handed the info again; in earlier phases the result
        // only sits in diceInfo.
        if (diceState == STATE_SHOW_WIN) {
            animLayout?.diceInfo = data
        }
    }

    private fun initView() {
        contentLayout = findViewById(R.id.layout_dice_content)
        roundOfDayTv = findViewById(R.id.tv_dice_roud_of_day)
        openTimeTv = findViewById(R.id.tv_dice_open_time)
        balanceLayout = findViewById(R.id.itl_dice_balance)
        incomeLayout = findViewById(R.id.itl_dice_income)
        animLayout = findViewById(R.id.layout_dice_anim)
        selectLayout = findViewById(R.id.layout_dice_select)
        guideLayout = findViewById(R.id.layout_dice_guide)
        coinSelectLayout = findViewById(R.id.layout_dice_coinselect)
    }

    private fun initListener() {
        animLayout?.stateListener = object : DiceAnimLayout.OnStateListener {
            override fun onState(state: Int) {
                // The layout may report the same phase more than once; changed tells entering a
                // phase apart from a repeat.
                val changed = state != diceState
                diceState = state
                when (state) {
                    // The gesture guide starts on entering betting and points at the bet list.
                    STATE_BET -> if (changed) guideLayout?.startAnim(selectLayout?.selectRecyclerView)
                    // Betting has closed: the server draws the round, and the result comes with the
                    // info or as a push.
                    STATE_SHAKE -> {
                        guideLayout?.stopAnim()
                        if (changed) fetchDiceInfoDelay(0)
                    }
                    STATE_SETTLE -> {
                        guideLayout?.stopAnim()
                        if (changed && diceInfo?.result == null) fetchDiceInfoDelay(0)
                    }
                    STATE_SHOW_WIN -> {
                        // On entering the result phase a kind-2 fetch is set for the round's end
                        // plus 200 ms: 10 s left gives 10200 ms.
                        if (changed) fetchDiceInfoDelay(roundLeft() * 1000 + 200, 2)
                        // With the result in, the dialog shows; without it, one fetch goes out on
                        // entry to get it.
                        if (diceInfo?.result != null) showResultDialog() else if (changed) fetchDiceInfoDelay(0)
                    }
                    // Until the next round is in, the table asks again each second.
                    STATE_TABLE -> fetchDiceInfoDelay(if (changed) 0 else 1000)
                }
            }
        }
        selectLayout?.setOnSelectListener(object : DiceSelectLayout.OnSelectListener {
            override fun onSelect(betDiceConfig: BetDiceConfig) {
                selectBet(betDiceConfig)
            }

            // The bet layout asks this before each selection whether betting is open.
            override fun selectEnable(): Boolean = canSelect()
        })
        findViewById<View>(R.id.iv_dice_close)?.setOnClickListener { onClickOutSide() }
        findViewById<View>(R.id.btn_dice_rank)?.setOnClickListener { DiceRankDialog.show(childFragmentManager) }
        findViewById<View>(R.id.btn_dice_record)?.setOnClickListener { DiceRecordDialog.show(childFragmentManager) }
    }

    private fun canSelect(): Boolean {
        if (diceState != STATE_BET) {
            Logger.tag(TAG).log("cannot select, wait for the next round")
            return false
        }
        // No info counts as open, so only an explicitly closed game blocks here.
        return diceInfo?.open != false
    }

    private fun selectBet(config: BetDiceConfig) {
        // No coin chosen means no bet.
        val coin = coinSelectLayout?.select ?: return
        // When DiceManager reports the reminder as hidden, the confirm dialog is skipped.
        if (DiceManager.instance.isHideRemind()) {
            placeBet(config, coin)
            return
        }
        DiceBetConfirmDialog.show(childFragmentManager, coin, object : DiceBetConfirmDialog.OnClickListener {
            override fun onConfirm() {
                placeBet(config, coin)
            }

            override fun onCancel() {
            }
        })
    }

    private fun placeBet(config: BetDiceConfig, coin: Int) {
        // Checked again at send time, because the phase may have moved on while the confirm dialog
        // was open.
        if (!canSelect() || isPost) {
            return
        }
        isPost = true
        addObserver(DiceRecordApi.chipDice(RoomManager.getRoomId(), config.bet, coin).subscribeWith(object : ResponseCallback<HttpResponse<DiceChipResult>>() {
            override fun onSuccess(response: HttpResponse<DiceChipResult>?) {
                response?.data?.let {
                    diceInfo?.balance = it.balance
                    diceInfo?.ticketBalance = it.ticketBalance
                }
                updateBalance()
                // The coin is added to the option's local stake before the bet layout is refreshed
                // with it.
                config.selectCoin += coin
                selectLayout?.addSelect(config)
            }

            override fun onFailure(e: BaseException?) {
                // Error code 11000 gets the dialog that offers a recharge; any other error shows
                // its message, if it has one.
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

            override fun onFinish() {
                // Releases the in-flight guard set before the request.
                isPost = false
            }
        }))
    }

    override fun onClickView(): View? = contentLayout

    override fun onClickOutSide() {
        // Closing goes through DiceManager instead of removing the fragment here.
        DiceManager.instance.close()
    }

    override fun onDestroyView() {
        // Dropping every pending message stops fetches, the round-end one included, from running
        // after the view is gone.
        infoHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "DiceFragment"

        /** DiceAnimLayout's phases: the table, bets, the shake, settling, the result shown. */
        const val STATE_TABLE = 0
        const val STATE_BET = 1
        const val STATE_SHAKE = 2
        const val STATE_SETTLE = 3
        const val STATE_SHOW_WIN = 4
    }
}
