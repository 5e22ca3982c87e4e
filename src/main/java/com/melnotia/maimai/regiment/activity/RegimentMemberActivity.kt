/*
 * Shows a host's regiment members on two swipeable pages, a monthly score list and a historic
 * score list, under a tab strip. startActivity packs the host uid and the starting tab into the
 * intent. onCreate reads them back, builds one RegimentMemberFragment per page and gives them,
 * with their titles, to a BaseFragmentAdapter. indicatorAndViewPager then builds the strip from
 * that same adapter and binds it to the ViewPager, and the starting page is selected last.
 */
package com.melnotia.maimai.regiment.activity

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.SizeUtils
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseFragmentAdapter
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.regiment.R
import com.melnotia.maimai.regiment.fragment.RegimentMemberFragment
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * 团成员列表
 */
class RegimentMemberActivity : BaseActivity() {
    companion object {
        private const val KEY_TAB = "KEY_TAB"
        private const val KEY_UID = "KEY_UID"

        /**
         * An Application context has no task to join, so it needs FLAG_ACTIVITY_NEW_TASK. A null
         * context starts nothing. The custom transition is applied only when the caller is an
         * Activity, since only an Activity can override it.
         */
        fun startActivity(context: Context?, hostUid: Long, tab: Int) {
            val intent = Intent(context, RegimentMemberActivity::class.java)
            if (context is Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra(KEY_TAB, tab)
            intent.putExtra(KEY_UID, hostUid)
            context?.startActivity(intent)
            if (context is Activity) {
                context.overridePendingTransition(R.anim.activity_splash_in, R.anim.activity_splash_out)
            }
        }
    }

    private var tab = 0
    private var hostUid = 0L

    override fun getLayoutId(): Int {
        return R.layout.activity_regiment_member
    }

    private var magicIndicator: MagicIndicator? = null
    private var viewPager: ViewPager? = null

    private var fragmentAdapter: BaseFragmentAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tab = intent?.getIntExtra(KEY_TAB, 0) ?: 0
        hostUid = intent?.getLongExtra(KEY_UID, 0L) ?: 0L
        magicIndicator = findViewById(R.id.mic_regiment_member)
        viewPager = findViewById(R.id.vp_regiment_member)

        val titles = arrayListOf(
            ResourceUtils.getString(R.string.regiment_month_score),
            ResourceUtils.getString(R.string.regiment_historic_score)
        )

        // Page order must match the titles above: the page built with 1 sits under the monthly
        // title and the page built with 2 under the historic title. Both pages get the same host
        // uid.
        val fragments = arrayListOf<androidx.fragment.app.Fragment>(
            RegimentMemberFragment.get(1, hostUid),
            RegimentMemberFragment.get(2, hostUid)
        )

        fragmentAdapter = BaseFragmentAdapter(supportFragmentManager, fragments, titles)
        viewPager?.adapter = fragmentAdapter

        // The strip's getCount reads fragmentAdapter, so the strip is built only after the adapter
        // is set; built earlier, it would have zero tabs.
        indicatorAndViewPager()
        // Selecting after binding lets the strip follow the page. ViewPager clamps an out-of-range
        // index, so tab 5 with two pages shows the historic page.
        viewPager?.setCurrentItem(tab)

    }

    /**
     * 配置指示器
     */
    private fun indicatorAndViewPager() {
        val commonNavigator = CommonNavigator(this)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return fragmentAdapter?.count ?: 0
            }

            // Each title fades between its normal and selected colours as the pager scrolls.
            // Tapping a title moves the ViewPager to that index, and the binding then moves the
            // strip.
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.normalColor = Color.parseColor("#C1C1C1")
                simplePagerTitleView.selectedColor = Color.parseColor("#150D09")
                simplePagerTitleView.text = fragmentAdapter?.getPageTitle(index)
                simplePagerTitleView.textSize = 15f
                simplePagerTitleView.setOnClickListener {
                    viewPager?.currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws a fixed 30dp underline instead of matching the title's width.
                // With a 5dp height, the 2.5dp radius fully rounds its ends.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineWidth = ResourceUtils.dp2px(this@RegimentMemberActivity.context, 30f).toFloat()
                indicator.lineHeight = SizeUtils.dp2px(5f).toFloat()
                indicator.roundRadius = ResourceUtils.dp2px(this@RegimentMemberActivity.context, 2.5f).toFloat()
                indicator.setColors(Color.parseColor("#BD5FFF"))
                return indicator
            }


        }
        magicIndicator?.navigator = commonNavigator
        // Forwards the pager's scroll and selection events to the strip so the underline tracks
        // swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

}
