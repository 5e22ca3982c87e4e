/*
 * Shows a lottery dialog with two tabs, gold (0) and kito (1), whose balances, luck and prices
 * come from two separate info requests. loadData fires both of these plus the won-prizes request,
 * and each info answer calls show, which paints only once the view exists and the current tab's
 * info has arrived. Tapping draw 1 or 10 checks kito funds locally, runs the draw, opens a result
 * dialog and reloads everything. A failure with code 11000 offers recharge instead. Every request
 * is passed to addObserver.
 */
package com.melnotia.maimai.lottery.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.components.AppRouter
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.lottery.R
import com.melnotia.maimai.lottery.api.LotteryRequests
import com.melnotia.maimai.lottery.bean.GiftsItem
import com.melnotia.maimai.lottery.bean.LotteryInfo
import com.melnotia.maimai.lottery.bean.LotteryResultInfo
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.ui.glide.ImageLoader2

/**
 * The room's lottery sheet: the gold and kito draws (1 or 10 at a time), the luck bar, the prize
 * pool and the prizes the user has won.
 */
class LotteryDialogFragment : BaseDialog() {
    var goldInfo: LotteryInfo? = null
    var kitoInfo: LotteryInfo? = null
    /**
     * 1 means kito and any other value means gold. It is set from the arguments in onViewCreated
     * and by the tab buttons.
     */
    var tab = 0
    private val mine = MineAdapter()

    override fun getLayoutId(): Int = R.layout.dialog_room_frenzy_egg

    /**
     * -1 equals ViewGroup.LayoutParams.MATCH_PARENT.
     */
    override fun getWidth(): Int = -1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument falls back to the gold tab.
        tab = arguments?.getInt(KEY_TAB) ?: 0
        mine.bindToRecyclerViewWithLinearLayoutManager(view.findViewById<RecyclerView>(R.id.my_list))
        view.findViewById<View>(R.id.tab_gold).setOnClickListener { selectTab(0) }
        view.findViewById<View>(R.id.tab_kito).setOnClickListener { selectTab(1) }
        view.findViewById<View>(R.id.play1).setOnClickListener { startLottery(1) }
        view.findViewById<View>(R.id.play10).setOnClickListener { startLottery(10) }
        view.findViewById<View>(R.id.pool).setOnClickListener {
            // The pool opens only once the current tab's info has loaded; before that, the tap
            // does nothing.
            current()?.let { GiftDialogFragment.newInstance(it).showAllowingStateLoss(childFragmentManager, "GiftDialogFragment") }
        }
        loadData()
    }

    private fun current() = if (tab == 1) kitoInfo else goldInfo

    private fun selectTab(tab: Int) {
        this.tab = tab
        // Only repaints, from info that is already held; switching tabs makes no request.
        show()
    }

    /**
     * The three requests are independent and may answer in any order. This is called again after
     * every successful draw and by LotteryManager.refresh.
     */
    fun loadData() {
        addObserver(LotteryRequests.fetchGoldInfo().subscribeWith(object : ResponseCallback<HttpResponse<LotteryInfo>>() {
            override fun onSuccess(resp: HttpResponse<LotteryInfo>?) {
                goldInfo = resp?.data
                show()
            }
        }))
        addObserver(LotteryRequests.fetchKitoInfo().subscribeWith(object : ResponseCallback<HttpResponse<LotteryInfo>>() {
            override fun onSuccess(resp: HttpResponse<LotteryInfo>?) {
                kitoInfo = resp?.data
                show()
            }
        }))
        addObserver(LotteryRequests.fetchMyGifts().subscribeWith(object : ResponseCallback<HttpResponse<List<GiftsItem>>>() {
            override fun onSuccess(resp: HttpResponse<List<GiftsItem>>?) {
                mine.setNewInstance(resp?.data?.toMutableList())
            }
        }))
    }

    private fun show() {
        // An answer can arrive after the view is gone or before the current tab's info exists; in
        // either case nothing is painted.
        val root = view ?: return
        val info = current() ?: return
        val kito = tab == 1
        root.findViewById<TextView>(R.id.balance).text = "${if (kito) info.kitoAmount else info.gold}"
        root.findViewById<TextView>(R.id.luck).text = "${info.luck}/${info.maxLuck}"
        // The kito tab shows the kito amount and kitoNum per draw; the gold tab shows gold and
        // price. The ten-draw cost is ten times one draw, so a price of 20 shows 20 and 200.
        val price = if (kito) info.kitoNum else info.price
        root.findViewById<TextView>(R.id.cost_1).text = "$price"
        root.findViewById<TextView>(R.id.cost_10).text = "${price * 10}"
        root.findViewById<View>(R.id.tab_gold).isSelected = !kito
        root.findViewById<View>(R.id.tab_kito).isSelected = kito
    }

    /** Draws count times on the current tab; kito that doesn't cover it offers the ways to get more. */
    fun startLottery(count: Int) {
        // kito and count are captured now, so the result dialog reports the tab that was drawn on
        // even if the user switches tabs before the answer.
        val kito = tab == 1
        val info = current() ?: return
        // Only kito is checked locally. With kitoAmount 50 and kitoNum 10, a ten-draw needs 100,
        // so the top-up sheet opens and no request is sent. Gold is left to the server.
        if (kito && info.kitoAmount < info.kitoNum * count) {
            NoEnoughKitoFragment.create().showAllowingStateLoss(childFragmentManager, "NoEnoughKitoFragment")
            return
        }
        val run = if (kito) LotteryRequests.runKitoLottery(count) else LotteryRequests.runGoldLottery(count)
        addObserver(run.subscribeWith(object : ResponseCallback<HttpResponse<LotteryResultInfo>>() {
            override fun onSuccess(resp: HttpResponse<LotteryResultInfo>?) {
                // An answer without data shows no dialog and reloads nothing.
                val result = resp?.data ?: return
                ResultDialogFragment.create(result, goldInfo, kitoInfo, kito, count == 1)
                    .showAllowingStateLoss(childFragmentManager, "ResultDialogFragment")
                // Reloads so that balances, luck and the won list reflect the draw.
                loadData()
            }

            override fun onFailure(e: BaseException?) {
                // This dialog treats error code 11000 as not enough to pay and offers the recharge
                // page.
                if (e?.getmErrCode() == 11000) {
                    PTPowerDialog.create(activity)
                            .setMessage(R.string.not_enough_pay)
                            .setCancelText(R.string.cancel)
                            .setConfirmButton(R.string.recharge) { AppRouter.openRecharge(activity) }
                            .show()
                    return
                }
                // Any other failure shows the server's message.
                e?.showServerMsg()
            }
        }))
    }

    inner class MineAdapter : PTBaseAdapter<GiftsItem, BaseViewHolder>(R.layout.dialog_room_frenzy_egg_gift_item) {
        /**
         * Each won prize is shown as "name xN" with its money value and image; lottery_ic_gift is
         * passed as the default drawable.
         */
        override fun convert(holder: BaseViewHolder, item: GiftsItem) {
            holder.setText(R.id.gift_name, "${item.rewardName} x${item.num}")
            holder.setText(R.id.gift_pay, "${item.money}")
            ImageLoader2.load(context, holder.getViewOrNull(R.id.gift_image), item.img, R.drawable.lottery_ic_gift)
        }
    }

    companion object {
        private const val KEY_TAB = "tab"

        @JvmStatic
        fun create(tab: Int) = LotteryDialogFragment().apply { arguments = Bundle().apply { putInt(KEY_TAB, tab) } }
    }
}
