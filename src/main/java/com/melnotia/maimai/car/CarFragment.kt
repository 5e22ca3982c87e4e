/*
 * Drives the race page from server state that it polls. The config is taken from CarDataHub or
 * fetched once; then fetchRaceInfo loads the round, stores it in the hub with the offset between
 * this device's clock and the server's, renders it, and schedules itself for when the countdown
 * ends. render maps each fetched round onto the views and runs again on every fetch, so
 * capturedRound and resultRound limit the capture and the result dialog to once per round, and
 * trackLayout keeps a single track during a race. bet() edits the hub's RaceInfo in place once the
 * server accepts a bet.
 */
package com.melnotia.maimai.car

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.car.adapter.CarAdapter
import com.melnotia.maimai.car.adapter.CarSnapPageHelper
import com.melnotia.maimai.car.bean.CarChipResult
import com.melnotia.maimai.car.bean.RaceConfig
import com.melnotia.maimai.car.bean.RaceInfo
import com.melnotia.maimai.car.bean.RaceState
import com.melnotia.maimai.car.bean.RoundCar
import com.melnotia.maimai.car.bean.UserBet
import com.melnotia.maimai.car.dialog.CarRankDialog
import com.melnotia.maimai.car.dialog.CarRecordDialog
import com.melnotia.maimai.car.dialog.CarResultDialog
import com.melnotia.maimai.car.net.CarApi
import com.melnotia.maimai.car.widget.BetSelectLayout
import com.melnotia.maimai.car.widget.CaptureLayout
import com.melnotia.maimai.car.widget.CarCoinSelectLayout
import com.melnotia.maimai.car.widget.CarLayout
import com.melnotia.maimai.car.widget.CarResultLayout
import com.melnotia.maimai.car.widget.CarRunAnimLayout
import com.melnotia.maimai.car.widget.CarSimpleGuideLayout
import com.melnotia.maimai.car.widget.CarSimpleSelectLayout
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.components.AppRouter
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.module.chatroom.BaseRoomGameFragment
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.utils.AmountFormatter

/**
 * The race page on the room's top layer. It follows the server's round (bets, settling, the race,
 * the photo finish, the result) by fetching the round's info again when each phase's countdown ends;
 * a tap on a car bets the chosen coin on it while bets are taken.
 */
class CarFragment : BaseRoomGameFragment() {
    /**
     * Posts on the main thread, where the views are touched; fetchTask is one shared Runnable, so
     * removeCallbacks can cancel the scheduled fetch.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val fetchTask = Runnable { fetchRaceInfo() }

    private var roundTv: TextView? = null
    private var stateTv: TextView? = null
    private var balanceLayout: IconTextLayout? = null
    private var trackFrame: FrameLayout? = null
    private var trackLayout: CarLayout? = null
    private var captureLayout: CaptureLayout? = null
    private var runAnimLayout: CarRunAnimLayout? = null
    private var resultLayout: CarResultLayout? = null
    private var betSelectLayout: BetSelectLayout? = null
    private var simpleSelectLayout: CarSimpleSelectLayout? = null
    private var guideLayout: CarSimpleGuideLayout? = null
    private var coinSelectLayout: CarCoinSelectLayout? = null
    private val carAdapter = CarAdapter()

    /**
     * Round numbers of the last capture and the last result dialog shown; they stay -1 until then,
     * so a real round's number differs from them.
     */
    private var capturedRound = -1
    private var resultRound = -1
    /**
     * Set while a bet request is in flight, so further taps are dropped until onFinish clears it.
     */
    private var isPost = false

    override fun getLayoutId(): Int = R.layout.car_fragment

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        fetchRaceConfig()
    }

    private fun initView() {
        roundTv = findViewById(R.id.tv_car_round)
        stateTv = findViewById(R.id.tv_car_state)
        balanceLayout = findViewById(R.id.itl_car_balance)
        trackFrame = findViewById(R.id.fl_car_track)
        captureLayout = findViewById(R.id.layout_car_capture)
        runAnimLayout = findViewById(R.id.layout_car_run_anim)
        resultLayout = findViewById(R.id.layout_car_result)
        betSelectLayout = findViewById(R.id.layout_car_bet_select)
        simpleSelectLayout = findViewById(R.id.layout_car_simple_select)
        guideLayout = findViewById(R.id.layout_car_simple_guide)
        coinSelectLayout = findViewById(R.id.layout_car_coin_select)

        val pager = findViewById<RecyclerView>(R.id.rcv_car_pager)
        pager.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        carAdapter.bindToRecyclerView(pager)
        val snapHelper = CarSnapPageHelper()
        snapHelper.attachToRecyclerView(pager)
        // Negative positions are ignored; a real one moves the bet selector to that car and starts
        // its animation.
        snapHelper.setOnSwitchListener { position ->
            if (position >= 0) {
                betSelectLayout?.setSelectedIndex(position)
                carAdapter.startSvga(position)
            }
        }

        simpleSelectLayout?.setOnSelectListener(object : CarSimpleSelectLayout.OnSelectListener {
            override fun onSelect(roundCar: RoundCar) {
                bet(roundCar)
            }
        })
        findViewById<View>(R.id.iv_car_close)?.setOnClickListener { onClickOutSide() }
        findViewById<View>(R.id.btn_car_rank)?.setOnClickListener { CarRankDialog.show(childFragmentManager) }
        findViewById<View>(R.id.btn_car_record)?.setOnClickListener { CarRecordDialog.show(childFragmentManager) }
    }

    /**
     * CarDataHub.open calls this when the page already exists, so showing the page again reloads
     * the round at once.
     */
    override fun refresh() {
        fetchRaceInfo()
    }

    /**
     * The config is kept in the hub and outlives this page, so a reopened page reuses it without a
     * request. If the request fails, no round is fetched from here, and only refresh() starts the
     * polling.
     */
    private fun fetchRaceConfig() {
        val config = CarDataHub.getInstance().raceConfig
        if (config != null) {
            applyConfig(config)
            return
        }
        addObserver(CarApi.fetchRaceConfig().subscribeWith(object : ResponseCallback<HttpResponse<RaceConfig>>() {
            override fun onSuccess(response: HttpResponse<RaceConfig>?) {
                CarDataHub.getInstance().raceConfig = response?.data
                response?.data?.let { applyConfig(it) }
            }

            override fun onFailure(e: BaseException?) {
                e?.showServerMsg()
            }
        }))
    }

    private fun applyConfig(config: RaceConfig) {
        // Shows the config's bet coins with the first one selected, then starts following the
        // round.
        coinSelectLayout?.setCoins(config.betGoldList, 0)
        fetchRaceInfo()
    }

    private fun fetchRaceInfo() {
        // Drops any scheduled fetch first, so a refresh while one is pending leaves only the timer
        // that this request posts, not two chains of fetches.
        handler.removeCallbacks(fetchTask)
        addObserver(CarApi.fetchRaceInfo().subscribeWith(object : ResponseCallback<HttpResponse<RaceInfo>>() {
            override fun onSuccess(response: HttpResponse<RaceInfo>?) {
                // A response without data stops here and posts no next fetch.
                val info = response?.data ?: return
                // The offset is device seconds minus server seconds. A device at 1000 s and a
                // server at 990 s give 10, so a round start of 995 on the server is 1005 on this
                // device.
                CarDataHub.getInstance().setRaceInfo(info, System.currentTimeMillis() / 1000 - info.serverTime)
                // After rendering, the next fetch is posted countDown seconds plus 200 ms ahead,
                // so a countdown of 15 gives 15200 ms, just past the phase change.
                render(info)
                // The next phase begins when the countdown ends.
                handler.postDelayed(fetchTask, info.countDown * 1000L + 200)
            }

            override fun onFailure(e: BaseException?) {
                e?.showServerMsg()
                // Try again shortly so the page keeps following the round.
                handler.postDelayed(fetchTask, 1000L)
            }
        }))
    }

    private fun render(info: RaceInfo) {
        roundTv?.text = ResourceUtils.getString(R.string.car_round, info.round.toString())
        // A closed race shows the config's off-season tips, or nothing if the config is missing.
        // Otherwise the text shows the phase and its countdown, and every state not named here
        // gets the result text.
        stateTv?.text = when {
            !info.open -> CarDataHub.getInstance().raceConfig?.offSeasonTips
            info.state == RaceState.STATE_WAIT_BET -> ResourceUtils.getString(R.string.car_state_bet, info.countDown.toString())
            info.state == RaceState.STATE_SETTLE -> ResourceUtils.getString(R.string.car_state_settle, info.countDown.toString())
            info.state == RaceState.STATE_RACE -> ResourceUtils.getString(R.string.car_state_race, info.countDown.toString())
            else -> ResourceUtils.getString(R.string.car_state_result, info.countDown.toString())
        }
        showBalance(info.balance)
        resultLayout?.setData(info)
        carAdapter.setNewInstance(info.roundCarList?.toMutableList())
        simpleSelectLayout?.applyBets(info.roundCarList, info.userBetList)
        betSelectLayout?.setData(info.userBetList?.toMutableList())
        coinSelectLayout?.refreshList()

        when (info.state) {
            RaceState.STATE_WAIT_BET -> {
                // Entering the betting phase clears the last round's track and capture. The guide
                // points at the car picker only while the race is open and the user has no bet
                // yet.
                removeTrack()
                captureLayout?.visibility = View.GONE
                if (info.open && info.userBetList.isNullOrEmpty()) {
                    guideLayout?.startGuide(simpleSelectLayout?.selectRecyclerView)
                } else {
                    guideLayout?.stopGuide()
                }
            }
            RaceState.STATE_SETTLE -> guideLayout?.stopGuide()
            RaceState.STATE_RACE -> startRace(info)
            RaceState.STATE_SNAPSHOT -> {
                removeTrack()
                // The capture starts once per round, and later fetches in the same phase skip it.
                // Children after the first belong to the previous capture and are removed first:
                // with 4 children, views 1 to 3 go.
                if (capturedRound != info.round) {
                    capturedRound = info.round
                    captureLayout?.let { if (it.childCount > 1) it.removeViews(1, it.childCount - 1) }
                    captureLayout?.show()
                }
            }
            RaceState.STATE_SHOW_WIN -> {
                removeTrack()
                // The result dialog opens once per round and only when the round has a result; a
                // fetch that comes before the result leaves the dialog for the next fetch.
                if (resultRound != info.round && info.result != null) {
                    resultRound = info.round
                    CarResultDialog.show(childFragmentManager)
                }
            }
        }
    }

    private fun showBalance(balance: Long) {
        balanceLayout?.setText(AmountFormatter.format(balance))
    }

    /** The track is made for the round's info, whose tracks the cars follow by the clock. */
    private fun startRace(info: RaceInfo) {
        guideLayout?.stopGuide()
        // A track already on screen means the race is running, so a repeated render in the race
        // phase adds no second track; without a result, no track is made.
        if (trackLayout != null || info.result == null) return
        val track = LayoutInflater.from(context).inflate(R.layout.car_layout_track, trackFrame, false) as CarLayout
        track.showHighLight = true
        track.showBetLayout = true
        // Index 0 puts the track beneath the frame's other children.
        trackFrame?.addView(track, 0)
        trackLayout = track
        runAnimLayout?.start()
        track.startUpdates()
    }

    /**
     * Stops the track's updates before taking it off screen, and does nothing when no track is
     * shown, so each non-race phase and onDestroyView can call it.
     */
    private fun removeTrack() {
        trackLayout?.let {
            it.stopUpdates()
            trackFrame?.removeView(it)
        }
        trackLayout = null
    }

    /**
     * The bet is checked against the hub's current info. No bet is sent while one is posting,
     * while the race is closed, outside the betting phase, or with no positive coin.
     */
    private fun bet(roundCar: RoundCar) {
        val info = CarDataHub.getInstance().getRaceInfo() ?: return
        val coin = coinSelectLayout?.getSelect() ?: return
        if (isPost || !info.open || info.state != RaceState.STATE_WAIT_BET || coin <= 0) return
        isPost = true
        addObserver(CarApi.chipCar(roundCar.car, coin).subscribeWith(object : ResponseCallback<HttpResponse<CarChipResult>>() {
            override fun onSuccess(response: HttpResponse<CarChipResult>?) {
                // info is the hub's own RaceInfo, so these edits are what the hub holds until the
                // next fetch replaces it. Balances that the server leaves out keep their old
                // values.
                info.balance = response?.data?.balance ?: info.balance
                info.ticketBalance = response?.data?.ticketBalance ?: info.ticketBalance
                showBalance(info.balance)
                val bets = info.userBetList.orEmpty().toMutableList()
                // A bet adds to the car's existing entry or starts a new one: a 100 bet on car 3
                // plus a 50 coin becomes 150.
                val bet = bets.find { it.car == roundCar.car } ?: UserBet().also {
                    it.car = roundCar.car
                    bets.add(it)
                }
                bet.amount += coin
                info.userBetList = bets
                roundCar.selectCoin += coin
                simpleSelectLayout?.updateCar(roundCar)
                betSelectLayout?.setData(bets)
                coinSelectLayout?.refreshList()
                guideLayout?.stopGuide()
            }

            override fun onFailure(e: BaseException?) {
                // Error code 11000 opens the not-enough-pay dialog with a recharge button instead
                // of the server's message.
                if (e?.getmErrCode() == 11000) {
                    PTPowerDialog.create(activity)
                            .setMessage(R.string.not_enough_pay)
                            .setCancelText(R.string.cancel)
                            .setConfirmButton(R.string.recharge) { AppRouter.openRecharge(activity) }
                            .show()
                    return
                }
                e?.showServerMsg()
            }

            override fun onFinish() {
                super.onFinish()
                // Clearing isPost here lets the next tap place a bet again.
                isPost = false
            }
        }))
    }

    override fun onClickView(): View? = view?.findViewById(R.id.layout_car_root)

    /**
     * Closing through the hub also clears its page reference and back listener, so the next open
     * builds a new page.
     */
    override fun onClickOutSide() {
        CarDataHub.getInstance().close()
    }

    override fun onDestroyView() {
        // Cancels the scheduled fetch before the views go, so the timer cannot render onto a
        // destroyed view.
        handler.removeCallbacksAndMessages(null)
        removeTrack()
        guideLayout?.stopGuide()
        super.onDestroyView()
    }
}
