/*
 * Shows a full-width bottom dialog that reports one dice round's outcome for the user and up to
 * three top-ranked players, then closes itself after a countdown. show() packs the result and a
 * seconds count into the fragment arguments, and onCreate reads them back into fields.
 * onActivityCreated then looks up the views and fills them in initData, which ends by posting
 * CountDownRunnable on the dialog's root view. The runnable shares showTime with the dialog and
 * lowers it by one each second until it reaches zero, then dismisses.
 */
package com.melnotia.maimai.dice.dialog

import android.content.DialogInterface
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
import com.melnotia.maimai.dice.R
import com.melnotia.maimai.dice.bean.DiceResult
import com.melnotia.maimai.dice.bean.DiceResultRank
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.IconTextLayout

class DiceResultDialog : BaseDialog() {

    private var diceResult: DiceResult? = null
    /**
     * Seconds left before auto-dismiss. If it is zero or negative, the dialog closes on the first
     * countdown tick.
     */
    private var showTime = 0
    private var timeTv: TextView? = null
    private var msgTv: TextView? = null
    private var coinLayout: IconTextLayout? = null
    private var recyclerView: RecyclerView? = null
    /**
     * A single instance serves every tick because it reposts itself.
     */
    private val countDownRunnable = CountDownRunnable()

    companion object {
        const val TAG = "DiceResultDialog"
        private const val KEY_DATA = "KEY_DATA"
        private const val KEY_TIME = "KEY_TIME"

        fun show(
            fragmentManager: FragmentManager?,
            diceResult: DiceResult?,
            showTime: Int,
            onDismissListener: DialogInterface.OnDismissListener
        ) {
            val exist = fragmentManager?.findFragmentByTag(Companion.TAG)
            // A visible dialog with the same tag blocks a second copy. A tagged one that is added
            // but not visible does not, so a new dialog is still shown.
            if (exist != null && exist is DiceResultDialog && exist.isVisible) {
                return
            }
            val dialog = DiceResultDialog()
            dialog.setOnDismissListener(onDismissListener)
            val arguments = Bundle()
            arguments.putInt(KEY_TIME, showTime)
            // When the result is null, KEY_DATA is left out. diceResult then stays null, so
            // initData shows no message or ranks but still starts the countdown.
            diceResult?.let { arguments.putSerializable(Companion.KEY_DATA, it) }
            dialog.arguments = arguments
            dialog.showAllowingStateLoss(fragmentManager, Companion.TAG)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dice_dialog_result
    }

    override fun setupLayoutParams(lp: WindowManager.LayoutParams?) {
        super.setupLayoutParams(lp)
        lp?.gravity = Gravity.BOTTOM
        lp?.windowAnimations = R.style.DialogBottomShow
    }

    override fun getHeight(): Int {
        // 195.5dp converted to pixels. Together with the MATCH_PARENT width and BOTTOM gravity,
        // this gives a full-width strip along the bottom edge.
        return ResourceUtils.dp2px(195.5f)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments?.containsKey(KEY_DATA) == true) {
            diceResult = arguments?.getSerializable(KEY_DATA) as DiceResult?
        }
        if (arguments?.containsKey(KEY_TIME) == true) {
            // Falls back to 0 when the key is absent, which makes the countdown dismiss at once.
            showTime = arguments?.getInt(KEY_TIME) ?: 0
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.setCancelable(true)
        initView()
        initData()
    }

    private fun initView() {
        timeTv = findViewById(R.id.tv_result_time) as TextView?
        msgTv = findViewById(R.id.tv_result_msg) as TextView?
        coinLayout = findViewById(R.id.itl_result_gold) as IconTextLayout?
        recyclerView = findViewById(R.id.rcv_dice_result_rank) as RecyclerView?
    }

    private fun initData() {
        diceResult?.let { result ->
            if (result.join) {
                // A user who joined but got zero or a negative amount is treated as a miss. Only a
                // positive amount shows the coin layout with that number.
                if (result.amount <= 0) {
                    msgTv?.text = ResourceUtils.getString(R.string.dice_sorry_miss)
                } else {
                    msgTv?.text = ResourceUtils.getString(R.string.dice_congratulation_get)
                    coinLayout?.visibility = View.VISIBLE
                    coinLayout?.setText(result.amount.toString())
                }
            } else {
                msgTv?.text = ResourceUtils.getString(R.string.dice_not_bet_round)
            }
            diceResult?.rankList?.let { results ->
                val rankList = if (results.size > 3) results.subList(0, 3) else results
                if (rankList.isNotEmpty()) {
                    // The column count equals the entry count, so one to three ranks always sit in
                    // a single row spread across the width.
                    val layoutManager = GridLayoutManager(context, rankList.size)
                    recyclerView?.layoutManager = layoutManager
                    val adapter = object : PTBaseAdapter<DiceResultRank, BaseViewHolder>(R.layout.dice_item_dialog_result_rank) {
                        override fun convert(
                            holder: BaseViewHolder?,
                            rank: DiceResultRank?
                        ) {
                            super.convert(holder, rank)
                            val iv: ImageView? = holder?.getViewOrNull(R.id.iv_result_rank_avatar)
                            val nameTv: TextView? = holder?.getViewOrNull(R.id.iv_result_rank_name)
                            val coinTv: IconTextLayout? = holder?.getViewOrNull(R.id.layout_result_rank_coin)
                            val rankIv: ImageView? = holder?.getViewOrNull(R.id.iv_result_rank_flag)
                            // 头像
                            ImageLoader2.loadImage(
                                mContext,
                                iv,
                                rank?.headPortrait,
                                R.drawable.ic_gold
                            )
                            // 昵称
                            nameTv?.text = rank?.nickname
                            // 金币
                            coinTv?.setText(rank?.amount.toString())
                            // 排名
                            when (holder?.adapterPosition) {
                                0 -> rankIv?.setImageResource(R.mipmap.ic_dice_result_rank_1)
                                1 -> rankIv?.setImageResource(R.mipmap.ic_dice_result_rank_2)
                                2 -> rankIv?.setImageResource(R.mipmap.ic_dice_result_rank_3)
                            }
                        }
                    }
                    adapter.bindToRecyclerView(recyclerView)
                    adapter.setNewInstance(rankList)
                }
            }
        }
        // Without a root view there is nowhere to post the countdown, so the dialog closes right
        // away instead of staying open with no timer.
        if (view == null) {
            dismissAllowingStateLoss()
        } else {
            // The first tick runs as soon as the view handles the post, so the starting seconds
            // appear immediately.
            view?.post(countDownRunnable)
        }
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun isTransparent(): Boolean {
        return true
    }

    /**
     * Inner class so it can read and lower the dialog's showTime and reach its views.
     */
    private inner class CountDownRunnable : Runnable {
        override fun run() {
            // The check runs before the label is drawn. With showTime 3, the label reads "(3s)",
            // "(2s)" and "(1s)" about a second apart, and the fourth run dismisses.
            if (showTime <= 0) {
                dismissAllowingStateLoss()
                return
            }
            timeTv?.text = "($showTime" + "s" + ")"
            // The decrement happens after the label is shown, so the next tick shows one second
            // less.
            showTime--
            view?.postDelayed(this, 1000)
        }
    }
}
