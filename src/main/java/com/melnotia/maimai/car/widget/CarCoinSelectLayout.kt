/*
 * Shows a horizontal list of coin amounts in a RecyclerView and tracks which one is selected. The
 * selection lives in the inner adapter's selectedCoin, whose setter redraws every row, so taps,
 * setCoins and getSelect all go through it. A tap changes the selection only when no listener is
 * set or the listener's selectEnable returns true, and then it calls onSelect. Each row shows the
 * amount with a ticket icon when the race info from CarDataHub allows paying with tickets,
 * otherwise a gold icon, and a background that marks whether it is selected.
 */
package com.melnotia.maimai.car.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.car.CarDataHub
import com.melnotia.maimai.car.R
import com.melnotia.maimai.common.AppGlobals.ListUtils as CollectionUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils as DisplayUtils
import com.melnotia.maimai.ui.widget.IconTextLayout

class CarCoinSelectLayout : FrameLayout {

    private var adapter: CoinAdapter? = null

    private var selectListener: OnSelectListener? = null

    private var viewCache: HashMap<Int, View?>? = null

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context)
    }

    private fun initViews(context: Context) {
        val recyclerView = RecyclerView(context)
        val layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(recyclerView, layoutParams)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = CoinAdapter()
        adapter?.bindToRecyclerView(recyclerView)
        //点击事件
        adapter?.setOnItemClickListener { adapter, view, position ->
            if (selectListener == null || selectListener!!.selectEnable()) {
                val item = this@CarCoinSelectLayout.adapter?.getItem(position) as Int?
                if (item != null) {
                    this@CarCoinSelectLayout.adapter?.selectedCoin = item
                    selectListener?.onSelect(item)
                }
            }
        }
    }

    /**
     * A layoutMode of 0 gives 94dp rows, and any other value gives 68dp rows; it must be set
     * before the data so that the new rows bind with it.
     */
    fun setCoins(coins: List<Int>?,layoutMode:Int) {
        adapter?.layoutMode = layoutMode
        adapter?.setNewData(coins?.toMutableList<Any>())
        //如果coins中不包含默认选择的coin，则取第一个为默认选择
        if (!CollectionUtils.isEmpty(coins)) {
            var hasDefaultSelected = false
            coins@ for (c in coins!!) {
                if (adapter != null && c == adapter!!.selectedCoin) {
                    hasDefaultSelected = true
                    break@coins
                }
            }

            if (!hasDefaultSelected && adapter != null) {
                // For example, with coins [10, 50, 100] and the initial selectedCoin of 0, the
                // selection becomes 10.
                adapter?.selectedCoin = coins[0]
            }
        }
    }

    fun refreshList() {
        adapter?.notifyDataSetChanged()
    }

    fun getSelect(): Int? {
        return adapter?.selectedCoin
    }

    fun setOnSelectListener(onSelectListener: OnSelectListener?) {
        this.selectListener = onSelectListener
    }

    private inner class CoinAdapter : PTBaseAdapter<Any, BaseViewHolder>(R.layout.car_item_coin_select) {

        /**
         * Starts at 0, so no row looks selected until setCoins or a tap sets a coin from the list,
         * unless a coin equals 0.
         */
        var selectedCoin = 0
            set(value) {
                field = value
                notifyDataSetChanged()
            }
        
        var layoutMode : Int = 0

        /**
         * Rows hold Any, so each item is cast back to Int? before binding.
         */
        override fun convert(helper: BaseViewHolder?, item: Any?) {
            bindItem(helper, item as Int?)
        }

        protected fun bindItem(helper: BaseViewHolder?, item: Int?) {
            super.convert(helper, item)
            
            var width = if(layoutMode == 0){
                94f
            } else {
                68f
            }
            
            val layoutParams = helper?.itemView?.layoutParams
            layoutParams?.width = DisplayUtils.dpToPx(mContext,width)
            helper?.itemView?.setLayoutParams(layoutParams)
            
            val tvCost = helper?.getView<IconTextLayout>(R.id.itl_car_item_bet)
            tvCost?.setText(item.toString())
            val userWalletInfo = CarDataHub.Companion.getInstance().getRaceInfo()
            // A null item counts as 0; with a ticket balance of 50, an item of 50 shows the ticket
            // icon and an item of 100 shows gold.
            val useTicketEnable = userWalletInfo != null && userWalletInfo.showTicket && (item
                    ?: 0) <= userWalletInfo.ticketBalance
            if (useTicketEnable) {
                tvCost?.setIconSize(DisplayUtils.dpToPx(14.5f))
                tvCost?.setIcon(R.drawable.ic_draw_ticket_shadow)
            } else {
                tvCost?.setIconSize(DisplayUtils.dpToPx(12f))
                tvCost?.setIcon(R.drawable.ic_gold)
            }

            // Compared on every bind, which is why the selectedCoin setter refreshes the whole
            // list.
            if (item == null || item != selectedCoin) {
                helper?.itemView?.setBackgroundResource(R.mipmap.ic_car_unselect)
            } else {
                helper?.itemView?.setBackgroundResource(R.mipmap.ic_car_selected)
            }
        }
    }

    interface OnSelectListener {
        fun onSelect(coin: Int)

        fun selectEnable(): Boolean
    }

    /**
     * Same caching rule as above: a null lookup is stored but repeated on each call.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view != null) {
            return view
        } else {
            view = findViewById(id)
            viewCache!![id] = view
            return view
        }
    }

    fun clearCachedViews() {
        viewCache?.clear()
    }
}
