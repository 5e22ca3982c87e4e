/*
 * Shows recharge records as three swipeable tabs ("all", "recharge", "silver"), each backed by a
 * RechargeDetailFragment inside a PTViewPager, with a MagicIndicator tab strip above it. typeList
 * is shared by the tab-title adapter and the fragment list, so tab i always matches page i.
 * onCreate calls initView to attach the still-empty navigator, then initData to fill typeList, set
 * the pager adapter and refresh the navigator.
 */
package com.melnotia.maimai.wallet

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseFragmentAdapter
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.ui.widget.PTViewPager
import com.melnotia.maimai.wallet.bean.DetailTab
import com.melnotia.maimai.wallet.fragment.RechargeDetailFragment
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * 充值记录
 */
class RechargeDetailActivity : BaseActivity() {

    private var magicIndicator: MagicIndicator? = null
    private var viewPager: PTViewPager? = null
    /**
     * Kept as a field so getTitleView can read its adjust mode and initData can ask it to rebuild
     * once tabs exist.
     */
    private var commonNavigator: CommonNavigator? = null
    private var fragmentAdapter: BaseFragmentAdapter? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_wallet_detail_info
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView must run first: initData sets the pager adapter and refreshes commonNavigator,
        // and both are null until initView assigns them, so the safe calls would silently do
        // nothing.
        initView()
        initData()

    }

    private fun initView() {
        magicIndicator = findViewById<MagicIndicator>(R.id.mi_recharge_detail)
        viewPager = findViewById<PTViewPager>(R.id.vp_recharge_detail)
        commonNavigator = CommonNavigator(context)
        // In adjust mode the titles share the full width, so getTitleView uses 2dp side padding
        // instead of 10dp.
        commonNavigator?.setAdjustMode(true)
        commonNavigator?.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // typeList is still empty when this adapter is attached, so the count is 0 until
                // initData adds three tabs and calls notifyDataSetChanged.
                return typeList.size
            }

            override fun getTitleView(context: Context, i: Int): IPagerTitleView? {
                val view = ColorTransitionPagerTitleView(context)
                if (commonNavigator != null && commonNavigator!!.isAdjustMode){
                    view.setPadding(ResourceUtils.dpToPx(2f), 0, ResourceUtils.dpToPx(2f), 0)
                }else{
                    view.setPadding(ResourceUtils.dpToPx(10f), 0, ResourceUtils.dpToPx(10f), 0)
                }
                view.normalColor = Color.parseColor("#AAA8B1")
                view.selectedColor = Color.parseColor("#333333")
                view.text = typeList[i].name
                view.textSize = 16f
                // A click moves the pager to index i, and the binding below then moves the
                // indicator to match.
                view.setOnClickListener {
                    viewPager?.currentItem = i
                }
                return view
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws a fixed 18dp-wide line instead of matching the title width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineWidth =
                    ResourceUtils.dpToPxFloat(
                        this@RechargeDetailActivity.context,
                        18f
                    ).toFloat()
                indicator.lineHeight =
                    ResourceUtils.dpToPx(4f).toFloat()
                indicator.roundRadius =
                    ResourceUtils.dpToPxFloat(
                        this@RechargeDetailActivity.context,
                        2f
                    ).toFloat()
                indicator.setColors(Color.parseColor("#04DEC8"))
                return indicator
            }

        }
        magicIndicator?.navigator = commonNavigator
        // Forwards the pager's scroll and selection events to the indicator, so the line and the
        // title colours follow swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager)

    }
    /**
     * The order of entries fixes the tab order, and the same order is used to build the fragments.
     */
    private val typeList: MutableList<DetailTab> = mutableListOf()
    private fun initData() {
        typeList.add(DetailTab().apply {
            name = ResourceUtils.getString(R.string.recharge_detail_all)
            type = "all"
        })
        typeList.add(DetailTab().apply {
            name = ResourceUtils.getString(R.string.recharge_detail_recharge)
            type = "recharge"
        })
        typeList.add(DetailTab().apply {
            name = ResourceUtils.getString(R.string.Silver)
            type = "silver"
        })
        // Builds one fragment per tab, each given its DetailTab, so fragment i lines up with title
        // i.
        val fragmentList = arrayListOf<Fragment>()
        typeList.forEach {
            fragmentList.add(RechargeDetailFragment.newInstance(it))
        }
        fragmentAdapter =
            BaseFragmentAdapter(
                supportFragmentManager,
                fragmentList,
                arrayListOf<String>()
            )
        viewPager?.adapter = fragmentAdapter
        // Rebuilds the title views now that typeList holds three tabs; without this call the strip
        // stays empty.
        commonNavigator?.notifyDataSetChanged()
    }

}
