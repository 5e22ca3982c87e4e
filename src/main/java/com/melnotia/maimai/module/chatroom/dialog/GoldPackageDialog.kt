/*
 * Shows a dialog of gold packages that can be bought with golds, each row listing its rewards in a
 * nested grid. Every resume and every pull-to-refresh fetches the package config, keeps the whole
 * result in AppState, and when the config type is 2 fills the list and restarts the countdown from
 * its third config entry. Tapping a row's status button buys it, either after a confirmation
 * dialog or directly when AppState says to skip confirmation. A successful purchase shows a result
 * dialog, a toast and reloads, so bought counts refresh. One CountDownTimer is shared by
 * startCountDown, stopCountDown and onDestroyView.
 */
package com.melnotia.maimai.module.chatroom.dialog

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.HorseInfoProvider as HorseRepository
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.module.launch.LaunchHelper
import com.melnotia.maimai.module.main.gifs.HorsePlayDialog
import com.melnotia.maimai.components.AppRouter as ProfileNavigator
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.room.GoldenPackage
import com.melnotia.maimai.net.model.room.Reward
import com.melnotia.maimai.net.model.room.RoomChatStatus
import com.melnotia.maimai.net.model.room.TotalRecharge
import com.melnotia.maimai.net.model.room.UserCumulateRechargeDetail
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.TextView851
import com.melnotia.maimai.utils.DateUtils
import com.melnotia.maimai.utils.ToastUtils2
import com.scwang.smartrefresh.layout.SmartRefreshLayout


class GoldPackageDialog : BaseDialog() {
    /**
     * Kept so stopCountDown can cancel the running timer; it is null whenever no timer is running.
     */
    var countDownTimer: CountDownTimer? = null
    var adapter: Adapter? = null
    var data: TotalRecharge? = null
    /**
     * Pull-to-refresh container; loadData ends its refresh animation when the request finishes,
     * whether it succeeded or failed.
     */
    var totalSmartRefreshLayout: SmartRefreshLayout? = null
    private var titleNameTv: TextView? = null

    override fun getLayoutId() = R.layout.dialog_golden_package

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        setupRecyclerView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the timer with the view, so ticks stop writing the time text once the view is
        // gone.
        stopCountDown()
    }

    /**
     * Milliseconds in a day, 86,400,000, used to work out the day prefix of the countdown text.
     */
    val oneDay = 24L * 60L * 60L * 1000L
    /**
     * Counts down the package's remaining time once per second. Example: 90,061 seconds becomes
     * 90,061,000 ms; 90,061,000 / 86,400,000 = 1, so the text is prefixed with "1" and the
     * singular day string. Below one day there is no prefix.
     */
    private fun startCountDown(durationInSecond: Long) {
        // Loads happen on every resume, refresh and purchase, so any earlier timer is cancelled
        // first to keep two timers from writing the same text.
        stopCountDown()
        countDownTimer = object : CountDownTimer(durationInSecond * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                var leaveTime: String = DateUtils.format(millisUntilFinished, "HH:mm:ss", DateUtils.LOCALE)
                val d = millisUntilFinished / oneDay
                if (d == 1L) {
                    leaveTime = "1 ${ResourceUtils.getString(R.string.day)} $leaveTime"
                } else if (d > 1) {
                    leaveTime = "$d ${ResourceUtils.getString(R.string.days)} $leaveTime"
                }

                view?.findViewById<TextView>(R.id.time)?.text = "$leaveTime"
            }

            // Nothing runs at the end, so the text keeps the last tick's value.
            override fun onFinish() {}
        }
        countDownTimer?.start()
    }

    private fun stopCountDown() {
        countDownTimer?.let {
            it.cancel()
            countDownTimer = null
        }
    }

    private fun setupRecyclerView() {
        this.adapter = Adapter()
        this.adapter?.bindToRecyclerViewWithLinearLayoutManager(
            requireView().findViewById<RecyclerView>(R.id.recycler_view)
        )
        // Only the status button is registered for child clicks, so only taps on it reach the
        // listener below.
        adapter?.addChildClickViewIds(R.id.status)
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as UserCumulateRechargeDetail
            // Items whose canBuy is false ignore taps.
            if (item.canBuy) {
                if (!AppState.skipBuyConfirm.get()) {
                    var amountStr = item.buyAmount.toString()
                    val msg = ResourceUtils.getString(R.string.spend_golds_buy_package, amountStr)
                    val msgSpan = SpannableString(msg)
                    // Index where the amount starts in the formatted message; the span below puts
                    // the gold icon over the one character just before it.
                    val start = msg.indexOf(amountStr)
                    val d = ResourceUtils.getDrawable(R.drawable.ic_gold)
                    d.setBounds(0, 0, ResourceUtils.dp(16f), ResourceUtils.dp(16f))
                    // gold icon goes right before the amount
                    val span = ImageSpan(d, ImageSpan.ALIGN_BASELINE)
                    msgSpan.setSpan(span, start - 1, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    val dialog = OKDialog.create(1, msgSpan)
                    dialog.showAllowingStateLoss(childFragmentManager, "OKDialog")
                    // The purchase only runs from this callback, after the user confirms in the
                    // dialog.
                    dialog.setOnCallback { _, _ ->
                        buy(item)
                    }
                } else {
                    buy(item)
                }
            }
        }
    }

    /**
     * Sends the item's configId to the golden purchase request. On success it reloads, so bought
     * counts, limits and canBuy come from the server again.
     */
    private fun buy(item: UserCumulateRechargeDetail) {
        MaiMaiAgent.goldenPurchase(item.configId).subscribeWith(object :
            ResponseCallback<HttpResponse<RoomChatStatus?>>() {
            override fun onSuccess(response: HttpResponse<RoomChatStatus?>) {
                callResultDialog()
                ToastUtils2.show(R.string.succeed)
                loadData()
            }

            override fun onFailure(e: BaseException) {
                // Error code 11000 opens the insufficient-golds prompt, whose recharge button goes
                // to the recharge screen.
                if (e.getmErrCode() == 11000) {//bzness error code
                    PTPowerDialog.get(mActivity).setContent(R.string.insufficient_golds_recharge_now)
                        .setCancelText(R.string.cancel).setSureButton(R.string.recharge) { v ->
                            ProfileNavigator.goRecharge(mActivity)
                        }.showDialog()
                } else {
                    // Any other error is toasted only when showServerMsg() returns false.
                    if (!e.showServerMsg()) {
                        ToastUtils2.show(e.message)
                    }
                }
            }

            fun callResultDialog() {
                val dialog = GoldPackageResultDialog.create(item)
                dialog.showAllowingStateLoss(childFragmentManager, "GoldPackageResultDialog")
            }
        } )
    }

    override fun bindMessages(): Boolean {
        return false
    }

    /**
     * Reloads every time the dialog comes back to the foreground, for example after returning from
     * the recharge screen.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    /**
     * Fetches the golden package config and hands the subscription to addObserver. Failures are
     * ignored, so the list keeps its last contents.
     */
    private fun loadData() {
        addObserver(
            MaiMaiAgent.getGoldenPackage().subscribeWith(object :
                ResponseCallback<HttpResponse<GoldenPackage>?>() {
                override fun onSuccess(response: HttpResponse<GoldenPackage>?) {
                    // If the dialog is detached by the time the response arrives, the response is
                    // dropped.
                    if (activity == null) return
                    AppState.goldenPackage = response?.data
                    // Only config type 2 updates the UI, and it reads configs[2], the third entry.
                    if (response?.data != null && response.data.configType == 2) {  //data的configType =2
                        setDataForUI(response.data!!.configs[2])
                    }
                }

                override fun onFailure(e: BaseException) {}
                override fun onFinish() {
                    super.onFinish()
                    if (null != totalSmartRefreshLayout && activity != null) {
                        totalSmartRefreshLayout?.finishRefresh()
                    }
                }
            })
        )
    }

    /**
     * Replaces the whole list with the new data. The countdown restarts only when leaveSecond is
     * positive, and the title changes only for a non-empty name, so otherwise it keeps its current
     * text.
     */
    private fun setDataForUI(data: TotalRecharge?) {
        this.data = data
        adapter?.setNewInstance(data?.list)
        if (data?.leaveSecond!! > 0) {
            startCountDown(data.leaveSecond)
        }

        if (!TextUtils.isEmpty(data.name)) {
            titleNameTv?.text = data.name
        }
    }

    private fun setupView() {
        // Pulling to refresh calls loadData, whose onFinish stops this layout's refresh animation.
        totalSmartRefreshLayout = rootView.findViewById(R.id.total_SmartRefreshLayout)
        titleNameTv = rootView.findViewById(com.melnotia.kito.R.id.header_name) as TextView?

        requireView().findViewById<TextView>(R.id.goto_recharge).append(">")
        // Assigning flags replaces every paint flag, anti-aliasing included, so the next line
        // turns anti-aliasing back on.
        requireView().findViewById<TextView>(R.id.goto_recharge).paint.flags =
            Paint.UNDERLINE_TEXT_FLAG //文字加下划线
        requireView().findViewById<TextView>(R.id.goto_recharge).paint.isAntiAlias = true //抗锯齿
        requireView().findViewById<TextView>(R.id.goto_recharge).setOnClickListener {
            if (activity == null) return@setOnClickListener
            LaunchHelper.openRecharge(activity, null)
        }
        totalSmartRefreshLayout?.setOnRefreshListener{ refreshLayout ->
            loadData()
        }
        requireView().findViewById<TextView851>(R.id.header_name).typeface =
            TextView851.getTypeface(context)
    }

    inner class Adapter : PTBaseAdapter<UserCumulateRechargeDetail, BaseViewHolder>(R.layout.gold_package_item) {
        /**
         * Rows are recycled, so the status style is reset to the default each bind before any
         * limit styling is applied. Otherwise a row would keep the look of the row it last showed.
         */
        override fun convert(helper: BaseViewHolder?, item: UserCumulateRechargeDetail?) {
            val amountOldView = helper?.getViewOrNull<TextView>(R.id.getAmountOld)
            amountOldView?.text = "${item?.amount}"
            // The ANTI_ALIAS_FLAG is ORed in because assigning flags would otherwise clear it.
            amountOldView?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            helper?.setText(R.id.getAmount, "${item?.buyAmount}")
            val statusView = helper?.getViewOrNull<TextView>(R.id.status)
            statusView?.textSize = 12f
            statusView?.setTypeface(TextView851.getTypeface(mContext))
            statusView?.setBackgroundResource(R.drawable.kedj) //可以购买
            statusView?.setTextColor(Color.parseColor("#ffffff"))
            var buyString = ResourceUtils.getString(R.string.room_frenzy_buy)

            // A positive limitQuantity marks a limited package. With a limit of 3, having bought 3
            // gives the bukedj1 background and "(3/3)"; having bought 1 gives kedj1 and "(1/3)". A
            // limit of 0 shows no counter.
            if (item?.limitQuantity!! > 0) {
                if (item.limitQuantity == item.boughtQuantity) {
                    statusView?.setBackgroundResource(R.drawable.bukedj1) //不能购买
                    statusView?.setTextColor(Color.parseColor("#FFFFF9EF"))
                } else {
                    statusView?.setBackgroundResource(R.drawable.kedj1) //可以购买
                    statusView?.setTextColor(Color.parseColor("#ffffff"))
                }
                buyString = "$buyString(${item.boughtQuantity}/${item.limitQuantity})"
            }
            helper?.setText(R.id.status, buyString)
            val viewOrNull = helper?.getViewOrNull<RecyclerView>(R.id.item_recycler_view)
            setSubRecyclerView(viewOrNull, item)
        }
    }

    /**
     * Builds a fresh three-column grid adapter for each bound row and fills it with that row's
     * rewardList.
     */
    private fun setSubRecyclerView(
        view: RecyclerView?,
        item: UserCumulateRechargeDetail?
    ) {
        val adapter1 = Adapter1()
        view?.layoutManager = GridLayoutManager(view?.context, 3)
        adapter1.bindToRecyclerView(view)
        adapter1.addData(item?.rewardList!!)
    }

    inner class Adapter1 : PTBaseAdapter<Reward, BaseViewHolder>(R.layout.gold_package_item1) {
        /**
         * Fills one reward cell with its image, amount, name, a type badge and an optional
         * quantity label. Tapping the image opens that reward's preview.
         */
        override fun convert(helper: BaseViewHolder?, item: Reward?) {
            val reclyGiftView = helper?.getViewOrNull<ImageView>(R.id.recharge_gift)
            ImageLoader2.loadcal16(activity, reclyGiftView, item?.img)
            reclyGiftView?.setOnClickListener {
                onRewardClick(item)
            }
            helper?.setText(com.melnotia.kito.R.id.recharge_gold, "${item?.amount}")
            helper?.setText(com.melnotia.kito.R.id.name, "${item?.rewardName}")

            if (item != null) {
                val type_icon = helper?.getViewOrNull<ImageView>(R.id.type_icon)

                // Reward types 1, 2, 4 and 10 each show a specific badge and every other type
                // hides it. The badge is set on each bind, so a recycled cell never keeps a stale
                // icon.
                when (item.rewardType) {

                    1 -> {
                        type_icon?.visibility = View.VISIBLE
                        type_icon?.setImageResource(R.drawable.ic_item_type_gift)
                    }
                    2 -> {
                        type_icon?.visibility = View.VISIBLE
                        type_icon?.setImageResource(R.drawable.ic_item_type_headware)
                    }
                    4 -> {
                        type_icon?.visibility = View.VISIBLE
                        type_icon?.setImageResource(R.drawable.ic_item_type_horse)
                    }

                    10 -> {
                        type_icon?.visibility = View.VISIBLE
                        type_icon?.setImageResource(R.drawable.ic_item_type_bubble)
                    }

                    else -> {
                        type_icon?.visibility = View.GONE

                    }
                }
            }

            val dayView = helper?.getViewOrNull<TextView>(com.melnotia.kito.R.id.day)
            // The elvis operator binds tighter than the comparison, so a null num counts as 0 and
            // the label is hidden. A num of 7 with unit "days" shows "7 days"; a num of 3 with no
            // unit shows "x 3".
            if (item?.num ?: 0 > 0) {
                dayView?.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(item?.unit)) {
                    dayView?.text = "${item?.num} ${item?.unit}"
                } else {
                    dayView?.text = "x ${item?.num}"
                }
            } else {
                dayView?.visibility = View.GONE
            }

        }

        private fun onRewardClick(item: Reward?) {
            // riding rewards open the horse preview, everything else the detail dialog
            if (item != null && item.rewardType == 4) {
                val horse = HorseRepository.findHorse(item.rewardId)
                HorsePlayDialog.show(childFragmentManager, horse)
            } else {

                // A null item also lands here and is passed to the detail dialog as is.
                TotalRechargeDetailDialog.create(item)
                    .showAllowingStateLoss(childFragmentManager, "")
            }
        }

    }

    override fun canceledOnTouchOutside(): Boolean {
        // Tapping outside the dialog closes it.
        return true
    }

    companion object {
        /**
         * Takes no arguments; the content is loaded in onResume.
         */
        fun create() = GoldPackageDialog()
    }
}
