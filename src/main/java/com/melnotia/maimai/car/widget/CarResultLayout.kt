/*
 * Shows a race's result list as a horizontal row of numbers, with a "new result" marker view laid
 * over it. initView inflates the layout, adds item spacing and a scroll listener, and binds a
 * private adapter. setData swaps in RaceInfo.resultList. A data observer on the adapter shows the
 * marker whenever any items exist. When items are inserted, it also scrolls to position 0, drops
 * the first item in from above and fades the marker in. The scroll listener hides the marker again
 * once scrolling stops away from position 0.
 */
package com.melnotia.maimai.car.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Rect
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.car.R
import com.melnotia.maimai.car.bean.RaceInfo
import com.melnotia.maimai.common.AppGlobals.ResourceUtils as DisplayUtils
import com.melnotia.maimai.ui.widget.powerful.PowerTextView

class CarResultLayout : FrameLayout {

    /**
     * Read by the scroll listener, which treats a null manager the same as being scrolled away
     * from position 0.
     */
    private var layoutManager: LinearLayoutManager? = null
    private var adapter: ResultAdapter? = null
    private var newResultView: View? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.car_layout_result, this)
        newResultView = findViewById(R.id.view_car_result_new)
        val rcvCarResult = findViewById<RecyclerView>(R.id.rcv_car_result)
        rcvCarResult.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Position 0 gets no gap, every later item gets 18dp on its left, and the last
                // item also gets 12dp on its right. With 3 items, positions 1 and 2 get 18dp left
                // and position 2 also 12dp right. A single item gets neither gap, because the
                // last-item check sits inside the position-above-0 branch.
                val itemPosition = parent.getChildAdapterPosition(view)
                if (itemPosition > 0) {
                    outRect.left = DisplayUtils.dp2px(18f)
                    if (itemPosition == (adapter?.itemCount ?: 0) - 1) {
                        outRect.right = DisplayUtils.dp2px(12f)
                    }
                }
            }
        })

        // The "new" marker is only shown while the newest result (position 0) is in view
        rcvCarResult.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Visibility is only recomputed when scrolling comes to rest, not during a drag or
                // a fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val firstVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition()
                    if (firstVisibleItemPosition == null || firstVisibleItemPosition != 0) {
                        newResultView?.visibility = View.GONE
                    } else {
                        newResultView?.visibility = View.VISIBLE
                    }
                }
            }
        })
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rcvCarResult.layoutManager = layoutManager
        adapter = ResultAdapter()
        // The observer below is registered after binding, so it sees every later data change made
        // through the adapter.
        adapter?.bindToRecyclerView(rcvCarResult)
        adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                updateNewResultVisibility()
            }

            // Scrolling to 0 comes before the animation, so that position 0 is the item laid out
            // and animated.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                updateNewResultVisibility()
                rcvCarResult.scrollToPosition(0)
                animateFirstItem()
                fadeInNewResultView()
            }

            private fun animateFirstItem() {
                // The post defers the lookup until after the pending layout; if no holder exists
                // for position 0 by then, nothing animates. The item slides from 28dp above its
                // place down to 0 over 500ms.
                rcvCarResult.post {
                    rcvCarResult.findViewHolderForAdapterPosition(0)?.let {
                        ObjectAnimator.ofFloat(it.itemView, "translationY", -DisplayUtils.dp2px(28f).toFloat(), 0f)
                                .setDuration(500)
                                .start()
                    }
                }

            }

            private fun fadeInNewResultView() {
                // Always starts from alpha 0, so the marker blinks out and fades back in even if
                // it was already fully visible.
                ObjectAnimator.ofFloat(newResultView, "alpha", 0f, 1f)
                        .setDuration(500)
                        .start()
            }

            // An empty or missing adapter counts as 0 and hides the marker. Any non-empty list
            // shows it, even if the user had scrolled away and the scroll listener had hidden it.
            private fun updateNewResultVisibility() {
                val count = adapter?.itemCount ?: 0
                if (count <= 0)
                    newResultView?.visibility = View.GONE
                else
                    newResultView?.visibility = View.VISIBLE
            }
        })
    }

    fun setData(raceInfo: RaceInfo?) {
        // A null raceInfo or a null resultList passes null straight to setNewData.
        adapter?.setNewData(raceInfo?.resultList)
    }

    private inner class ResultAdapter : PTBaseAdapter<Int, BaseViewHolder>(R.layout.car_item_result) {

        override fun convert(helper: BaseViewHolder?, item: Int?) {
            super.convert(helper, item)
            // A null item shows the text "null", because Kotlin's toString on a nullable value
            // yields that string.
            helper?.getView<PowerTextView>(R.id.iv_item_result)?.text = item.toString()
        }
    }
}
