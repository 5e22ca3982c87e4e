/*
 * Shows the result of a lottery draw in a dialog: a grid of won gifts, an optional lucky-coin
 * tile, and a button to draw again with the same count and currency. create packs the result and
 * both price tables into the arguments, and onCreate reads them back. onViewCreated wires the
 * buttons, builds the grid, then loads an SVGA animation. While ResultAdapter binds items it
 * stores the view of a rare gold-pool gift in rareView; half a second after the animation loads,
 * that view's position is used to place the animation over it.
 */
package com.melnotia.maimai.lottery.fragment

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.lottery.R
import com.melnotia.maimai.lottery.bean.LotteryInfo
import com.melnotia.maimai.lottery.bean.LotteryResultInfo
import com.melnotia.maimai.lottery.bean.LotteryResultItem
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.glide.svga.GlideSvgaDrawable
import com.melnotia.maimai.ui.widget.SafeImageView
import com.melnotia.maimai.ui.widget.TextView851

class ResultDialogFragment : BaseDialog() {

    /**
     * Created in setupRecyclerView; it is the same instance the RecyclerView uses, so addData
     * there appends to the visible list.
     */
    var resultAdapter: ResultAdapter? = null
    var goldInfo: LotteryInfo? = null
    var kitoInfo: LotteryInfo? = null
    /**
     * Chooses which price table drives the cost labels, the gift costs and the rare check:
     * kitoInfo when true, goldInfo otherwise.
     */
    var isKito = false
    /**
     * True for a single draw and false for a ten-draw; it sets both the repeat count and whether
     * shown costs are multiplied by ten.
     */
    var isPlay1 = false

    var lotteryResultInfo: LotteryResultInfo? = null
    /**
     * Written by ResultAdapter when it binds a rare gift and read later in the delayed positioning
     * block, so it is null until that binding has happened.
     */
    var rareView: View? = null


    override fun canceledOnTouchOutside(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            if (it.containsKey(KEY_INFO)) {
                lotteryResultInfo = it.getSerializable(KEY_INFO) as LotteryResultInfo
            }
            if (it.containsKey(KEY_GOLDINFO)) {
                goldInfo = it.getSerializable(KEY_GOLDINFO) as LotteryInfo
            }
            if (it.containsKey(KEY_KITOINFO)) {
                kitoInfo = it.getSerializable(KEY_KITOINFO) as LotteryInfo
            }
        }
        // Both flags are read with !!, so the fragment needs an arguments bundle; create always
        // supplies one with both flags stored.
        isKito = arguments?.getBoolean(KEY_ISKITO)!!
        isPlay1 = arguments?.getBoolean(KEY_ISPLAY)!!
    }

    override fun getLayoutId(): Int = R.layout.dialog_room_frenzy_egg_result

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        setupRecyclerView()
        // The animation view is already laid out when loading starts, but the list items may not
        // be yet, which is why placement is deferred inside onResourceReady.
        ImageLoader2.loadWithListener(
            activity,
            requireView().findViewById(R.id.resutl_anim),
            "lottery/lottery_rare.svga",
            object : RequestListener<GlideSvgaDrawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<GlideSvgaDrawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide go on with its normal failure handling on the
                    // target.
                    return false
                }

                override fun onResourceReady(
                    resource: GlideSvgaDrawable?,
                    model: Any?,
                    target: Target<GlideSvgaDrawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Once the list is laid out, center the rare animation over the rare item
                    this@ResultDialogFragment.view?.findViewById<RecyclerView>(R.id.result_recyclerview)
                        ?.postDelayed({
                            var left = 0
                            var top = 0
                            try {
                                // Skipped entirely when no rare gift was bound, leaving the
                                // animation view as the layout set it.
                                rareView?.run {

                                    requireView().findViewById<RecyclerView>(R.id.result_recyclerview)
                                        .run {
                                            top = this.top
                                            left = this.left
                                        }

                                    val animView =
                                        requireView().findViewById<SafeImageView>(R.id.resutl_anim)

                                    animView?.run {
                                        visibility = View.VISIBLE

                                        (layoutParams as FrameLayout.LayoutParams).run {
                                            // rareView's left is relative to the RecyclerView, so
                                            // the list's own left is added; subtracting half the
                                            // width difference centers the animation. For example,
                                            // list left 20, item left 100, item width 60 and
                                            // animation width 120 give 20 + 100 - 30 = 90, so the
                                            // animation spans 90 to 210 around the item center at
                                            // 160.
                                            leftMargin =
                                                left + rareView!!.left - (animView.width - rareView!!.width) / 2
                                            // Vertical centering uses the gift_bg height, not the
                                            // whole item, so it lines up with the gift frame; the
                                            // extra 3dp shifts it slightly down.
                                            topMargin =
                                                top + rareView!!.top - (animView.height - rareView!!.findViewById<View>(
                                                    R.id.gift_bg
                                                ).height) / 2 + ResourceUtils.dp2px(3f)

                                            animView.layoutParams = this
                                        }
                                    }
                                }
                            } catch (throwable: Throwable) {
                                throwable.printStackTrace()
                            }

                        }, 500)
                    // Returning false lets Glide put the drawable on the target as usual; the
                    // positioning above only adjusts margins.
                    return false
                }

            })
    }

    private fun setupView() {
        requireView().findViewById<LinearLayout>(R.id.play10)
            .setOnClickListener {
                dismissAllowingStateLoss()
            }
        requireView().findViewById<LinearLayout>(R.id.play1)
            .setOnClickListener {
                // The cast assumes this dialog is shown as a child of LotteryDialogFragment.
                val parentFragment = this.parentFragment as LotteryDialogFragment
                // Repeats the draw with the same count as this result: 1 when isPlay1, otherwise
                // 10.
                parentFragment.startLottery(if (isPlay1) 1 else 10)
                dismissAllowingStateLoss()
            }

        if (isKito) {
            requireView().findViewById<ImageView>(R.id.icon1)
                .setImageResource(R.drawable.ic_kito)
            requireView().findViewById<TextView>(R.id.cost1)
                .text = "${if (isPlay1) kitoInfo?.kitoNum else kitoInfo?.kitoNum?.times(10)}"
            requireView().findViewById<TextView851>(R.id.cost1_text)
                .text =
                ResourceUtils.getString(if (isPlay1) R.string.time_1 else R.string.time_10)
        } else {
            requireView().findViewById<ImageView>(R.id.icon1)
                .setImageResource(R.drawable.ic_gold)
            requireView().findViewById<TextView>(R.id.cost1)
                .text = "${if (isPlay1) goldInfo?.price else goldInfo?.price?.times(10)}"
            requireView().findViewById<TextView851>(R.id.cost1_text)
                .text =
                ResourceUtils.getString(if (isPlay1) R.string.time_1 else R.string.time_10)
        }

    }


    private fun setupRecyclerView() {
        // 设置RecyclerView
        resultAdapter = ResultAdapter()

        // Counts the grid cells: one per gift, plus one more for the lucky-coin tile.
        var size = lotteryResultInfo?.gifts?.size

        // Requires a result with luckyCoin set; the !! throws when either is null.
        val coins = lotteryResultInfo?.luckyCoin!!
        if (coins > 0) size = size!! + 1
        // Columns are capped at five: 3 gifts plus coins gives 4 columns, 7 gifts gives 5 columns
        // over two rows.
        val manager = GridLayoutManager(context, if (size!! < 5) size else 5)
        requireView().findViewById<RecyclerView>(R.id.result_recyclerview).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.result_recyclerview).adapter = resultAdapter
        // Gifts are set first so the coin tile added below always lands in the last cell.
        resultAdapter?.setNewInstance(lotteryResultInfo?.gifts)

        if (coins > 0) {
            val giftsItem = LotteryResultItem().apply {
                // -1000 marks the tile as lucky coins; bindItem checks for this value to draw it
                // with the coin-bag icon instead of loading a gift image.
                rewardId = -1000
                rewardName = ResourceUtils.getString(R.string.golds)
                num = coins.toInt()
            }
            resultAdapter?.addData(giftsItem)
        }
    }


    inner class ResultAdapter :
        PTBaseAdapter<LotteryResultItem, BaseViewHolder>(R.layout.result_item1) {
        override fun convert(holder: BaseViewHolder?, item: LotteryResultItem?) {
            bindItem(holder, item)
        }

        protected fun bindItem(holder: BaseViewHolder?, item: LotteryResultItem?) {
            val giftBg = holder?.getViewOrNull<View>(com.melnotia.maimai.lottery.R.id.gift_bg)
            // The lucky-coin tile has no price lookup; its cost text shows the coin count itself.
            if (item?.rewardId == -1000L) {
                val imageView =
                    holder?.getViewOrNull<ImageView>(com.melnotia.maimai.lottery.R.id.gift_image)
                imageView?.setImageResource(com.melnotia.maimai.lottery.R.drawable.icon_fudai)
                giftBg?.setBackgroundResource(com.melnotia.maimai.lottery.R.drawable.xfk)
                holder?.setText(com.melnotia.maimai.lottery.R.id.name, "" + item?.rewardName)
                holder?.setText(com.melnotia.maimai.lottery.R.id.result_cost, "" + item?.num)
            } else {
                var isRare = false

                // The rare check always uses the gold table and runs only when isKito is false, so
                // kito draws never mark a gift as rare.
                val lotteryInfo =
                    goldInfo
                val giftArrayList = lotteryInfo?.gifts
                if (!isKito) {
                    if (giftArrayList != null) {
                        for (giftsItem in giftArrayList) {
                            if (giftsItem.rareGift == 1) {
                                val gifId = giftsItem.pos
                                // Gifts are matched to pool entries by pos, and only entries with
                                // rareGift == 1 count.
                                if (item != null && gifId == item.pos) {
                                    isRare = true
                                }
                            }
                        }
                    }
                }

                val imageView =
                    holder?.getViewOrNull<ImageView>(com.melnotia.maimai.lottery.R.id.gift_image)

                ImageLoader2.load(
                    mContext,
                    imageView,
                    item?.img,
                    R.drawable.lottery_ic_gift
                )

                if (!isRare) {
                    giftBg?.setBackgroundResource(com.melnotia.maimai.lottery.R.drawable.xfk)
                } else {
                    giftBg?.setBackgroundResource(com.melnotia.maimai.lottery.R.drawable.rareframe)
                    // When several rare gifts are bound, the last one bound wins, and the
                    // animation is centered on that one.
                    rareView = holder?.itemView
                }

                holder?.setText(com.melnotia.maimai.lottery.R.id.name, "" + item?.rewardName)
                val lotteryInfo2 =
                    (if (isKito) kitoInfo else goldInfo)
                // Costs come from the table of the currency used, matched by pos. If no entry
                // matches, result_cost keeps the text it had before, which for a recycled holder
                // is the previous item's cost.
                val giftArrayList2 = lotteryInfo2?.gifts
                if (giftArrayList2 != null) {
                    for (giftsItem in giftArrayList2) {
                        val gifId = giftsItem.pos
                        if (item != null && gifId == item.pos) {
                            holder?.setText(
                                com.melnotia.maimai.lottery.R.id.result_cost,
                                "" + (giftsItem.money)
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val KEY_INFO = "info"
        private const val KEY_GOLDINFO = "goldInfo"
        private const val KEY_KITOINFO = "kitoInfo"
        private const val KEY_ISPLAY = "isPlay1"
        private const val KEY_ISKITO = "isKito"
        fun create(
            info: LotteryResultInfo?,
            goldInfo: LotteryInfo?,
            kitoInfo: LotteryInfo?,
            isKito: Boolean,
            isPlay1: Boolean
        ): ResultDialogFragment {
            // A null info or price table is left out of the bundle, and onCreate then leaves the
            // matching field null.
            return ResultDialogFragment().apply {
                arguments = Bundle().apply {
                    info?.run {
                        putSerializable(KEY_INFO, this)
                    }
                    goldInfo?.run {
                        putSerializable(KEY_GOLDINFO, this)
                    }
                    kitoInfo?.run {
                        putSerializable(KEY_KITOINFO, this)
                    }
                    // The flags go in through putSerializable; Bundle keeps them as Boolean
                    // values, so getBoolean in onCreate reads them back unchanged.
                    putSerializable(KEY_ISKITO, isKito)
                    putSerializable(KEY_ISPLAY, isPlay1)
                }
            }
        }
    }
}
