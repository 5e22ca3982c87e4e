/*
 * Shows a bottom sheet that lays out the cached gifts as swipeable grid pages and reports which
 * gift the user taps. The gifts are copied in during onCreate. Once the activity is created, the
 * pager is looked up and filled with one RecyclerView page per chunk of eight gifts, and each
 * page's adapter is kept in adapters in page order. A dot indicator bound to the pager tracks the
 * pages, and a tap sends the gift to onGiftClickListener before the dialog dismisses itself.
 */
package com.melnotia.maimai.vote.dialog

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dallevex.keke.chatui.adapter.EmotionPagerAdapter
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.module.gift.GiftCache
import com.melnotia.maimai.net.model.Gift
import com.melnotia.maimai.net.model.UserGift
import com.melnotia.maimai.ui.CustomIndicator
import com.melnotia.maimai.vote.R
import com.melnotia.maimai.vote.adapter.VoteGiftAdapter
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper

/**
 * @ClassName VoteGiftDialog
 * @Description 投票礼物列表
 */
class VoteGiftDialog : BaseDialog() {

    var onGiftClickListener: OnGiftClickListener? = null
    private var viewPager: ViewPager? = null
    private var magicIndicator: MagicIndicator? = null
    private var pagerAdapter: EmotionPagerAdapter? = null
    /**
     * Filled from GiftCache in onCreate and read by initEmotion to build the pages.
     */
    private var giftList: MutableList<UserGift>? = ArrayList()
    private val columnCount = 2
    private val rowCount = 4
    /**
     * One adapter per page, added in the same order as the pages, so onPageSelected can index it
     * by page position.
     */
    private val adapters = mutableListOf<VoteGiftAdapter>()

    override fun getWidth(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_vote_gift
    }

    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        // Anchors the window to the bottom of the screen and applies the bottom-show animation
        // style.
        params?.gravity = Gravity.BOTTOM
        params?.windowAnimations = R.style.DialogBottomShow
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cleared first so that a repeated onCreate does not append the cached gifts twice.
        giftList?.clear()
        val showGiftList = GiftCache.getGifts()
        if (!ListUtils.isEmpty(showGiftList)) {
            giftList?.addAll(showGiftList)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initViewPager must run first: initEmotion sets the adapter on viewPager and binds
        // magicIndicator, and both stay null until they are found there.
        initViewPager()
        initEmotion()
    }

    private fun initViewPager() {
        viewPager = findViewById(R.id.vp_vote_gift)
        magicIndicator = findViewById(R.id.mic_vote_gift)
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            private var currentPosition = 0

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                currentPosition = position
                try {
                    // Refreshes the grid of the newly selected page; an index with no adapter
                    // throws, and the exception is only printed.
                    adapters[position].notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
    }

    /**
     * 初始化emotion
     */
    private fun initEmotion() {
        var itemList = mutableListOf<UserGift>()
        val viewList = ArrayList<RecyclerView>()
        // Page size is 2 * 4 = 8 gifts. With 19 gifts, the loop emits two pages of 8 and the tail
        // check below emits the last 3.
        val max = columnCount * rowCount
        giftList?.forEach { gift ->
            itemList.add(gift)
            if (itemList.size == max) {
                val gridView = createEmotionGridView(itemList)
                if (gridView == null) {
                    return@forEach
                }
                viewList.add(gridView)
                itemList = mutableListOf()
            }
        }
        // Holds the leftover gifts when the count is not a multiple of max. When it is a multiple,
        // the list is empty and no blank page is added.
        if (itemList.size > 0) {
            val gridView = createEmotionGridView(itemList)
            gridView?.let { viewList.add(it) }
        }

        // Without a context, neither the pager adapter nor the indicator is set.
        context ?: return

        pagerAdapter = EmotionPagerAdapter(viewList)
        viewPager?.adapter = pagerAdapter

        val indicator = CustomIndicator(context)
        // One dot per page, or 0 when the adapter is missing.
        indicator.itemCount = pagerAdapter?.count ?: 0
        indicator.itemSpacing = ResourceUtils.dp2px(context, 15f)
        indicator.normalColor = Color.parseColor("#c2c2c2")
        indicator.selectedColor = ResourceUtils.getColor(R.color.app_fg_status)
        indicator.indicatorWidth = ResourceUtils.dp2px(context, 6f)
        indicator.indicatorHeight = ResourceUtils.dp2px(context, 6f)
        // Half of the 6dp width and height, so each dot is drawn as a circle.
        indicator.roundRadius = ResourceUtils.dp2px(context, 3f)
        indicator.notifyDataSetChanged()
        magicIndicator?.navigator = indicator
        // Links page swipes to the indicator so the selected dot follows the current page.
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    private fun createEmotionGridView(itemList: MutableList<UserGift>): RecyclerView? {
        val ctx = context ?: return null
        val gridView = RecyclerView(ctx)
        // The span count is rowCount, so each grid row holds 4 gifts and a full page of 8 fills
        // two rows.
        gridView.layoutManager = GridLayoutManager(ctx, rowCount)
        gridView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Integer division by 4 maps positions 0–3 to row 0, so only the first row gets
                // 10dp of space below it.
                if (parent.getChildAdapterPosition(view) / rowCount == 0) {
                    outRect.bottom = ResourceUtils.dp2px(ctx, 10f)
                }
            }
        })
        val adapter = VoteGiftAdapter()
        adapter.bindToRecyclerView(gridView)
        // The adapter receives a copy, so the page's data does not share the list that initEmotion
        // keeps filling.
        adapter.setNewInstance(itemList.toMutableList())
        adapter.setOnItemClickListener { clickedAdapter, view, position ->
            val item = clickedAdapter.getItem(position) as UserGift?
            if (item != null && item.gift != null) {
                // Reports the tapped gift and then closes the dialog; taps on entries without a
                // gift do nothing.
                onGiftClickListener?.onGiftClick(item.gift)
                dismissAllowingStateLoss()
            }

        }
        adapters.add(adapter)
        return gridView
    }

    interface OnGiftClickListener {
        //礼物点击
        fun onGiftClick(gift: Gift?)
    }

    companion object {

        private const val TAG = "VoteGiftDialog"

        fun show(
            supportFragmentManager: FragmentManager?,
            onGiftClickListener: OnGiftClickListener
        ) {
            val fragment = supportFragmentManager?.findFragmentByTag(TAG)
            // Returns without creating another dialog while a visible one is already attached
            // under TAG.
            if (fragment is VoteGiftDialog && fragment.isVisible) {
                return
            }
            val dialog = VoteGiftDialog()
            // The listener is attached to the new instance before it is shown.
            dialog.onGiftClickListener = onGiftClickListener
            dialog.showAllowingStateLoss(supportFragmentManager, TAG)
        }


    }
}
