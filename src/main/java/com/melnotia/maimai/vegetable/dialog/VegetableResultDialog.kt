/*
 * Shows the outcome of one vegetable round in a bottom-anchored dialog: the drawn item's image,
 * the round number, a win, miss or not-joined message, up to three ranked players, and a countdown
 * that closes the dialog. The companion show() puts the result and the countdown length into the
 * arguments, and onCreate reads them back. onActivityCreated then binds the views and fills them.
 * showResult ends by posting a runnable on the root view, which reposts itself every second,
 * sharing the showTime field, until that field reaches zero.
 */
package com.melnotia.maimai.vegetable.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.utils.AmountFormatter
import com.melnotia.maimai.vegetable.VegetableManager
import com.melnotia.maimai.vegetable.R
import com.melnotia.maimai.vegetable.bean.VegetableResult
import com.melnotia.maimai.vegetable.bean.VegetableResultRank

class VegetableResultDialog : BaseDialog() {
    private var topVegetableIv: ImageView? = null
    private var smallVegetableIv: ImageView? = null
    private var roundTipTv: TextView? = null
    private var timeTv: TextView? = null
    private var msgTv: TextView? = null

    private var recyclerView: RecyclerView? = null

    private var vegetableResult: VegetableResult? = null

    /**
     * Seconds left before the dialog closes itself. It stays 0 when no time argument is present,
     * so the first countdown run dismisses at once.
     */
    private var showTime: Int = 0
    override fun getLayoutId(): Int {
        return R.layout.vegetable_dialog_result
    }

    /**
     * Anchors the window to the bottom edge and gives it the bottom-show animation style.
     */
    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        params?.gravity = Gravity.BOTTOM
        params?.windowAnimations = R.style.DialogBottomShow
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val arguments = arguments
        // The result is optional because show() only stores a non-null one. Without it, showResult
        // fills nothing and only runs the countdown.
        if (null != arguments && arguments.containsKey(dataKey)) {
            vegetableResult = arguments.getSerializable(dataKey) as VegetableResult?
        }

        if (null != arguments && arguments.containsKey(timeKey)) {
            showTime = arguments.getInt(timeKey)
        }
    }

    /**
     * Views are bound here, after the layout exists. showResult must run after bindViews;
     * otherwise every view field is still null and each ?. call does nothing.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.setCancelable(true)
        bindViews()
        showResult()
    }

    private fun bindViews() {
        topVegetableIv = findViewById(R.id.iv_result_vegetable) as ImageView?
        smallVegetableIv = findViewById(R.id.iv_result_smallvegetable) as ImageView?
        roundTipTv = findViewById(R.id.tv_result_round_tip) as TextView?
        timeTv = findViewById(R.id.tv_result_time) as TextView?
        msgTv = findViewById(R.id.tv_result_msg) as TextView?
        recyclerView = findViewById(R.id.rcv_dice_result_rank) as RecyclerView?
    }

    private fun showResult() {
        val vegetableResult = vegetableResult
        if (null != vegetableResult) {
            val config =
                VegetableManager.instance.findVegetableById(vegetableResult.foodId)
            // Both image views load the same config image. When no config matches foodId, a null
            // image is passed to the loader.
            ImageLoader2.load(context, topVegetableIv, config?.img)
            ImageLoader2.load(context, smallVegetableIv, config?.img)


            // The round is turned into text, and Kotlin yields "null" for a missing vegetableInfo.
            // That text is put into the format string, and then the same text is highlighted
            // inside the result.
            VegetableManager.instance.vegetableInfo?.round
                .toString().also {
                    ResourceUtils.getString(
                        R.string.result_of_x_round, it
                    ).apply {
                        roundTipTv?.text =
                            AmountFormatter.highlight(this, it, Color.parseColor("#6FF8FF"))
                    }
                }


            // Not joined gives the not-bet message. Joined with amount 0 or less gives the miss
            // message. For example, amount 0 means a miss and amount 5 means congratulations.
            if (vegetableResult.join) {
                if (vegetableResult.amount <= 0) {
                    msgTv?.text = ResourceUtils.getString(R.string.dice_sorry_miss)
                } else {
                    msgTv?.text = ResourceUtils.getString(R.string.congratulations)
                }
            } else {
                msgTv?.text = ResourceUtils.getString(R.string.dice_not_bet_round)
            }


            val rankList = vegetableResult.rankList
            if (null != rankList) {
                // Keeps at most the first three entries. For example, a list of 5 shows indices 0
                // to 2, and a list of 2 is used whole.
                val list =
                    (if (rankList.size > 3) rankList.subList(0, 3) else rankList)
                // An empty list is skipped because GridLayoutManager rejects a span count below 1.
                if (list.size > 0) {
                    // The span count equals the entry count, so all entries share one row. Two
                    // entries give two columns.
                    val lm = GridLayoutManager(context, list.size)
                    recyclerView?.layoutManager = lm
                    val adapter = object : PTBaseAdapter<VegetableResultRank, BaseViewHolder>(
                        R.layout.vegetable_item_dialog_result_rank
                    ) {

                        override fun convert(
                            helper: BaseViewHolder?, item: VegetableResultRank?
                        ) {
                            super.convert(helper, item)
                            val ivAvatar = helper?.getViewOrNull<ImageView>(
                                R.id.iv_result_rank_avatar
                            )
                            val tvName = helper?.getViewOrNull<TextView>(
                                R.id.iv_result_rank_name
                            )
                            val coinTv = helper?.getViewOrNull<IconTextLayout>(
                                R.id.layout_result_rank_coin
                            )
                            val rankTv = helper?.getViewOrNull<TextView>(
                                R.id.iv_result_rank_flag
                            )

                            ImageLoader2.loadWithPlaceholder(
                                mContext, ivAvatar, item?.headPortrait, R.drawable.ic_gold
                            )
                            tvName?.text = item?.nickname
                            coinTv?.setText("${item?.amount}")
                            // Ranks are 1-based from the adapter position, so position 0 shows
                            // "1". A null helper also falls back to "1".
                            rankTv?.text = ((helper?.adapterPosition ?: 0) + 1).toString()
                        }
                    }
                    adapter.bindToRecyclerView(recyclerView)
                    adapter.setNewInstance(list as MutableList<VegetableResultRank>?)
                }
            }
        }

        // The countdown needs the fragment's view to post on. Without a view, the dialog closes
        // right away.
        val view: View? = view
        if (view == null) {
            dismissAllowingStateLoss()
        } else {
            view.post(countDownRunnable)
        }
    }


    private val countDownRunnable: CountDownRunnable =
        CountDownRunnable()

    // Shows the remaining seconds once a second and dismisses the dialog when time runs out.
    private inner class CountDownRunnable : Runnable {
        // With showTime 3, the runs show "(3s)", "(2s)" and "(1s)" one second apart, and the
        // fourth run dismisses. When view is null at repost time, postDelayed is skipped and the
        // countdown stops without dismissing.
        override fun run() {
            if (showTime <= 0) {
                dismissAllowingStateLoss()
            } else {
                "(${showTime}s)".also { timeTv?.text = it }
                showTime--
                view?.postDelayed(this, 1000)
            }
        }
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getWidth(): Int {
        // -1 is the value of ViewGroup.LayoutParams.MATCH_PARENT, so the dialog spans the full
        // width.
        return -1
    }

    override fun isTransparent(): Boolean {
        return true
    }

    companion object {
        const val TAG = "VegetableResultDialog"
        private const val timeKey: String = "KEY_TIME"
        private const val dataKey: String = "KEY_DATA"

        fun show(
            fragmentManager: FragmentManager?,
            diceResult: VegetableResult?,
            showTime: Int,
            onDismissListener: DialogInterface.OnDismissListener
        ) {
            // Only a visible dialog under the same tag blocks a new one. One that is added but not
            // visible does not, and a new instance is shown over it.
            val dialog = fragmentManager?.findFragmentByTag(TAG)
            if (dialog is VegetableResultDialog) {
                if (dialog.isVisible) {
                    return
                }
            }
            val vegetableResultDialog = VegetableResultDialog()
            // The dismiss listener is set on the instance before it is shown.
            vegetableResultDialog.setOnDismissListener(onDismissListener)
            val bundle = Bundle()
            bundle.putInt(timeKey, showTime)
            // A null result is left out of the bundle, which matches the key check in onCreate.
            if (null != diceResult) {
                bundle.putSerializable(dataKey, diceResult)
            }
            vegetableResultDialog.arguments = bundle
            vegetableResultDialog.showAllowingStateLoss(fragmentManager, TAG)
        }
    }


}
