/*
 * Shows tiers of cumulative recharge rewards in a dialog: each tier has a progress count, a claim
 * or recharge button and a grid of rewards, and a countdown shows the time left. onViewCreated
 * builds the views and the outer list. onResume and pull-to-refresh both call loadData, whose
 * result goes through setDataForUI into the adapter and the countdown. Each bound tier row builds
 * a fresh Adapter1 for its nested reward grid. A guide overlay appears only while the first-open
 * flag in AppState is true.
 */
package com.melnotia.maimai.module.chatroom.dialog

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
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
import com.melnotia.maimai.module.launch.LaunchHelper
import com.melnotia.maimai.module.main.gifs.HorsePlayDialog
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.room.GoldenPackage
import com.melnotia.maimai.net.model.room.Reward
import com.melnotia.maimai.net.model.room.TotalRecharge
import com.melnotia.maimai.net.model.room.UserCumulateRechargeDetail
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.TextView851
import com.melnotia.maimai.utils.DateUtils
import com.melnotia.maimai.utils.ToastUtils2
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout

class TotalRechargeDialog : BaseDialog() {
    /**
     * Milliseconds in one day, used to split whole days off the remaining countdown time.
     */
    val oneDay = 86400000L
    var countDownTimer: CountDownTimer? = null
    var adapter: Adapter? = null
    var totalSmartRefreshLayout: SmartRefreshLayout? = null
    /**
     * These getters run findViewById on every access. The view?-based ones return null once the
     * view is gone, while the requireView-based ones throw if read without a view.
     */
    private val time get() = view?.findViewById<TextView>(R.id.time)
    private val recharge_gift_tips get() = view?.findViewById<ImageView>(R.id.recharge_gift_tips)
    private val recycler_view get() = view?.findViewById<RecyclerView>(R.id.recycler_view)
    private val goto_recharge get() = requireView().findViewById<TextView>(R.id.goto_recharge)
    private val header_name get() = requireView().findViewById<TextView>(R.id.header_name)
    private val guide_total get() = requireView().findViewById<View>(R.id.guide_total)
    private val guide_know get() = requireView().findViewById<View>(R.id.guide_know)

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_total_rechange
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        setupRecyclerView()
    }

    override fun bindMessages(): Boolean {
        return false
    }

    /**
     * Cancels the ticking timer together with the view, so it does not keep running after the
     * dialog's view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        stopCountDown()
    }

    /**
     * Reloads on every resume, so a claim or a recharge made on another screen shows up when the
     * user returns.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    /**
     * Cancels any earlier timer first, so repeated loads never leave two timers writing to the
     * same text. The duration is given in seconds and converted to milliseconds, and the timer
     * ticks once per second.
     */
    private fun startCountDown(durationInSecond: Long) {
        stopCountDown()
        countDownTimer = object : CountDownTimer(durationInSecond * 1000, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                var remain = DateUtils.format(millisUntilFinished, "HH:mm:ss", DateUtils.timeZone)
                // The HH pattern wraps at 24 hours, so whole days are prefixed separately. For
                // example, 90,061,000 ms / 86,400,000 = 1, which gives the singular day string; 2
                // or more uses the plural; 0 shows the time only.
                val day = millisUntilFinished / oneDay
                if (day == 1L) {
                    remain = "${1} ${ResourceUtils.getString(R.string.day)} $remain"
                } else if (day > 1) {
                    remain = "${day} ${ResourceUtils.getString(R.string.days)} $remain"
                }
                time?.text = remain
            }

            // Nothing happens at the end, so the last ticked text stays on screen.
            override fun onFinish() = Unit
        }.apply {
            start()
        }
    }

    private fun stopCountDown() {
        countDownTimer?.let {
            it.cancel()
            countDownTimer = null
        }
    }

    /**
     * Binds one reward tier: the progress as already/required, the status button's text and style,
     * and the nested reward grid.
     */
    inner class Adapter : PTBaseAdapter<UserCumulateRechargeDetail, BaseViewHolder>(R.layout.totol_recharge_item) {
        override fun convert(helper: BaseViewHolder?, item: UserCumulateRechargeDetail?) {
            helper?.setText(R.id.getAmount, "${item?.alreadyAmount}/${item?.amount}")
            // The status button starts styled as "recharge". hasDraw (already claimed) is checked
            // before canDraw, so a claimed tier never shows as claimable. The !! operators throw
            // if the item is null.
            var status = ResourceUtils.getString(R.string.recharge)
            (helper?.getViewOrNull(R.id.status) as TextView?)?.apply {
                textSize = 10F
                typeface = TextView851.getTypeface(this@Adapter.mContext)
                setBackgroundResource(R.drawable.kedj)
                setTextColor(Color.parseColor("#ffbd4500"))
            }
            if (item?.hasDraw!!) {
                status = ResourceUtils.getString(R.string.tasks_got)
                (helper?.getViewOrNull(R.id.status) as TextView?)?.apply {
                    textSize = 15F
                    setBackgroundResource(R.drawable.bukedj)
                    setTextColor(Color.parseColor("#ffffffff"))
                }
            } else if (item?.canDraw!!) {
                status = ResourceUtils.getString(R.string.tasks_get)
                (helper?.getViewOrNull(R.id.status) as TextView?)?.apply {
                    textSize = 15F
                }
            }
            helper?.setText(R.id.getAmount, "${item?.alreadyAmount}/${item?.amount}")
            helper?.setText(R.id.status, status)
            // Only the row at position 0 also loads its first reward image into the header tips
            // image, and only when that row has rewards.
            if (helper?.layoutPosition == 0 && recharge_gift_tips != null && item.rewardList.isNotEmpty()) {
                ImageLoader2.load(activity, recharge_gift_tips, item.rewardList.get(0).img)
            }
            // The nested grid gets a new adapter and layout manager each time the row is bound.
            setSubRecyclerView((helper?.getViewOrNull(R.id.item_recycler_view)) as RecyclerView?, item)
        }
    }

    /**
     * Binds one reward cell. Tapping the icon opens a horse preview for rewardType 4, looked up by
     * rewardId, and a detail dialog for any other type.
     */
    inner class Adapter1 : PTBaseAdapter<Reward, BaseViewHolder>(R.layout.totol_recharge_item1) {
        override fun convert(helper: BaseViewHolder?, item: Reward?) {
            val giftIcon = helper?.getViewOrNull(R.id.recharge_gift) as ImageView?
            ImageLoader2.load(activity, giftIcon, item?.img)
            giftIcon?.setOnClickListener {
                if (item?.rewardType == 4) {
                    val horseInfo = HorseRepository.getHorseInfo(item.rewardId)
                    HorsePlayDialog.show(childFragmentManager, horseInfo)
                } else {
                    TotalRechargeDetailDialog.create(item)
                            .showAllowingStateLoss(childFragmentManager, "")
                }
            }

            // These ids come from the com.melnotia.kito R class, not from this module's R.
            helper?.setText(com.melnotia.kito.R.id.recharge_gold, item?.amount.toString())
            helper?.setText(com.melnotia.kito.R.id.name, item?.rewardName.toString())
            item?.let {
                val typeIcon = helper?.getViewOrNull(R.id.type_icon) as ImageView?
                when (it.rewardType) {
                    1 -> {
                        typeIcon?.visibility = View.VISIBLE
                        typeIcon?.setImageResource(R.drawable.ic_item_type_gift)
                    }
                    2 -> {
                        typeIcon?.visibility = View.VISIBLE
                        typeIcon?.setImageResource(R.drawable.ic_item_type_headware)
                    }
                    4 -> {
                        typeIcon?.visibility = View.VISIBLE
                        typeIcon?.setImageResource(R.drawable.ic_item_type_horse)
                    }
                    10 -> {
                        typeIcon?.visibility = View.VISIBLE
                        typeIcon?.setImageResource(R.drawable.ic_item_type_bubble)
                    }
                    else -> {
                        typeIcon?.visibility = View.GONE
                    }
                }
            }
            val day = helper?.getViewOrNull(com.melnotia.kito.R.id.day) as TextView?
            if ((item?.num ?: 0) > 0) {
                day?.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(item?.unit)) {
                    day?.text = "${item?.num} ${item?.unit}"
                } else {
                    day?.text = "x ${item?.num}"
                }
            } else {
                day?.visibility = View.GONE
            }
        }
    }

    private fun setupRecyclerView() {
        adapter = Adapter()
        adapter?.bindToRecyclerViewWithLinearLayoutManager(recycler_view)
        adapter?.addChildClickViewIds(R.id.status)
        // Taps on a row's status button do nothing for claimed tiers. Claimable tiers send a draw
        // request with configId and reload the list on success. All other tiers open the recharge
        // screen.
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            val detail = adapter.getItem(position) as UserCumulateRechargeDetail
            if (detail.hasDraw) {
                return@setOnItemChildClickListener
            }
            if (detail.canDraw) {
                MaiMaiAgent.getRechargeDraw(detail.configId).subscribeWith(object : ResponseCallback<HttpResponse<String>>() {
                    override fun onSuccess(response: HttpResponse<String>?) {
                        // The activity check skips the toast and reload when the dialog is no
                        // longer attached.
                        if (activity == null) {
                            return
                        }
                        ToastUtils2.show(R.string.succeed)
                        loadData()
                    }

                    override fun onFailure(e: BaseException?) {
                        ToastUtils2.show(R.string.failed)
                    }
                })
            } else {
                LaunchHelper.openRecharge(activity, null)
            }

        }
    }

    /**
     * The response is used only when configType is 1, and then only configs.get(1) is shown.
     * Failures are ignored, apart from stopping the refresh.
     */
    private fun loadData() {
        MaiMaiAgent.getGoldenPackage().subscribeWith(object : ResponseCallback<HttpResponse<GoldenPackage>>() {
            override fun onSuccess(response: HttpResponse<GoldenPackage>?) {
                if (activity == null) {
                    return
                }
                val isValid = response != null && response?.data?.configType == 1
                if (isValid)
                    setDataForUI(response?.data?.configs?.get(1))
            }

            override fun onFailure(e: BaseException?) = Unit
            // onFinish runs after success or failure alike, so the pull-to-refresh spinner always
            // stops while the dialog is attached.
            override fun onFinish() {
                super.onFinish()
                if (totalSmartRefreshLayout != null && activity != null) {
                    totalSmartRefreshLayout?.let {
                        it
                    }?.finishRefresh()
                }
            }
        })
    }

    /**
     * Replaces the whole tier list. A null recharge, list or leaveSecond throws through !!. A new
     * countdown starts only when leaveSecond is positive, and 0 starts none.
     */
    private fun setDataForUI(recharge: TotalRecharge?) {
        adapter?.let {
            it
        }?.setNewInstance(recharge?.list!!)

        val leaveSecond = recharge?.leaveSecond
        if (leaveSecond!! > 0L) {
            startCountDown(leaveSecond)
        }
    }

    private fun setupView() {
        totalSmartRefreshLayout = rootView.findViewById(R.id.total_SmartRefreshLayout)
        // Appends ">" to the label's existing text. Assigning the paint flags replaces every flag
        // with underline only, so anti-aliasing is switched back on in the next line.
        goto_recharge.append(">")
        goto_recharge.paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
        goto_recharge.paint.isAntiAlias = true
        goto_recharge.setOnClickListener {
            if (activity == null) {
                return@setOnClickListener
            }
            LaunchHelper.openRecharge(activity, null)
        }
        // Pull-to-refresh reuses loadData, whose onFinish ends the refresh.
        totalSmartRefreshLayout?.setOnRefreshListener { _: RefreshLayout -> loadData() }
        header_name.typeface = TextView851.getTypeface(context)
        // The cast throws if the stored value is not a Boolean. Tapping either the "know" button
        // or the overlay itself hides the guide and clears the flag, so the guide is shown only
        // until it is first dismissed.
        val isFirstOPen = AppState.firstOpenTotalRecharge.get() as Boolean
        if (isFirstOPen) {
            guide_total.visibility = View.VISIBLE
            guide_know.setOnClickListener {
                guide_total.visibility = View.GONE
                AppState.firstOpenTotalRecharge.set(false)
            }
            guide_total.setOnClickListener {
                guide_total.visibility = View.GONE
                AppState.firstOpenTotalRecharge.set(false)
            }
        } else {
            guide_total.visibility = View.GONE
        }
    }

    /**
     * Lays out rewards three per row. addData on a fresh adapter leaves it holding exactly this
     * tier's rewardList, and a null item or list throws through !!.
     */
    private fun setSubRecyclerView(view: RecyclerView?, item: UserCumulateRechargeDetail?) {
        val subAdapter = Adapter1()
        view?.layoutManager = GridLayoutManager(view?.context, 3)
        subAdapter.bindToRecyclerView(view)
        subAdapter.addData(item?.rewardList!!)
    }

    companion object {
        /**
         * create and newInstance are the same: each returns a new dialog with no arguments.
         */
        fun create(): TotalRechargeDialog {
            return TotalRechargeDialog()
        }

        fun newInstance(): TotalRechargeDialog = create()
    }
}
