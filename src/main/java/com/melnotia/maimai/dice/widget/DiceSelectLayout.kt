/*
 * Renders a grid of dice bet options and tracks which ones currently hold a stake.
 * DiceSelectLayout builds a 15-span grid RecyclerView and forwards taps to an OnSelectListener.
 * setData, addSelect and clearSelect change the shared selectList in SelectAdapter and the
 * selectCoin values on each config, and every bind reads both of them. Bets 1–3 use a wide layout
 * and all other bets use a narrow one. For bet 3, each entry in resultList becomes a horizontal
 * strip drawn by ItemListAdapter.
 */
package com.melnotia.maimai.dice.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.dice.R
import com.melnotia.maimai.dice.bean.BetDiceConfig
import com.melnotia.maimai.dice.bean.UserBetDice
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.ui.widget.powerful.PowerFrameLayout
import com.melnotia.maimai.utils.RtlUtils

class DiceSelectLayout : PowerFrameLayout {

    var selectRecyclerView: RecyclerView? = null
    private var selectAdapter: SelectAdapter? = null
    private var selectLayoutManager: GridLayoutManager? = null

    private var onSelectListener: OnSelectListener? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    /**
     * Builds the list, its spacing, its span rules and its click handling, and every constructor
     * calls it, so all of this is set up before any data arrives.
     */
    private fun init(ctx: Context) {
        selectRecyclerView = RecyclerView(ctx)
        val selectParams = FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        )
        selectParams.marginStart = ResourceUtils.dp2px(10f)
        selectParams.marginEnd = ResourceUtils.dp2px(10f)
        addView(selectRecyclerView, selectParams)

        // 15 divides evenly by both span sizes used below. Wide bets (span 5) fit three per row
        // and narrow bets (span 3) fit five per row.
        val spanCount = 15
        selectLayoutManager = GridLayoutManager(ctx, spanCount)
        selectRecyclerView?.layoutManager = selectLayoutManager
        selectRecyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Elvis binds tighter than the comparison, so this reads as (spanCount ?: 0) <= 1.
                // It skips all spacing when there is no grid manager or only one column.
                if (selectLayoutManager?.spanCount ?: 0 <= 1) return
                val pos = parent.getChildAdapterPosition(view)
                // Integer pixel math, so rounding happens before the multiply. With margin 31px,
                // margin / 3 * 2 is 10 * 2 = 20, not 20.67.
                val margin = ResourceUtils.dp2px(10f)
                if (pos == 0) {
                    outRect.right = margin / 3 * 2
                } else if (pos == (selectAdapter?.itemCount ?: -1)) {
                    outRect.left = margin / 3 * 2
                } else {
                    outRect.left = margin / 3
                    outRect.right = margin / 3
                }
                outRect.bottom = margin
                RtlUtils.adjustRect(outRect)
            }
        })

        selectAdapter = SelectAdapter()
        selectRecyclerView?.adapter = selectAdapter

        // The span size must follow the same bet grouping as the item types and convertItem.
        // Otherwise a wide layout could land in a narrow span.
        selectAdapter?.setGridSpanSizeLookup { gridLayoutManager, viewType, position ->
            val betBean = selectAdapter?.getItem(position)
            when (betBean?.bet) {
                1, 2, 3 -> {
                    5
                }
                else -> 3
            }
        }

        // A tap only reports the item and never changes the selection itself. The selection
        // changes only through addSelect, setData or clearSelect. Taps are dropped when the
        // listener returns false from selectEnable, but they still pass through when no listener
        // is set.
        selectAdapter?.setOnItemClickListener { adapter, view, position ->
            if (onSelectListener?.selectEnable() == false) return@setOnItemClickListener
            val betdice = selectAdapter?.getItem(position)
            betdice?.let { onSelectListener?.onSelect(it) }
        }
    }

    fun addSelect(betDiceConfig: BetDiceConfig?) {
        selectAdapter?.addSelect(betDiceConfig)
    }

    /**
     * Works on the caller's list in place, so the reordering and the selectCoin writes show up in
     * the caller's objects too.
     */
    fun setData(data: MutableList<BetDiceConfig>?, userBetList: MutableList<UserBetDice>?) {
        if (!ListUtils.isEmpty(data)) {
            // 将type3移到第2个位置
            for (bcfg in data!!) {
                // Only the first bet-3 entry moves. Removing while iterating works only because
                // the loop breaks right after. With [1,2,4,3] the result is [1,3,2,4]. Lists
                // shorter than three are left alone.
                if (bcfg.bet == 3 && data.size >= 3) {
                    data.remove(bcfg)
                    data.add(1, bcfg)
                    break
                }
            }
            // 恢复上一局的下注
            userBetList?.forEach { lastBet ->
                for (config in data) {
                    // Each previous bet restores only the first config whose bet equals betResult.
                    // The amount is truncated by toInt(). If nothing matches, that previous bet is
                    // ignored.
                    if (config.bet == lastBet.betResult) {
                        config.selectCoin = lastBet.amount.toInt()
                        selectAdapter?.addSelect(config)
                        break
                    }
                }
            }
        }
        // This runs even when data is null or empty, so the list is still replaced. The selections
        // added above stay, because selectList lives apart from the data.
        selectAdapter?.setNewInstance(data)
    }

    /**
     * Reports whether selectList has entries. A selected config whose selectCoin is 0 still
     * counts.
     */
    fun haveSelect(): Boolean {
        return !ListUtils.isEmpty(selectAdapter?.selectList)
    }

    /**
     * Both the selection list and every selectCoin must be reset. The badge hides when either one
     * is missing, but a later addSelect would bring back a stale amount.
     */
    fun clearSelect() {
        selectAdapter?.selectList?.clear()
        selectAdapter?.data?.forEach {
            it.selectCoin = 0
        }
        selectAdapter?.notifyDataSetChanged()
    }

    fun setOnSelectListener(listener: OnSelectListener?) {
        onSelectListener = listener
    }

    interface OnSelectListener {
        fun onSelect(betDiceConfig: BetDiceConfig)
        fun selectEnable(): Boolean
    }

    private inner class SelectAdapter : BaseDelegateMultiAdapter<BetDiceConfig, BaseViewHolder>(null) {

        /**
         * These are the selected configs, compared with equals. The badge needs membership here
         * and also selectCoin > 0.
         */
        val selectList = ArrayList<BetDiceConfig>()

        init {
            setMultiTypeDelegate(object : BaseMultiTypeDelegate<BetDiceConfig>() {
                override fun getItemType(data: List<BetDiceConfig>, position: Int): Int {
                    return when (data[position].bet) {
                        1, 2, 3 -> {
                            1
                        }
                        else -> {
                            2
                        }
                    }
                }
            })
            // View type 1 (bets 1–3) and type 2 (every other bet) each map to their own item
            // layout.
            getMultiTypeDelegate()?.addItemType(1, R.layout.dice_item_diceselect)
            getMultiTypeDelegate()?.addItemType(2, R.layout.dice_item_diceselect_another)
        }

        override fun convert(holder: BaseViewHolder, item: BetDiceConfig) {
            convertItem(holder, item)
        }

        fun addSelect(betDiceConfig: BetDiceConfig?) {
            betDiceConfig ?: return
            // The indexOf check keeps duplicates out. A full refresh still runs, so a new
            // selectCoin on an already selected config gets redrawn.
            if (selectList.indexOf(betDiceConfig) < 0) {
                selectList.add(betDiceConfig)
            }
            notifyDataSetChanged()
        }

        protected fun convertItem(helper: BaseViewHolder, item: BetDiceConfig) {
            when (item.bet) {
                1, 2, 3 -> {
                    convertAfter(helper, item)
                }
                else -> {
                    convertBefore(helper, item)
                }
            }
        }

        private fun convertBefore(helper: BaseViewHolder?, item: BetDiceConfig?) {
            val tv_times = helper?.getViewOrNull<TextView>(R.id.tv_item_select_times)
            val tv_bet_result = helper?.getViewOrNull<TextView>(R.id.tv_item_select_bet_result)
            val layout_coin = helper?.getViewOrNull<View>(R.id.layout_item_select_coin)
            val itl_coin = helper?.getViewOrNull<IconTextLayout>(R.id.itl_item_select_coin)

            tv_times?.text = ResourceUtils.getString(R.string.dice_1_wins_some, (item?.times).toString())

            // The badge stays hidden unless the item is selected and has a positive stake. This
            // covers recycled holders that showed a coin before.
            if (item == null || !selectList.contains(item) || item.selectCoin <= 0) {
                layout_coin?.visibility = View.GONE
            } else {
                layout_coin?.visibility = View.VISIBLE
                itl_coin?.setText(((item.selectCoin).toString()))
            }
            tv_bet_result?.text = BetDiceConfig.transferBet(item?.bet ?: 0)
        }

        private fun convertAfter(helper: BaseViewHolder?, item: BetDiceConfig?) {
            val tv_times = helper?.getViewOrNull<TextView>(R.id.tv_item_select_times)
            val layout_msg = helper?.getViewOrNull<View>(R.id.layout_item_select_msg)
            val tv_bet_result = helper?.getViewOrNull<TextView>(R.id.tv_item_select_bet_result)
            val tv_points = helper?.getViewOrNull<TextView>(R.id.tv_item_select_points_rule)
            val rv_result = helper?.getViewOrNull<RecyclerView>(R.id.rcv_item_select_resultlist)
            val layout_selectcoin = helper?.getViewOrNull<View>(R.id.layout_item_select_coin)
            val itl_coin = helper?.getViewOrNull<IconTextLayout>(R.id.itl_item_select_coin)

            tv_times?.text = ResourceUtils.getString(R.string.dice_1_wins_some, (item?.times).toString())
            if (item == null || !selectList.contains(item) || item.selectCoin <= 0) {
                layout_selectcoin?.visibility = View.GONE
            } else {
                layout_selectcoin?.visibility = View.VISIBLE
                itl_coin?.setText(((item.selectCoin).toString()))
            }

            // Holders are recycled, so the default state (result list hidden, message shown) is
            // set first. Only bet 3 reverses it.
            rv_result?.visibility = View.GONE
            layout_msg?.visibility = View.VISIBLE
            tv_bet_result?.text = BetDiceConfig.transferBet(item?.bet ?: 0)
            when (item?.bet) {
                1 -> {
                    // Bet 1 shows the 4–10 range and bet 2 shows the 11–17 range. The ranges are
                    // fixed strings rather than resources.
                    tv_points?.text = "4 TO 10"
                }
                2 -> {
                    tv_points?.text = "11 TO 17"
                }
                3 -> {
                    rv_result?.visibility = View.VISIBLE
                    layout_msg?.visibility = View.GONE
                    // The nested adapter is created and bound once per holder, then reused on
                    // later binds, where only its data is swapped.
                    val adapter = rv_result?.adapter as ItemListAdapter? ?: let {
                        val listAdapter = ItemListAdapter()
                        listAdapter.bindToRecyclerView(rv_result)
                        listAdapter
                    }
                    adapter.setNewInstance(item?.resultList as MutableList<List<Int>>?)
                }
            }
        }
    }

    /**
     * Each item is one list of ints, drawn as a row of cells. The layout id 0 is never inflated,
     * because createBaseViewHolder supplies the row view itself.
     */
    private inner class ItemListAdapter : PTBaseAdapter<List<Int>, BaseViewHolder>(0) {

        override fun convert(helper: BaseViewHolder?, item: List<Int>?) {
            convertNestedList(helper, item)
        }

        override fun createBaseViewHolder(parent: ViewGroup, layoutResId: Int): BaseViewHolder {
            // A wrap-content horizontal RecyclerView serves as the whole item view.
            // convertNestedList relies on this when it casts itemView back to RecyclerView.
            val recyclerView = RecyclerView(mContext)
            recyclerView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            recyclerView.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
            return super.createBaseViewHolder(recyclerView)
        }

        protected fun convertNestedList(helper: BaseViewHolder?, itemList: List<Int>?) {
            super.convert(helper, itemList)
            val rv = helper?.itemView as RecyclerView?
            val adapter = rv?.adapter as PTBaseAdapter<Int, BaseViewHolder>? ?: let {
                val adapter = object : PTBaseAdapter<Int, BaseViewHolder>(R.layout.dice_item_diceselect_tripple) {}
                adapter.bindToRecyclerView(rv)
                rv?.addItemDecoration(object : RecyclerView.ItemDecoration() {})
                adapter
            }
            // It copies into a new mutable list, so the nested adapter never holds the caller's
            // list. A null row passes null.
            adapter.setNewInstance(itemList?.toMutableList())
        }
    }
}
