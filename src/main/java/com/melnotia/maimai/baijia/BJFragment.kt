/*
 * Runs a three-sided betting board inside a bottom dialog. It fetches the board configuration,
 * then the round info, and draws odds, chip choices, balances and the player's own stakes from
 * them. Loading is chained: onViewCreated calls loadConfig, whose success runs setupConfig, which
 * fills the view lists and calls loadInfo, whose success runs bindInfo. bindInfo hands the info to
 * BaijiaView, whose state callbacks start or stop the blinking bet bar, redraw stakes, show
 * results and call loadInfo again, so each refresh rebinds the whole board. Views are looked up
 * through an id cache that is emptied when the view is destroyed.
 */
package com.melnotia.maimai.baijia

import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.melnotia.maimai.AppState
import com.melnotia.maimai.components.AppRouter as ProfileNavigator
import com.melnotia.maimai.baijia.dialog.HistoryDialog
import com.melnotia.maimai.baijia.dialog.RankDialog
import com.melnotia.maimai.baijia.dialog.RecordDialog
import com.melnotia.maimai.baijia.view.BaijiaView
import com.melnotia.maimai.baijia.view.danmu.DanmuLayout
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.bj.R
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.bj.ActivityRank
import com.melnotia.maimai.net.model.bj.BaijiaBet
import com.melnotia.maimai.net.model.bj.BaijiaConfig
import com.melnotia.maimai.net.model.bj.BaijiaInfo
import com.melnotia.maimai.net.model.bj.BaijiaUserBet
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.GradientColorTextView
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout
import com.melnotia.maimai.utils.LocaleUtils as LanguageUtils
import com.melnotia.maimai.utils.Callback
import com.melnotia.maimai.utils.ToastUtils2

/**
 * Result codes 1, 2 and 3 stand for the left, right and middle areas all through this class: odds
 * labels, masks, stored stakes and the position sent with a bet all follow that mapping.
 */
class BJFragment : BottomDialog() {
    var baijiaConfig: BaijiaConfig? = null
    var currentSelect: View? = null
    /**
     * Chip amount sent with each bet. It stays 10 only until setupSelects replaces it with the
     * second configured amount.
     */
    var currentSelectNum = 10
    /**
     * The four lists below are empty until setupConfig fills them in layout order 1 to 4. Index i
     * of each list, and of betGoldList, describes the same chip button.
     */
    var betnums: List<TextView> = emptyList()
    var betnumsIcon: List<ImageView> = emptyList()
    var betnumsIconTicket: List<ImageView> = emptyList()
    var selects: List<View> = emptyList()
    /**
     * Keeps the running blink animator so that setBetAddBlink(false) can cancel it.
     */
    var alpha: ObjectAnimator? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_baijia
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
        }
    }

    fun loadDanmu() {
        // Fetches the scrolling message list and passes the reply's list straight to the
        // DanmuLayout. Only success is overridden here.
        addObserver(MaiMaiAgent.baijiaDanmu().subscribeWith(object : ResponseCallback<HttpResponse<List<ActivityRank?>?>?>() {
            override fun onSuccess(data: HttpResponse<List<ActivityRank?>?>?) {
                super.onSuccess(data)
                val list: List<ActivityRank?>? = data?.data
                (getCachedView(R.id.danmuview) as? DanmuLayout)?.setNewInstance(data?.data)
            }
        }))
    }


    /**
     * A failed config load dismisses the whole dialog. A successful reply with no data sets
     * nothing up, and loadInfo is never reached, since setupConfig is the only caller that starts
     * it.
     */
    fun loadConfig() {
        addObserver(MaiMaiAgent.baijiaConfig().subscribeWith(object : ResponseCallback<HttpResponse<BaijiaConfig?>?>() {
            override fun onSuccess(data: HttpResponse<BaijiaConfig?>?) {
                super.onSuccess(data)
                // The field is stored before setupConfig runs because setResultTimes, setupSelects
                // and updateBetGold read baijiaConfig rather than the parameter.
                baijiaConfig = data?.data
                baijiaConfig?.let { setupConfig(it) }
            }

            override fun onFailure(exception: BaseException?) {
                super.onFailure(exception)
                dismissAllowingStateLoss()
            }
        }))

    }


    /**
     * Every refresh of the round goes through here, and each success rebinds the whole board
     * through bindInfo.
     */
    fun loadInfo() {
        addObserver(MaiMaiAgent.baijiaInfo()
            .subscribeWith(object : ResponseCallback<HttpResponse<BaijiaInfo>?>() {
                override fun onSuccess(data: HttpResponse<BaijiaInfo>?) {
                    super.onSuccess(data)
                    data?.data?.let { bindInfo(it) }
                }

                override fun onFailure(exception: BaseException?) {
                    super.onFailure(exception)
                    // A generic toast appears only when the exception has not already shown the
                    // server's own message.
                    if (exception != null && !exception.showServerMsg()) {
                        ToastUtils2.show(R.string.something_is_wrong)
                    }
                }
            }))
    }


    fun setupConfig(config: BaijiaConfig) {
        // These are unchecked casts, so each id must exist in the layout with exactly this type,
        // or the call throws.
        betnums = listOf(
            getCachedView(R.id.betnum1) as TextView,
            getCachedView(R.id.betnum2) as TextView,
            getCachedView(R.id.betnum3) as TextView,
            getCachedView(R.id.betnum4) as TextView
        )

        betnumsIcon = listOf(
            getCachedView(R.id.ic_gold_icon1) as ImageView,
            getCachedView(R.id.ic_gold_icon2) as ImageView,
            getCachedView(R.id.ic_gold_icon3) as ImageView,
            getCachedView(R.id.ic_gold_icon4) as ImageView
        )

        betnumsIconTicket = listOf(
            getCachedView(R.id.ic_draw_ticket1) as ImageView,
            getCachedView(R.id.ic_draw_ticket2) as ImageView,
            getCachedView(R.id.ic_draw_ticket3) as ImageView,
            getCachedView(R.id.ic_draw_ticket4) as ImageView
        )

        selects = listOf(
            getCachedView(R.id.select1) as PowerLinearLayout,
            getCachedView(R.id.select2) as PowerLinearLayout,
            getCachedView(R.id.select3) as PowerLinearLayout,
            getCachedView(R.id.select4) as PowerLinearLayout
        )

        // setupSelects must run after the lists are filled because it indexes selects[1].
        // loadInfo's reply arrives later, so updateBetGold also finds the lists filled by then.
        loadInfo()
        setResultTimes()
        setupSelects()

    }

    fun setResultTimes(){
        // Only the first three entries of resultConfigList are read. Each entry's result code
        // picks an odds label. For example, result 2 with times 3 shows "1  :  3" on the right
        // label. resetBoard calls this again to bring back labels that showWinSlot hid.
        baijiaConfig?.resultConfigList?.forEachIndexed { index, result ->
            if (index < 3){
                if (result.result == 1){
                    (getCachedView(R.id.left_peilv1) as? GradientColorTextView)?.visibility = View.VISIBLE
                    (getCachedView(R.id.left_peilv1) as? GradientColorTextView)?.text = "1  :  ${result.times}"
                }
                if (result.result == 2){
                    (getCachedView(R.id.right_peilv3) as? GradientColorTextView)?.visibility = View.VISIBLE
                    (getCachedView(R.id.right_peilv3) as? GradientColorTextView)?.text = "1  :  ${result.times}"
                }
                if (result.result == 3){
                    (getCachedView(R.id.mid_peilv2) as? GradientColorTextView)?.visibility = View.VISIBLE
                    (getCachedView(R.id.mid_peilv2) as? GradientColorTextView)?.text = "1  :  ${result.times}"
                }
            }
        }
    }



    private fun updateBetGold(baijiaInfo: BaijiaInfo) {
        // Writes up to four configured bet amounts into the chip labels and picks one icon per
        // chip. Any exception for one chip, such as a list still being empty, is caught, and the
        // loop goes on to the next chip.
        baijiaConfig?.betGoldList?.forEachIndexed { index, aLong ->

            if (index < 4){
                try {
                    betnums[index].text = "$aLong"
                    // The ticket icon needs tickets shown and a ticket balance strictly above the
                    // chip. For example, 100 tickets against a chip of 100 shows the gold icon.
                    if (baijiaInfo.showTicket) {
                        if (baijiaInfo.ticketBalance > aLong) {
                            betnumsIconTicket[index].visibility = View.VISIBLE
                            betnumsIcon[index].visibility = View.GONE
                        } else {
                            betnumsIcon[index].visibility = View.VISIBLE
                            betnumsIconTicket[index].visibility = View.GONE
                        }
                    } else {
                        betnumsIcon[index].visibility = View.VISIBLE
                        betnumsIconTicket[index].visibility = View.GONE
                    }
                }catch (e: Throwable){

                }

            }
        }
    }

    fun setupSelects() {
        // Preselects the second chip, setting both its amount and its highlight. Without a config
        // the amount falls back to 1.
        currentSelectNum = baijiaConfig?.betGoldList?.get(1) ?: 1
        selects[1].setBackgroundResource(R.drawable.bj_fangsebtn)
        currentSelect = selects[1]
        selects.forEachIndexed { index, v ->
            v.setOnClickListener {
                // Without a config a tapped chip sets the amount to 0.
                currentSelectNum = baijiaConfig?.betGoldList?.get(index) ?: 0
                val select = selects[index]

                if (index == 0) {
                    // The previous selection is cleared before the new one is highlighted, so only
                    // one chip looks selected. Tapping the selected chip again clears it and then
                    // highlights it anew.
                    currentSelect?.setBackgroundColor(resources.getColor(R.color.transparent))
                    select.setBackgroundResource(R.drawable.bj_leftbtn)
                } else if (index == selects.size - 1) {
                    currentSelect?.setBackgroundColor(resources.getColor(R.color.transparent))
                    select.setBackgroundResource(R.drawable.bj_rightbtn)
                } else {
                    currentSelect?.setBackgroundColor(resources.getColor(R.color.transparent))
                    select.setBackgroundResource(R.drawable.bj_fangsebtn)
                }
                currentSelect = select
            }
        }
    }

    /**
     * Runs on every successful loadInfo. Each listener set here is therefore replaced by one that
     * captures the newest baijiaInfo, and BaijiaView.bind receives a new callback each time.
     */
    fun bindInfo(baijiaInfo: BaijiaInfo) {
        if (baijiaInfo.showTicket) {
            (getCachedView(R.id.showticket) as? FrameLayout)?.visibility = View.VISIBLE
            (getCachedView(R.id.noticket) as? FrameLayout)?.visibility = View.GONE
        } else {
            (getCachedView(R.id.showticket) as? FrameLayout)?.visibility = View.GONE
            (getCachedView(R.id.noticket) as? FrameLayout)?.visibility = View.VISIBLE
        }
        (getCachedView(R.id.gold) as? TextView)?.text = " ${baijiaInfo.balance}"
        (getCachedView(R.id.gold1) as? TextView)?.text = " ${baijiaInfo.balance}"
        (getCachedView(R.id.ticket) as? TextView)?.text = " ${baijiaInfo.ticketBalance}"
        updateBetGold(baijiaInfo)
        // The banner shows only when url is non-empty. It displays icon and opens url when tapped.
        if (!TextUtils.isEmpty(baijiaInfo.url)) {
            (getCachedView(R.id.act) as? ImageView)?.visibility = View.VISIBLE
            ImageLoader2.loadImage(activity, getCachedView(R.id.act) as? ImageView, baijiaInfo.icon)
            (getCachedView(R.id.act) as? ImageView)?.setOnClickListener {
                ProfileNavigator.openUrl(
                    activity, "",
                    baijiaInfo.url
                )
            }

        } else {
            (getCachedView(R.id.act) as? ImageView)?.visibility = View.GONE
        }
        (getCachedView(R.id.record) as? ImageView)?.setOnClickListener {
            // The history shown is the resultList captured at this bind, not at tap time.
            HistoryDialog.show(
                activity?.supportFragmentManager,
                baijiaInfo.resultList
            )
        }
        // When closed, the board shows the event hours, for example startHour 9 and endHour 23
        // give "9:00 - 23:00", and a countdown of 0s. When open, BaijiaView's state drives the
        // board. 11 wires the bet clicks, draws own stakes and starts the blink. 1 and 2 stop the
        // blink and reload. 3 only reloads. 33 stops the blink and redraws stakes. 44 does the
        // same as 33 and then shows the round result.
        if (baijiaInfo.open) {
            loadDanmu()
            (getCachedView(R.id.closetip) as? TextView)?.visibility = View.GONE
            (getCachedView(R.id.danmuview) as? DanmuLayout)?.visibility = View.VISIBLE
            (getCachedView(R.id.bjview) as? BaijiaView)?.bind(baijiaInfo) { state, value ->
                if (state == 11) {
                    bindBetClicks(baijiaInfo)
                    setMyBetInfo(baijiaInfo)
                    setBetAddBlink(true)
                } else if (state == 1) {
                    setBetAddBlink(false)
                    loadInfo()
                } else if (state == 2) {
                    setBetAddBlink(false)
                    loadInfo()
                } else if (state == 33) {
                    setBetAddBlink(false)
                    setMyBetInfo(baijiaInfo)
                } else if (state == 3) {
                    loadInfo()
                } else if (state == 44) {
                    setBetAddBlink(false)
                    setMyBetInfo(baijiaInfo)

                    // A player who joined gets ResultFragment with the countdown, a win flag
                    // (amount above 0) and the amount. Otherwise only the winning side's mask is
                    // shown, and it is hidden after countDown seconds; countDown 5 gives 5000 ms.
                    val result = baijiaInfo.result
                    if (result.join){
                        ResultFragment.newInstance(baijiaInfo.countDown, baijiaInfo.result.amount > 0, baijiaInfo.result.amount).show(childFragmentManager, "ResultFragment")
                    }else if (result.result == 1){
                        getCachedView(R.id.left_mask)?.visibility = View.VISIBLE
                        getCachedView(R.id.right_mask)?.visibility = View.INVISIBLE
                        getCachedView(R.id.mid_mask)?.visibility = View.INVISIBLE
                        getCachedView(R.id.left_mask)?.postDelayed({
                            hideLeftMask()
                        }, baijiaInfo.countDown * 1000L)
                    }else if (result.result == 2){
                        getCachedView(R.id.left_mask)?.visibility = View.INVISIBLE
                        getCachedView(R.id.right_mask)?.visibility = View.VISIBLE
                        getCachedView(R.id.mid_mask)?.visibility = View.INVISIBLE
                        getCachedView(R.id.right_mask)?.postDelayed({
                            hideRightMask()
                        }, baijiaInfo.countDown * 1000L)
                    }else if (result.result == 3){
                        getCachedView(R.id.left_mask)?.visibility = View.INVISIBLE
                        getCachedView(R.id.right_mask)?.visibility = View.INVISIBLE
                        getCachedView(R.id.mid_mask)?.visibility = View.VISIBLE
                        getCachedView(R.id.mid_mask)?.postDelayed({
                            hideMidMask()
                        }, baijiaInfo.countDown * 1000L)
                    }
                    // The board reload is posted on left_mask in every 44 case, joined or not,
                    // with the same delay as the mask hiding.
                    getCachedView(R.id.left_mask)?.postDelayed({
                        reloadBoard()
                    }, baijiaInfo.countDown * 1000L)
                }
            }
        } else {
            (getCachedView(R.id.closetip) as? TextView)?.text =
                ResourceUtils.getString(R.string.dice_event_time) + ": " + baijiaInfo.startHour + ":00" + " - " + baijiaInfo.endHour + ":00"
            (getCachedView(R.id.closetip) as? TextView)?.visibility = View.VISIBLE
            (getCachedView(R.id.danmuview) as? DanmuLayout)?.visibility = View.GONE
            (getCachedView(R.id.waitingbetparent) as? FrameLayout)?.visibility = View.VISIBLE
            (getCachedView(R.id.waitingbet) as? TextView)?.text = ResourceUtils.getString(R.string.Countdown) + "\n 0s"
        }
    }

    /**
     * Each of these three helpers hides its mask with INVISIBLE, so the mask keeps its layout
     * space.
     */
    private fun hideLeftMask(){
        (getCachedView(R.id.left_mask) as? FrameLayout)?.visibility = View.INVISIBLE
    }

    private fun hideRightMask(){
        (getCachedView(R.id.right_mask) as? FrameLayout)?.visibility = View.INVISIBLE
    }

    private fun hideMidMask(){
        (getCachedView(R.id.mid_mask) as? FrameLayout)?.visibility = View.INVISIBLE
    }


    /**
     * The board is cleared at once; the fresh info that redraws it arrives later.
     */
    fun reloadBoard(){
        loadInfo()
        resetBoard()
    }

    private fun resetBoard(){
        // Restoring the odds labels comes first. After that, bet icons and masks are hidden, the
        // left and right masks lose their child views, and all three stake slots are reset.
        setResultTimes()
        (getCachedView(R.id.leftbeticon) as? ImageView)?.visibility = View.GONE
        (getCachedView(R.id.midbeticon) as? ImageView)?.visibility = View.GONE
        (getCachedView(R.id.rightbeticon) as? ImageView)?.visibility = View.GONE
        (getCachedView(R.id.left_mask) as? FrameLayout)?.visibility = View.INVISIBLE
        (getCachedView(R.id.left_mask) as? FrameLayout)?.removeAllViews()
        (getCachedView(R.id.right_mask) as? FrameLayout)?.visibility = View.INVISIBLE
        (getCachedView(R.id.right_mask) as? FrameLayout)?.removeAllViews()
        (getCachedView(R.id.mid_mask) as? FrameLayout)?.visibility = View.INVISIBLE
        resetUserSlot(
            getCachedView(R.id.left_user),
            getCachedView(R.id.left_avatar) as? ImageView,
            getCachedView(R.id.left_name) as? TextView,
            getCachedView(R.id.left_gold)
        )

        resetUserSlot(
            getCachedView(R.id.right_user),
            getCachedView(R.id.right_avatar) as? ImageView,
            getCachedView(R.id.right_name) as? TextView,
            getCachedView(R.id.right_gold)
        )

        resetUserSlot(
            getCachedView(R.id.mid_user),
            getCachedView(R.id.mid_avatar) as? ImageView,
            getCachedView(R.id.mid_name) as? TextView,
            getCachedView(R.id.mid_gold)
        )
    }

    /**
     * Tag 0 marks a slot that holds no stake. The bet clicks test for null or 0 to choose the
     * first-bet path. showWinSlot reads this Int 0 as no Long and starts counting from 0.
     */
    fun resetUserSlot(user: View?, avatar: ImageView?, name: TextView?, gold: View?) {
        user?.visibility = View.GONE
        avatar?.visibility = View.GONE
        name?.visibility = View.GONE
        gold?.visibility = View.GONE
        name?.tag = 0
    }

    fun setBetAddBlink(open: Boolean) {
        // When on, alpha swings between 1 and 0.5 for 1000 ms each way, reversing, and repeats
        // 1000 times after the first run. When off, the running animator is cancelled and a
        // zero-length animator with one target value snaps the bar to alpha 0.
        if (open) {
            alpha = ObjectAnimator.ofFloat(
                getCachedView(R.id.betaddbar) as? LinearLayout,
                "alpha",
                *floatArrayOf(1f, 0.5f)
            ).setDuration(1000)
            alpha?.repeatMode = ObjectAnimator.REVERSE
            alpha?.repeatCount = 1000
            alpha?.start()
        } else {
            alpha?.cancel()
            alpha = ObjectAnimator.ofFloat(
                getCachedView(R.id.betaddbar) as? LinearLayout,
                "alpha",
                *floatArrayOf(0f)
            ).setDuration(0)
            alpha?.start()
        }
    }


    /**
     * Redraws the player's own stakes from server data. All three slots are cleared first. Then,
     * for each result code found in betResultList, its amount is stored in the name tag and shown
     * with chip 0, so no chip is added.
     */
    fun setMyBetInfo(baijiaInfo: BaijiaInfo) {

        resetUserSlot(
            getCachedView(R.id.left_user),
            getCachedView(R.id.left_avatar) as? ImageView,
            getCachedView(R.id.left_name) as? TextView,
            getCachedView(R.id.left_gold)
        )

        resetUserSlot(
            getCachedView(R.id.right_user),
            getCachedView(R.id.right_avatar) as? ImageView,
            getCachedView(R.id.right_name) as? TextView,
            getCachedView(R.id.right_gold)
        )

        resetUserSlot(
            getCachedView(R.id.mid_user),
            getCachedView(R.id.mid_avatar) as? ImageView,
            getCachedView(R.id.mid_name) as? TextView,
            getCachedView(R.id.mid_gold)
        )

        // The lookup relies on BaijiaUserBet equality with an instance built from the code alone.
        // For example, a stored code-2 bet of 300 makes the right slot show 300.
        if (baijiaInfo.betResultList.contains(BaijiaUserBet(1))) {
            // left select
            val bet = baijiaInfo.betResultList.get(
                baijiaInfo.betResultList
                    .indexOf(BaijiaUserBet(1))
            )
            (getCachedView(R.id.left_name) as? TextView)?.tag = bet.amount

            // showWinSlot shows the amount just stored in the tag, adding no chip.
            showWinSlot(

                getCachedView(R.id.left_peilv1),
                getCachedView(R.id.left_user),
                getCachedView(R.id.left_avatar) as? ImageView,
                getCachedView(R.id.left_name) as? TextView,
                getCachedView(R.id.left_gold),
                0
            )
        } else {
            // no bet
            when (baijiaInfo.state) {
                3 -> {

                }

                33 -> {
                }

                44 -> {
                }
            }
        }


        if (baijiaInfo.betResultList.contains(BaijiaUserBet(2))) {
            //right select
            val bet = baijiaInfo.betResultList.get(
                baijiaInfo.betResultList
                    .indexOf(BaijiaUserBet(2))
            )
            (getCachedView(R.id.right_name) as? TextView)?.tag = bet.amount
            showWinSlot(

                getCachedView(R.id.right_peilv3),
                getCachedView(R.id.right_user),
                getCachedView(R.id.right_avatar) as? ImageView,
                getCachedView(R.id.right_name) as? TextView,
                getCachedView(R.id.right_gold),
                0
            )
        } else {
            // no bet
            when (baijiaInfo.state) {
                3 -> {

                }

                33 -> {
                }

                44 -> {
                }
            }
        }


        if (baijiaInfo.betResultList.contains(BaijiaUserBet(3))) {
            //mid select
            val bet = baijiaInfo.betResultList.get(
                baijiaInfo.betResultList
                    .indexOf(BaijiaUserBet(3))
            )
            (getCachedView(R.id.mid_name) as? TextView)?.tag = bet.amount
            showWinSlot(

                getCachedView(R.id.mid_peilv2),
                getCachedView(R.id.mid_user),
                getCachedView(R.id.mid_avatar) as? ImageView,
                getCachedView(R.id.mid_name) as? TextView,
                getCachedView(R.id.mid_gold),
                0
            )
        } else {
            // no bet
            when (baijiaInfo.state) {
                3 -> {

                }

                33 -> {
                }

                44 -> {
                }
            }
        }

    }

    fun fadeOutView(view: View) {
        // Three keyframes spread over 450 ms: alpha holds at 1 for the first 225 ms and then falls
        // to 0. The view is left transparent, not removed from layout.
        val animator = ObjectAnimator.ofFloat(view, "alpha", *floatArrayOf(1f, 1f, 0f))
        animator.duration = 450
        animator.start()
    }


    /**
     * BaijiaView is released while the cache still holds it. The cache is then emptied so that a
     * recreated view hierarchy never gets stale views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (getCachedView(R.id.bjview) as? BaijiaView)?.release()
        clearViewCache()
    }


    /**
     * Each area sends its result code (left 1, mid 3, right 2), and only while state is 1 on the
     * baijiaInfo captured at this bind. After a successful bet, the odds label gives way to the
     * bet animation. The reply's balances are then copied into baijiaInfo so that updateBetGold
     * redraws the chip icons.
     */
    fun bindBetClicks(baijiaInfo: BaijiaInfo) {
        (getCachedView(R.id.left_bet) as? LinearLayout)?.setOnClickListener {
            if (baijiaInfo.state == 1) {
                doBet(1, object : Callback<Int?, BaijiaBet> {
                    override fun onCallback(p0: Int?, p1: BaijiaBet) {
                        (getCachedView(R.id.left_peilv1) as? GradientColorTextView)?.visibility = View.GONE
                        (getCachedView(R.id.leftbeticon) as? ImageView)?.visibility = View.VISIBLE
                        ImageLoader2.playSvga(context, getCachedView(R.id.leftbeticon) as? ImageView, "bjbet.svga", 1, true)
                        // A non-zero tag means a stake is already shown, so the chip is added at
                        // once. Otherwise the select image fades out and the slot appears after
                        // 450 ms, when the fade ends. Balances update at once on both paths.
                        if ((getCachedView(R.id.left_name) as? TextView)?.tag != null && (getCachedView(R.id.left_name) as? TextView)?.tag != 0) {
                            showWinSlot(getCachedView(R.id.left_peilv1), getCachedView(R.id.left_user), getCachedView(R.id.left_avatar) as? ImageView, getCachedView(R.id.left_name) as? TextView, getCachedView(R.id.left_gold))
                            baijiaInfo.balance = p1.balance
                            baijiaInfo.ticketBalance = p1.ticketBalance
                            updateBetGold(baijiaInfo)
                        } else {
                            fadeOutView(getCachedView(R.id.leftselect) as ImageView)


                            (getCachedView(R.id.leftselect) as? ImageView)?.postDelayed({
                                showWinSlot(
                                    getCachedView(R.id.left_peilv1),
                                    getCachedView(R.id.left_user),
                                    getCachedView(R.id.left_avatar) as? ImageView,
                                    getCachedView(R.id.left_name) as? TextView,
                                    getCachedView(R.id.left_gold)
                                )
                            }, 450)
                            baijiaInfo.balance = p1.balance
                            baijiaInfo.ticketBalance = p1.ticketBalance
                            updateBetGold(baijiaInfo)
                        }
                    }
                })
            }
        }

        (getCachedView(R.id.mid_bet) as? LinearLayout)?.setOnClickListener {
            if (baijiaInfo.state == 1) {
                // Same two paths as the left area, using the middle views.
                doBet(3, object : Callback<Int?, BaijiaBet> {
                    override fun onCallback(p0: Int?, p1: BaijiaBet) {
                        (getCachedView(R.id.mid_peilv2) as? GradientColorTextView)?.visibility = View.GONE
                        (getCachedView(R.id.midbeticon) as? ImageView)?.visibility = View.VISIBLE
                        ImageLoader2.playSvga(context, getCachedView(R.id.midbeticon) as? ImageView, "bjbet.svga", 1, true)
                        if ((getCachedView(R.id.mid_name) as? TextView)?.tag != null && (getCachedView(R.id.mid_name) as? TextView)?.tag != 0) {
                            showWinSlot(getCachedView(R.id.mid_peilv2), getCachedView(R.id.mid_user), getCachedView(R.id.mid_avatar) as? ImageView, getCachedView(R.id.mid_name) as? TextView, getCachedView(R.id.mid_gold))
                            baijiaInfo.balance = p1.balance
                            baijiaInfo.ticketBalance = p1.ticketBalance
                            updateBetGold(baijiaInfo)
                        } else {
                            fadeOutView(getCachedView(R.id.midselect) as ImageView)


                            (getCachedView(R.id.midselect) as? ImageView)?.postDelayed({
                                showWinSlot(
                                    getCachedView(R.id.mid_peilv2),
                                    getCachedView(R.id.mid_user),
                                    getCachedView(R.id.mid_avatar) as? ImageView,
                                    getCachedView(R.id.mid_name) as? TextView,
                                    getCachedView(R.id.mid_gold)
                                )
                            }, 450)
                            baijiaInfo.balance = p1.balance
                            baijiaInfo.ticketBalance = p1.ticketBalance
                            updateBetGold(baijiaInfo)
                        }
                    }
                })
            }
        }

        (getCachedView(R.id.right_bet) as? LinearLayout)?.setOnClickListener {
            if (baijiaInfo.state == 1) {
                // Same two paths as the left area, using the right views.
                doBet(2, object : Callback<Int?, BaijiaBet> {
                    override fun onCallback(p0: Int?, p1: BaijiaBet) {
                        (getCachedView(R.id.right_peilv3) as? GradientColorTextView)?.visibility = View.GONE
                        (getCachedView(R.id.rightbeticon) as? ImageView)?.visibility = View.VISIBLE
                        ImageLoader2.playSvga(context, getCachedView(R.id.rightbeticon) as? ImageView, "bjbet.svga", 1, true)
                        if ((getCachedView(R.id.right_name) as? TextView)?.tag != null && (getCachedView(R.id.right_name) as? TextView)?.tag != 0) {
                            showWinSlot(getCachedView(R.id.right_peilv3), getCachedView(R.id.right_user), getCachedView(R.id.right_avatar) as? ImageView, getCachedView(R.id.right_name) as? TextView, getCachedView(R.id.right_gold))
                            baijiaInfo.balance = p1.balance
                            baijiaInfo.ticketBalance = p1.ticketBalance
                            updateBetGold(baijiaInfo)
                        } else {
                            fadeOutView(getCachedView(R.id.rightselect) as ImageView)


                            (getCachedView(R.id.rightselect) as? ImageView)?.postDelayed({
                                showWinSlot(
                                    getCachedView(R.id.right_peilv3),
                                    getCachedView(R.id.right_user),
                                    getCachedView(R.id.right_avatar) as? ImageView,
                                    getCachedView(R.id.right_name) as? TextView,
                                    getCachedView(R.id.right_gold)
                                )
                            }, 450)
                            baijiaInfo.balance = p1.balance
                            baijiaInfo.ticketBalance = p1.ticketBalance
                            updateBetGold(baijiaInfo)
                        }
                    }
                })
            }
        }
    }

    /**
     * Hides the odds label and shows the player's avatar with a running stake total kept in the
     * name view's tag. The tag counts only as a Long; anything else counts as 0. For example, tag
     * 200L with chip 50 shows "250" and stores 250L. Passing chip 0 shows a stored amount
     * unchanged.
     */
    fun showWinSlot(odds: View?, user: View?, avatar: ImageView?, name: TextView?, gold: View?, chip: Int = currentSelectNum) {
        odds?.visibility = View.GONE
        user?.visibility = View.VISIBLE
        avatar?.visibility = View.VISIBLE
        name?.visibility = View.VISIBLE
        gold?.visibility = View.VISIBLE
        ImageLoader2.loadAvatar(
            activity,
            avatar,
            AppState.currentUser.get().sAvatar,
            R.drawable.ic_mine_avatar
        )

         // Long plus the Int chip gives a Long, so the stored tag stays readable by the next call.
         val tag = name?.tag as? Long
        var ti = 0L
        if (tag != null){
            ti = tag
        }
        (ti + chip).apply {
            name?.text = "$this"
            name?.tag = this
        }
    }

    fun setNotBetSlot(odds: View?, user: View?, avatar: ImageView?, name: TextView?, gold: View?) {
        odds?.visibility = View.GONE
        user?.visibility = View.VISIBLE
        avatar?.visibility = View.GONE
        name?.visibility = View.VISIBLE
        gold?.visibility = View.GONE
        name?.text = "Not bet"

    }

    fun doBet(position: Int, callback: Callback<Int?, BaijiaBet>) {
        // The message shows currentSelectNum as it is when the dialog opens, but sendBet reads the
        // field when it runs. Without the saved flag a confirmation dialog comes first, and its
        // check box can set the flag for later bets.
        val msg = ResourceUtils.getString(R.string.bigwin_spend_join, "$currentSelectNum")
        if (!AppState.hideReminder.get()) {
            PTPowerDialog.builder(activity)
                .setContent(msg)
                .setCheckBox(
                    R.string.dice_hide_reminder,
                    true,
                    BJFragmentDoBetListener()
                )
                .setCancelText(R.string.cancel)
                .setSureButton(R.string.ok) { dialog: View? ->
                    sendBet(position, callback)
                }
                .showDialog()
        } else {
            sendBet(position, callback)
        }
    }

    fun sendBet(position: Int, callback: Callback<Int?, BaijiaBet>) {
        // Sends currentSelectNum and the result code. The header balances are then rewritten
        // straight from the reply.
        addObserver(MaiMaiAgent.baijiaBet(currentSelectNum, position)
            .subscribeWith(object : ResponseCallback<HttpResponse<BaijiaBet>?>() {
                override fun onSuccess(data: HttpResponse<BaijiaBet>?) {
                    super.onSuccess(data)
                    (getCachedView(R.id.gold) as? TextView)?.text = data?.data?.balance.toString()
                    (getCachedView(R.id.gold1) as? TextView)?.text = data?.data?.balance.toString()
                    (getCachedView(R.id.ticket) as? TextView)?.text =
                        " ${data?.data?.ticketBalance}"
                    // The return inside the elvis leaves onSuccess early, so the callback runs
                    // only when the reply carries data.
                    callback.onCallback(position, data?.data ?: return)
                }

                override fun onFailure(e: BaseException?) {
                    super.onFailure(e)
                    // Error code 11000 gets a dialog with a recharge button. Other errors toast
                    // only when no server message was already shown.
                    when (e?.getmErrCode()) {
                        11000 -> PTPowerDialog.builder(activity)
                            .setContent(R.string.not_enough_pay)
                            .setCancelText(R.string.cancel)
                            .setSureButton(R.string.recharge) {
                                ProfileNavigator.openRecharge(activity)
                            }
                            .showDialog()
                        else -> {
                            if (e != null && !e.showServerMsg()) {
                                ToastUtils2.show(R.string.something_is_wrong)
                            }
                        }
                    }
                }
            }))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only loadConfig starts the loading chain. The buttons and backgrounds set up next need
        // no server data.
        loadConfig()
        setupButtons()
        setupDrawBackground()
    }

    private fun setupDrawBackground() {
        // Java's Locale reports Indonesian as "in". Every other language gets the default artwork.
        if (TextUtils.equals(LanguageUtils.getCurrentLocale().language, "ar")) {
            (getCachedView(R.id.middraw) as? ImageView)?.setBackgroundResource(R.drawable.bj_draw_ar)
            (getCachedView(R.id.middraw1) as? ImageView)?.setBackgroundResource(R.drawable.bj_draw_ar)
        } else if (TextUtils.equals(LanguageUtils.getCurrentLocale().language, "in")) {
            (getCachedView(R.id.middraw) as? ImageView)?.setBackgroundResource(R.drawable.bj_draw_in)
            (getCachedView(R.id.middraw1) as? ImageView)?.setBackgroundResource(R.drawable.bj_draw_in)
        } else {
            (getCachedView(R.id.middraw) as? ImageView)?.setBackgroundResource(R.drawable.bj_draw)
            (getCachedView(R.id.middraw1) as? ImageView)?.setBackgroundResource(R.drawable.bj_draw)
        }
    }

    /**
     * The rank and record dialogs open on the activity's fragment manager. Close dismisses even
     * after state has been saved.
     */
    private fun setupButtons() {
        (getCachedView(R.id.rank) as? ImageView)?.setOnClickListener {
            RankDialog.show(activity?.supportFragmentManager)
        }

        (getCachedView(R.id.recordme) as? ImageView)?.setOnClickListener {
            RecordDialog.show(activity?.supportFragmentManager)
        }

        (getCachedView(R.id.close) as? ImageView)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun bindMessages(): Boolean {
        return true
    }

    /**
     * Maps view ids to views already found for the current view hierarchy.
     */
    protected var viewCache7: MutableMap<Int, View> = mutableMapOf()


    override fun getCachedView(id: Int): View? {
        var view = viewCache7.get(id)
        if (view != null) return view
        // A miss is not stored, so an id that is not found yet is looked up again on the next
        // call.
        view = getView()?.findViewById(id) ?: return null
        viewCache7[id] = view
        return view
    }

    override fun clearViewCache() {
        viewCache7.clear()
    }

    companion object {

        /**
         * Gives the fragment an empty argument Bundle.
         */
        @JvmStatic
        fun newInstance(): BJFragment {
            val fragment = BJFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

    }

    override fun getHeight(): Int {
        // The dialog height is fixed at 417 dp, passed through ResourceUtils.dp.
        return ResourceUtils.dp(417f)
    }
}
