/*
 * Runs the bottom banner of a voice chat room: the lucky box button, the list of room games, the
 * recharge gift icon, an ad area and a looping like animation. Room-info events drive the flow:
 * each one re-lays out the banner, then fetches the room's game and activity configs until each
 * has succeeded once. The game config sets up every enabled game helper and publishes the ordered
 * game list to the activity-scoped VoiceChatViewModel. Games requested through the launching
 * intent open one second after setup. onDestroyView cancels pending posts and clears every helper
 * and the view cache.
 */
package com.melnotia.maimai.module.chatroom.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.dallevex.keke.R
import com.melnotia.log.Logger
import com.melnotia.maimai.AppState
import com.melnotia.maimai.GoldDrawFragment
import com.melnotia.maimai.analytics.EventTracker
import com.melnotia.maimai.airdrop.utils.AirdropManager
import com.melnotia.maimai.baijia.BJFragment
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.events.OnGetRoomInfo
import com.melnotia.maimai.events.RoomBoxEvent
import com.melnotia.maimai.events.RoomIconRotateEvent
import com.melnotia.maimai.events.RoomReenterEvent
import com.melnotia.maimai.components.BigWinnerComponentUtils as BigWinnerGame
import com.melnotia.maimai.components.CarComponentUtils as CarGameHelper
import com.melnotia.maimai.components.DiceComponentUtils as DiceGame
import com.melnotia.maimai.components.FlowTaskComponentUtils as FlowTaskHelper
import com.melnotia.maimai.components.VegetableComponentUtils as FoodGameHelper
import com.melnotia.maimai.components.ModuleLauncher as GameLauncher
import com.melnotia.maimai.components.LudoComponentUtils as GameNavigator
import com.melnotia.maimai.components.RedPackageComponentUtils as LuckyGoldGame
import com.melnotia.maimai.components.LuckyNumberComponentUtils as LuckyNumberGame
import com.melnotia.maimai.components.VoteComponentUtils as VoteGame
import com.melnotia.maimai.module.chatroom.VoiceChatViewModel
import com.melnotia.maimai.module.chatroom.advert.RoomAdFragment
import com.melnotia.maimai.module.chatroom.dialog.GoldPackageDialog
import com.melnotia.maimai.module.chatroom.dialog.RoomGameDialog
import com.melnotia.maimai.module.chatroom.dialog.TotalRechargeDialog
import com.melnotia.maimai.module.chatroom.kitotask.RoomAdManager
import com.melnotia.maimai.module.chatroom.youtobevideo.VideoListFragment
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeNotify
import com.melnotia.maimai.net.model.jce.InteractNotify
import com.melnotia.maimai.net.model.room.ActivityConfig
import com.melnotia.maimai.net.model.room.GoldenPackage
import com.melnotia.maimai.net.model.room.RoomConfig
import com.melnotia.maimai.net.model.room.RoomGameConfig
import com.melnotia.maimai.pk.PKManager
import com.melnotia.maimai.ui.glide.ImageLoader
import com.melnotia.maimai.utils.ViewAnimUtils as ViewUtils
import com.melnotia.maimai.utils.roomManager.RoomManager
import com.melnotia.maimai.widget.likeview.KsgLikeView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Scheduling and game fields are set in lifecycle callbacks and EventBus handlers that run on the
 * main thread, so they are never touched from two threads at once.
 */
class RoomMultiStyleFragment : BaseFragment() {
    private var luckyBoxBtn: ImageView? = null
    private var gameConfig: RoomGameConfig? = null
    private var buttonLayout: LinearLayout? = null
    private var kitoYueView: ViewGroup? = null
    private var roomActivityLayout: ViewGroup? = null
    private var kitoYue: RoomAdManager? = null
    private var goldPackageView: ImageView? = null
    /**
     * Set only inside a successful response, so a failed request is tried again on the next
     * room-info event.
     */
    private var haveGetActConfig = false
    private var haveGetGameConfig = false
    private var viewModel: VoiceChatViewModel? = null
    private var roomConfig: RoomConfig? = null
    /**
     * One list instance, cleared and refilled on each config result and handed to the view model,
     * so its order is the order the game dialog receives.
     */
    private val roomGames = ArrayList<RoomGameDialog.RoomGame>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = this.activity?.intent
        if (intent != null && intent.hasExtra("ActionType")) {
            // remember which game to open once the room's game config has arrived
            when (intent.getIntExtra("ActionType", 0)) {
                // These codes match the RoomGame ids used in getRoomGameConfig, for example 7 for
                // dice and 15 for ludo.
                7 -> this.needAutoOpenDice = true
                9 -> this.needAutoOpenVegetable = true
                4 -> this.needAutoOpenRoulette = true
                12 -> this.needAutoOpenNumber = true
                11 -> this.needAutoOpenGoldDraw = true
                13 -> this.needAutoOpenBigWinner = true
                14 -> this.needAutoOpenBaccarat = true
                15 -> this.needAutoOpenLudo = true
                else -> {
                }
            }
            // Removing the extra lets each intent trigger one auto-open at most; a later onCreate
            // on the same activity intent finds no ActionType.
            intent.removeExtra("ActionType")
        }
        // Scoped to the activity, so the game config and game list pushed into it here are seen by
        // other fragments of the same activity.
        this.viewModel =
            ViewModelProviders.of(this.activity as FragmentActivity).get(VoiceChatViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first so that initListener and onActivityCreated find the looked-up
        // views in place.
        this.initView()
        this.initListener()
    }

    private fun initView() {
        this.luckyBoxBtn = findViewById(R.id.btn_room_luckybox) as ImageView?
        this.kitoYueView = findViewById(R.id.kito_yue) as ViewGroup?
        this.roomActivityLayout = findViewById(R.id.layout_room_activity) as ViewGroup?
        this.goldPackageView = findViewById(R.id.iv_bottom_first_recharge) as ImageView?
        this.buttonLayout = findViewById(R.id.layout_room_multi_activity) as LinearLayout?
    }

    /**
     * The top margin depends on the room type. For eType 20 or 21 it is 470dp, for 22 it is 510dp,
     * and for any other type it is 320dp. For 20, 21 and 22 the buttons form a horizontal row;
     * otherwise they stack vertically.
     */
    private fun updateLayoutMargin() {
        var topMargin: Int
        var topBar: Boolean
        when (RoomManager.getRoomInfo().eType) {
            20, 21 -> {
                topBar = false
                topMargin = ResourceUtils.dpToPx(470f)
            }
            22 -> {
                topBar = false
                topMargin = ResourceUtils.dpToPx(510f)
            }
            else -> {
                topBar = true
                topMargin = ResourceUtils.dpToPx(320f)
            }
        }
        val superView = this.view?.parent
        // Only a FrameLayout parent is moved; with any other parent the fragment's position stays
        // as it is.
        if (superView is FrameLayout) {
            val params = superView.layoutParams as FrameLayout.LayoutParams?
            if (params != null) {
                params.topMargin = topMargin
            }
            superView.setLayoutParams(params)
        }
        val margin = ResourceUtils.dpToPx(10f)
        // LinearLayout orientation 1 is VERTICAL and 0 is HORIZONTAL.
        this.buttonLayout?.orientation = if (topBar) 1 else 0
        // Walks children from the last down to index 1, so the first child keeps its own margins.
        // With three children, indices 2 and 1 get a 10dp gap (on top when vertical, at the start
        // when horizontal); with zero or one child nothing changes.
        var index = (this.buttonLayout?.childCount ?: 0) - 1
        if (1 <= index) {
            while (true) {
                val next = index - 1
                val child = this.buttonLayout?.getChildAt(index)
                val childParams = child?.layoutParams as LinearLayout.LayoutParams?
                if (topBar) {
                    childParams?.setMarginStart(0)
                    childParams?.topMargin = margin
                } else {
                    childParams?.setMarginStart(margin)
                    childParams?.topMargin = 0
                }
                child?.setLayoutParams(childParams)
                if (1 > next) {
                    break
                }
                index = next
            }
        }
    }

    private fun initListener() {
        this.luckyBoxBtn?.setOnClickListener { GameLauncher.toggleLuckyBox() }
        delayAddFavor()
    }

    /**
     * Plays the like animation and then re-arms itself, so it repeats every 10 seconds for as long
     * as the view exists.
     */
    private inner class AddFavorRunnable : Runnable {

        override fun run() {
            val likeView = getCachedView(R.id.view_praise) as KsgLikeView?
            likeView?.playAnimation()
            this@RoomMultiStyleFragment.delayAddFavor()
        }
    }

    private fun delayAddFavor() {
        // Clearing the pending post first keeps at most one copy queued, however often this is
        // called.
        removeAddFavorRunnable()
        this.view?.postDelayed(this.addFavorRunnable, 10000)
    }

    private fun removeAddFavorRunnable() {
        this.view?.removeCallbacks(this.addFavorRunnable)
    }

    /**
     * Property initializers run during construction, before onViewCreated posts this runnable.
     */
    private val addFavorRunnable = AddFavorRunnable()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInteractNotify(interactNotify: InteractNotify) {
        Logger.getLogger(TAG).info(interactNotify.iconList?.toString())
        val iconList = interactNotify.iconList
        if (iconList != null) {
            for (num in iconList) {
                // The like view is looked up through the cache; if it is absent, each count is
                // skipped.
                val view = getCachedView(R.id.view_praise) as KsgLikeView? ?: continue
                view.addLike(num)
            }
            // Each incoming interaction restarts the 10-second idle timer before the automatic
            // animation plays again.
            delayAddFavor()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without a view, none of the views from initView exist, so the ad manager is not created
        // and kitoYue stays null.
        if (this.view == null) {
            return
        }
        // Created here rather than in onCreate because it needs the kito_yue container found in
        // initView.
        this.kitoYue = RoomAdManager(this.activity as BaseActivity?, this.kitoYueView)
        setFragment(RoomAdFragment::class.java, R.id.room_banner_ad, "RoomAdFragment")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(roomInfoEvent: OnGetRoomInfo?) {
        // The layout is redone on every room-info event. The two fetches below are guarded by
        // their flags, so after one success each they do nothing.
        updateLayoutMargin()
        getRoomGameConfig()
        getActConfig()
    }

    private fun getActConfig() {
        if (!this.haveGetActConfig) {
            // The result goes to the global AppState, not to this fragment.
            MaiMaiAgent.getActConfig().subscribe(object : ResponseCallback<HttpResponse<ActivityConfig>>() {
                override fun onSuccess(response: HttpResponse<ActivityConfig>?) {
                    haveGetActConfig = true
                    AppState.sActivityConfig = response?.data
                }
            })
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeRoomTypeNotify(changeRoomTypeNotify: ChangeRoomTypeNotify) {
        updateLayoutMargin()
    }

    /**
     * Builds roomGames in a fixed order. For example, with only pkGameConfig=0, diceEnabled=1 and
     * lotteryEnabled=1 set, the list is dice (7), the always-present 16, then lottery (2).
     */
    private fun getRoomGameConfig() {
        if (this.haveGetGameConfig) {
            return
        }
        addObserver(
            MaiMaiAgent.getRoomGameConfig(RoomManager.getRoomId())
                .subscribeWith(object : ResponseCallback<HttpResponse<RoomGameConfig>>() {
                override fun onSuccess(response: HttpResponse<RoomGameConfig>?) {
                    val data = response?.data
                    if (data != null) {
                        gameConfig = data
                        // The PK gift icon URL is handed to the PK singleton on every successful
                        // config, whatever games are enabled.
                        PKManager.getInstance().giftUrl = gameConfig!!.pkGlobalGiftIcon
                        if (gameConfig!!.hasLuckyBox == 1) {
                            // The button is only made visible here; when hasLuckyBox is not 1 its
                            // visibility is left unchanged, and the helper is told the box is
                            // disabled.
                            luckyBoxBtn?.visibility = View.VISIBLE
                            GameLauncher.initLuckyBox(activity, true)
                        } else {
                            GameLauncher.initLuckyBox(activity, false)
                        }
                        roomGames.clear()
                        if (gameConfig!!.pkGameConfig == 1) {
                            roomGames.add(RoomGameDialog.RoomGame(5))
                        }
                        if (gameConfig!!.diceEnabled == 1) {
                            roomGames.add(RoomGameDialog.RoomGame(7))
                            DiceGame.initDice(activity)
                            if (needAutoOpenDice) {
                                needAutoOpenDice = false
                                // The one-second delay runs after initDice has run, so the game is
                                // set up before openDice is called. The flag is cleared first so a
                                // second config result cannot open the game twice.
                                view?.postDelayed(delayOpenDice, 1000)
                            }
                        }
                        if (gameConfig!!.foodEnabled == 1) {
                            roomGames.add(RoomGameDialog.RoomGame(9))
                            FoodGameHelper.initVegetable(activity)
                            if (needAutoOpenVegetable) {
                                needAutoOpenVegetable = false
                                view?.postDelayed(delayOpenVegetable, 1000)
                            }
                        }
                        // Game 16 is listed in every room, and the airdrop manager is told about
                        // the current room ID at the same point.
                        roomGames.add(RoomGameDialog.RoomGame(16))
                        AirdropManager.getInstance().enterRoom(RoomManager.getRoomId())
                        if (gameConfig!!.luckyNumberEnabled == 1) {
                            roomGames.add(RoomGameDialog.RoomGame(12))
                            LuckyNumberGame.initLuckyNumber(activity)
                            if (needAutoOpenNumber) {
                                needAutoOpenNumber = false
                                view?.postDelayed(delayOpenNumber, 1000)
                            }
                        }
                        if (gameConfig!!.baccaratEnabled == 1) {
                            // Baccarat has no helper to set up; auto-open shows BJFragment
                            // directly.
                            roomGames.add(RoomGameDialog.RoomGame(14))
                            if (needAutoOpenBaccarat) {
                                needAutoOpenBaccarat = false
                                view?.postDelayed(delayBaijia, 1000)
                            }
                        }
                        if (gameConfig!!.luckyWheelEnabled == 1) {
                            roomGames.add(RoomGameDialog.RoomGame(4))
                            GameLauncher.initRoulette(activity)
                            if (needAutoOpenRoulette) {
                                needAutoOpenRoulette = false
                                view?.postDelayed(delayOpenRoulette, 1000)
                            }
                        }
                        if (gameConfig!!.ludoEnabled == 1) {
                            roomGames.add(RoomGameDialog.RoomGame(15))
                            GameNavigator.initLudo(activity)
                            if (needAutoOpenLudo) {
                                needAutoOpenLudo = false
                                view?.postDelayed(delayLudo, 1000)
                            }
                        }

                        // Copies the YouTube search setting into VideoListFragment's shared static
                        // field for the video list to use.
                        gameConfig?.let {
                            VideoListFragment.youtubeSearch = it.youtubeSearch
                        }
                        if (gameConfig!!.lotteryEnabled == 1) {
                            roomGames.add(RoomGameDialog.RoomGame(2))
                            GameLauncher.initLottery(activity, gameConfig!!.goldLotteryEnabled)
                        }
                        if (gameConfig!!.luckyGoldEnabled == 1) {
                            roomGames.add(RoomGameDialog.RoomGame(6))
                            LuckyGoldGame.initRedPackage(activity, this@RoomMultiStyleFragment.roomActivityLayout)
                        }
                        if (gameConfig!!.roomFlowTaskEnabled == 1) {
                            // The flow-task container is looked up on the activity, not on this
                            // fragment's view.
                            FlowTaskHelper.initFlowTask(activity, activity?.findViewById<FrameLayout>(R.id.layout_room_flowtask))
                        }

                        if (gameConfig!!.activityLotteryEnabled == 1) {
                            // The gold draw has no setup call; only its list entry and optional
                            // auto-open depend on the flag.
                            roomGames.add(RoomGameDialog.RoomGame(11))
                            if (needAutoOpenGoldDraw) {
                                needAutoOpenGoldDraw = false
                                view?.postDelayed(delayOpenGoldDraw, 1000)
                            }
                        }
                        if (gameConfig!!.bigWinnerEnabled == 1) {
                            roomGames.add(RoomGameDialog.RoomGame(13))
                            BigWinnerGame.initBigWinner(activity)
                            if (needAutoOpenBigWinner) {
                                needAutoOpenBigWinner = false
                                view?.postDelayed(delayBigWinner, 1000)
                            }
                        }
                        if (gameConfig!!.raceEnabled == 1) {
                            roomGames.add(RoomGameDialog.RoomGame(10))
                            CarGameHelper.initCar(activity)
                        }
                        if (gameConfig!!.tarotConfig == 1) {
                            roomGames.add(RoomGameDialog.RoomGame(3))
                            GameLauncher.initTarot(activity)
                        }
                        if (gameConfig!!.voteEnabled == 1) {
                            // The vote is offered in the game list only in personal or team rooms,
                            // but its helper is set up in any room where voting is enabled.
                            if (RoomManager.isPersonalRoom() || RoomManager.isTeamRoom()) {
                                roomGames.add(RoomGameDialog.RoomGame(8))
                            }
                            VoteGame.initVote(activity)
                        }
                        // The config and list are published before the flag is set; the flag is
                        // set only when the data is non-null, so an empty response leaves the
                        // fetch open to retry.
                        viewModel?.roomGameConfig?.onNext(gameConfig!!)
                        viewModel?.roomGames?.onNext(roomGames)
                        haveGetGameConfig = true
                    }
                }

                override fun onFailure(baseException: BaseException) {
                    // On failure the flag stays false, so the next OnGetRoomInfo event requests
                    // again.
                    baseException.printStackTrace()
                }
            })
        )
    }

    /**
     * These are initialized during construction, before onCreate assigns them, so the values set
     * from the intent are not reset.
     */
    private var needAutoOpenDice: Boolean = false
    private var needAutoOpenVegetable: Boolean = false
    private var needAutoOpenNumber: Boolean = false
    private var needAutoOpenGoldDraw: Boolean = false
    private var needAutoOpenLudo: Boolean = false
    private var needAutoOpenBaccarat: Boolean = false
    private var needAutoOpenBigWinner: Boolean = false
    private var needAutoOpenRoulette: Boolean = false

    /**
     * Kept as fields so onDestroyView can remove the exact instances passed to postDelayed.
     */
    private val delayOpenDice = Runnable { openDice() }
    private val delayOpenVegetable = Runnable { openFood() }
    private val delayOpenCar = Runnable { openCar() }
    private val delayOpenRoulette = Runnable { openRoulette() }
    private val delayOpenNumber = Runnable { openLuckyNumber() }
    private val delayOpenGoldDraw = Runnable { showGoldDraw() }
    private val delayBigWinner = Runnable { openBigWinner() }
    private val delayLudo = Runnable { openLudo() }
    private val delayBaijia = Runnable { showBaijia() }

    private fun openDice() = DiceGame.openDice()

    private fun openFood() = FoodGameHelper.openVegetable()

    private fun openCar() = CarGameHelper.openCar()

    private fun openRoulette() = GameLauncher.openRoulette()

    private fun openLuckyNumber() = LuckyNumberGame.openLuckyNumber()

    private fun showGoldDraw() {
        // Allowing state loss lets the one-second delayed show still run if the activity has
        // already saved its state.
        GoldDrawFragment.newInstance().showAllowingStateLoss(activity?.supportFragmentManager, "GoldDrawFragment")
    }

    private fun openBigWinner() {
        BigWinnerGame.openBigWinner()
    }

    private fun showBaijia() {
        BJFragment.newInstance().showAllowingStateLoss(activity?.supportFragmentManager, "BJFragment")
    }

    private fun openLudo() {
        GameNavigator.openLudo()
    }

    override fun onDestroyView() {
        // Cancels every auto-open that may still be waiting, together with the like loop, so none
        // runs against a torn-down view.
        this.view?.removeCallbacks(delayOpenDice)
        this.view?.removeCallbacks(delayOpenVegetable)
        this.view?.removeCallbacks(delayOpenRoulette)
        this.view?.removeCallbacks(delayOpenNumber)
        this.view?.removeCallbacks(delayOpenGoldDraw)
        this.view?.removeCallbacks(delayBigWinner)
        this.view?.removeCallbacks(delayBaijia)
        this.view?.removeCallbacks(delayLudo)
        removeAddFavorRunnable()
        super.onDestroyView()
        // Each helper set up in getRoomGameConfig is cleared here whatever the config enabled; the
        // lucky box is cleared as well.
        GameLauncher.clearRoulette()
        GameLauncher.clearLottery()
        GameLauncher.closeRoulette()
        GameLauncher.clearLuckyBox()
        LuckyGoldGame.clearRedPackage()
        FlowTaskHelper.clearFlowTask()
        DiceGame.clearDice()
        VoteGame.clearVote()
        FoodGameHelper.clearVegetable()
        CarGameHelper.clearCar()
        LuckyNumberGame.clearLuckyNumber()
        BigWinnerGame.clearBigWinner()
        GameNavigator.clearLudo()
        // Cached views belong to the old hierarchy; clearing them makes getCachedView look them up
        // again in a recreated view.
        clearViewCache()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomBoxEvent(roomBoxEvent: RoomBoxEvent) {
        if (!roomBoxEvent.isShow) {
            // Stops any running shake before the button is hidden.
            this.luckyBoxBtn?.animation?.cancel()
        }
        this.luckyBoxBtn?.visibility =
            if (roomBoxEvent.isShow) View.VISIBLE else View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomIconEvent(roomIconRotateEvent: RoomIconRotateEvent) {
        // Status 1 shows the lucky box with a shake (count 5); any other status goes to the view
        // model's setupView stream for subscribers elsewhere.
        if (roomIconRotateEvent.status == 1) {
            this.luckyBoxBtn?.visibility = View.VISIBLE
            ViewUtils.shake(this.luckyBoxBtn, 5)
            return
        }
        viewModel?.setupView?.onNext(roomIconRotateEvent.status)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomOnNewIntent(roomReenterEvent: RoomReenterEvent) {
        // The lucky box is closed only when its button is showing.
        if (this.luckyBoxBtn?.visibility == View.VISIBLE) {
            GameLauncher.closeLuckyBox()
        }
        // A game is closed only when its flag is 1. With no config loaded yet, every one of these
        // checks fails and only the lucky box check above can act.
        if (gameConfig?.tarotConfig == 1) {
            GameLauncher.closeTarot()
        }
        if (gameConfig?.luckyWheelEnabled == 1) {
            GameLauncher.closeRoulette()
        }
        if (gameConfig?.lotteryEnabled == 1) {
            GameLauncher.closeLottery()
        }
        if (gameConfig?.diceEnabled == 1) {
            DiceGame.closeDice()
        }
        if (gameConfig?.voteEnabled == 1) {
            VoteGame.closeVote()
        }
        if (gameConfig?.foodEnabled == 1) {
            FoodGameHelper.closeVegetable()
        }
        if (gameConfig?.raceEnabled == 1) {
            CarGameHelper.closeCar()
        }
        if (gameConfig?.luckyNumberEnabled == 1) {
            LuckyNumberGame.closeLuckyNumber()
        }
        if (gameConfig?.bigWinnerEnabled == 1) {
            BigWinnerGame.closeBigWinner()
        }
        if (gameConfig?.ludoEnabled == 1) {
            GameNavigator.closeLudo()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomConfig(config: RoomConfig) {
        setFirstRecharge(config)
    }

    private fun setFirstRecharge(config: RoomConfig) {
        // Stored before the package lookup, because setupRechargeIcon and clickFirstRecharge both
        // read roomConfig.
        this.roomConfig = config
        // The gift package is fetched once per process and cached in AppState; later room configs
        // reuse it without a request.
        if (AppState.goldenPackage == null) {
            addObserver(MaiMaiAgent.getGoldenPackage()
                .subscribeWith(object : ResponseCallback<HttpResponse<GoldenPackage>>() {
                    override fun onSuccess(goldenPackageHttpResponse: HttpResponse<GoldenPackage>) {
                        // A response without data leaves the icon untouched. A failure does the
                        // same, and the next RoomConfig event tries again.
                        val data = goldenPackageHttpResponse.data ?: return
                        AppState.goldenPackage = data
                        this@RoomMultiStyleFragment.setupRechargeIcon()
                    }

                    override fun onFailure(baseException: BaseException) {
                    }
                }))
        } else {
            this.setupRechargeIcon()
        }
    }

    private fun setupRechargeIcon() {
        // Reached only after AppState.goldenPackage has been set, by the fetch above or by an
        // earlier one.
        val type: Int = AppState.goldenPackage!!.configType
        // Type 1 shows the icon only when the room reports cumulative recharge, and does nothing
        // until a RoomConfig has arrived. Type 2 always shows it. Any other type hides it.
        if (type == 1) {
            if (this.roomConfig != null) {
                if (this.roomConfig!!.isCumulateRecharge) {
                    this.goldPackageView?.setVisibility(View.VISIBLE)
                } else {
                    this.goldPackageView?.setVisibility(View.GONE)
                }
                ImageLoader.load(
                    mContext,
                    this.goldPackageView,
                    AppState.goldenPackage!!.configIcon
                )
                // Int.MAX_VALUE gives an effectively endless shake. It starts only while
                // firstAnimTotalRecharge is set and the icon is visible.
                if (AppState.firstAnimTotalRecharge.get() && this.goldPackageView != null && this.goldPackageView!!.getVisibility() == View.VISIBLE) {
                    ViewUtils.shake(this.goldPackageView, Int.MAX_VALUE, 100, 30f)
                }
            }
        } else if (type == 2) {
            ImageLoader.load(
                mContext,
                this.goldPackageView,
                AppState.goldenPackage!!.configIcon
            )
            this.goldPackageView?.setVisibility(View.VISIBLE)
            if (AppState.firstAnimTotalRecharge.get() && this.goldPackageView != null && this.goldPackageView!!.getVisibility() == View.VISIBLE) {
                ViewUtils.shake(this.goldPackageView, Int.MAX_VALUE, 100, 30f)
            }
        } else {
            this.goldPackageView?.setVisibility(View.GONE)
        }
        // The listener is attached for every type, hidden icon included; clickFirstRecharge
        // decides whether anything opens.
        this.goldPackageView?.setOnClickListener {
            this@RoomMultiStyleFragment.clickFirstRecharge()
        }
    }

    private fun clickFirstRecharge() {
        val context = this.context
        // Needs a FragmentActivity for the dialog's fragment manager and a room config already
        // received; otherwise the click does nothing.
        if (context is FragmentActivity && this.roomConfig != null) {
            // The click is tracked before the package type is checked, so it is counted even when
            // no dialog follows.
            EventTracker.track("Click_Recharge_GiftPackage")
            val type: Int = AppState.goldenPackage?.configType ?: return
            if (type == 1) {
                // Clearing the shared flag stops the shake from being started again by later
                // setupRechargeIcon calls, in this fragment or any other instance.
                AppState.firstAnimTotalRecharge.set(false)
                this.goldPackageView?.clearAnimation()
                TotalRechargeDialog.create()
                    .showAllowingStateLoss(context.supportFragmentManager, "TotalRechargeDialog")
            } else if (type == 2) {
                AppState.firstAnimTotalRecharge.set(false)
                this.goldPackageView?.clearAnimation()
                GoldPackageDialog.create()
                    .showAllowingStateLoss(context.supportFragmentManager, "GoldPackageDialog")
            }
        }
    }

    override fun onStart() {
        super.onStart()
        GameLauncher.onPkBoxResultStart(activity)
        // kitoYue is created in onActivityCreated; if it is still null here, the start is skipped,
        // and the same holds for the stop in onStop.
        kitoYue?.start()
    }

    override fun onResume() {
        super.onResume()
        GameLauncher.onPkBoxResultResume(activity)
    }

    override fun onStop() {
        super.onStop()
        GameLauncher.onPkBoxResultStop(activity)
        kitoYue?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released in onDestroy rather than onDestroyView, matching its start and stop pairing
        // across onStart and onStop.
        kitoYue?.destroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_roombanner
    }

    val viewCache = mutableMapOf<Int, View>()

    /**
     * Only found views are cached; a miss is not stored, so a view that is absent now is looked up
     * again on the next call.
     */
    fun getCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = getView()?.findViewById(id)
            view?.also {
                viewCache[id] = it
            }
        }
        return view
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    companion object {
        const val TAG = "RoomMultiStyleFragment"
    }

}
