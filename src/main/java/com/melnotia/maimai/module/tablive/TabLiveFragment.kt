/*
 * Builds a header of tab titles over a pager of three child fragments, an official page, a 1v1
 * page and a live page, and keeps the bottom navigation's red tip in step with the selected page.
 * setupViewPager creates the shared fragmentAdapter, and bindIndicator then reads it for the title
 * count and texts. Page changes post a BottomNavRedTipsEvent, and bottom-tab reselection is passed
 * on to whichever child is current.
 */
package com.melnotia.maimai.module.tablive

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ImageSpan
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.melnotia.kito.R
import com.melnotia.maimai.analytics.AnalyticsTracker as AnalyticsAgent
import com.melnotia.maimai.analytics.EventTracker
import com.melnotia.maimai.base.BaseApplication
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.BaseFragmentAdapter
import com.melnotia.maimai.event.EventBusHelper as EventBus
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.events.BottomNavRedTipsEvent
import com.melnotia.maimai.module.main.tab.widget.BottomNavBarView
import com.melnotia.maimai.module.main.tab.widget.HomeScaleTitleView
import com.melnotia.maimai.ui.StatusBarUtils
import com.melnotia.maimai.ui.widget.PTViewPager
import com.melnotia.maimai.utils.RedDotManager
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class TabLiveFragment: BaseFragment(), BottomNavBarView.OnTabSelectedListener {
    /**
     * Assigned in setupViewPager and read later by the navigator adapter, the page listener and
     * onTabSelected, so any of those running before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragmentAdapter: BaseFragmentAdapter

    override fun getLayoutId(): Int {
        return com.dallevex.keke.R.layout.fragment_tab_live
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Marks the red dot as read and posts a tip event with 0 on each activity creation, before
        // any page selection posts its own value.
        RedDotManager.setRead("personal", "party", true)
        EventBus.post(BottomNavRedTipsEvent(1, 0))
        EventTracker.track("Show_Party")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        StatusBarUtils.fitStatusBar(activity, findViewById(R.id.live_header))
        // This must run before bindIndicator, because the navigator's getCount and getTitleView
        // read fragmentAdapter.
        setupViewPager()
        bindIndicator()
        // The pager opens on index 1, the 1v1 page, after the indicator is bound, so the header
        // highlights that title rather than the first.
        requireView().findViewById<PTViewPager>(com.dallevex.keke.R.id.live_viewpager).setCurrentItem(1)
    }

    override fun useImmersionMode(): Boolean {
        return false
    }

    private fun setupViewPager(){
        // Titles and fragments are paired by position, so index 0 is the official page in both
        // lists.
        val titleList = listOf(
            BaseApplication.string(com.dallevex.keke.R.string.official),
            BaseApplication.string(com.dallevex.keke.R.string.host_1v1),
            BaseApplication.string(com.dallevex.keke.R.string.tab_name_Live))

        val fragments = arrayListOf<Fragment>()
        fragments.add(LiveOfficialFragment.create())
        fragments.add(Chat1v1Fragment.getAdapter())
        fragments.add(PartyFragment.getAdapter())

        fragmentAdapter = BaseFragmentAdapter(childFragmentManager, fragments,titleList)
        requireView().findViewById<PTViewPager>(com.dallevex.keke.R.id.live_viewpager).adapter = fragmentAdapter
        // With three pages, a limit of 3 covers more than the two neighbours any page can have, so
        // every child page stays alive once it has been created.
        requireView().findViewById<PTViewPager>(com.dallevex.keke.R.id.live_viewpager).offscreenPageLimit = 3
        requireView().findViewById<PTViewPager>(com.dallevex.keke.R.id.live_viewpager).setCanScroll(false)
    }

    private fun bindIndicator(){
        val commonNavigator = CommonNavigator(context)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // One title view is built for each page in the adapter.
                return fragmentAdapter.getCount()
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                indicator.lineHeight = ResourceUtils.dp2px(this@TabLiveFragment.context,0f).toFloat()
                indicator.lineWidth = ResourceUtils.dp2px(this@TabLiveFragment.context,21f).toFloat()
                indicator.setColors(ResourceUtils.getColor(com.dallevex.keke.R.color.white))
                // MODE_EXACTLY gives the line the fixed 21dp width set above instead of a width
                // taken from the title.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.roundRadius = ResourceUtils.dp2px(this@TabLiveFragment.context,2f).toFloat()
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
                val simplePagerTitleView = HomeScaleTitleView(context,20,17)
                simplePagerTitleView.normalColor = Color.parseColor("#C8FCF4")
                simplePagerTitleView.setPadding(0,0,0,0)
                simplePagerTitleView.selectedColor = ResourceUtils.getColor(com.dallevex.keke.R.color.white)
                simplePagerTitleView.textSize = 17f

                // The title is wrapped in a builder so that an image can be appended to it as a
                // span.
                val ssb = SpannableStringBuilder(fragmentAdapter.getPageTitle(index))

                if (TextUtils.equals(fragmentAdapter.getPageTitle(index),
                        BaseApplication.string(com.dallevex.keke.R.string.official))){
                    val drawable1 = mContext.resources.getDrawable(com.dallevex.keke.R.drawable.ic_home_live_official)
                    //直接设置图片宽高
                    drawable1.setBounds(
                        0, 0, ResourceUtils.dp2px(mContext,
                        21f), ResourceUtils.dp2px(mContext,18f).toInt()
                    )
                    val span: ImageSpan =
                        ImageSpan(drawable1)
                    //在字符串末尾增加一个空格，放置图片用。
                    ssb.append(" ")
                    // The span covers only the added space. For a four-character title, the length
                    // becomes 5 after the append, so the image takes range 4 to 5 and the text
                    // keeps 0 to 4.
                    ssb.setSpan(span, ssb.length - 1, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                simplePagerTitleView.text = ssb


                // The click captures this title's index and sets it as the pager's current item,
                // and ViewPagerHelper then moves the indicator to match.
                simplePagerTitleView.setOnClickListener {
                    requireView().findViewById<PTViewPager>(com.dallevex.keke.R.id.live_viewpager).currentItem = index
                }


                return simplePagerTitleView
            }
        }

        requireView().findViewById<MagicIndicator>(com.dallevex.keke.R.id.live_header).navigator = commonNavigator

        // Forwards the pager's scroll and selection callbacks to the header so that the line and
        // the title colours follow the page.
        ViewPagerHelper.bind(
            requireView().findViewById<MagicIndicator>(com.dallevex.keke.R.id.live_header),requireView().findViewById<PTViewPager>(com.dallevex.keke.R.id.live_viewpager) as ViewPager
        )

        requireView().findViewById<PTViewPager>(com.dallevex.keke.R.id.live_viewpager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }

            override fun onPageSelected(p0: Int) {
                // The official page is recognised by its title text, not by index, so the value
                // becomes -1 only there and 0 on the other two pages.
                if (TextUtils.equals(fragmentAdapter.getPageTitle(p0),
                        BaseApplication.string(com.dallevex.keke.R.string.official))){
                    EventBus.post(BottomNavRedTipsEvent(1, -1))
                }else{
                    EventBus.post(BottomNavRedTipsEvent(1, 0))
                }
            }
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onTabSelected() {
        AnalyticsAgent.getInstance().onEvent("Show_Party")

        // The tab reselection is forwarded only when the current child implements the same
        // listener, and any other child ignores it.
        if (fragmentAdapter.getCurrentFragment() is BottomNavBarView.OnTabSelectedListener) {
            (fragmentAdapter.getCurrentFragment() as BottomNavBarView.OnTabSelectedListener).onTabSelected()
        }
    }
}
