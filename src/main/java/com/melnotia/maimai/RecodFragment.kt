/*
 * A bottom dialog that shows two record pages in a swipeable pager, with a tab strip above it.
 * When the view is created, mTabs is filled first, then the tab strip and the pager are built from
 * that same list, so both show the same count and titles. Each Tab carries a fragment class and an
 * argument Bundle, and the pager adapter turns a Tab into a page fragment when that page is
 * needed. The back button closes the dialog.
 */
package com.melnotia.maimai

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.melnotia.maimai.common.AppGlobals
import com.melnotia.maimai.golddraw.R
import com.melnotia.maimai.ui.widget.PTViewPager
import kotlin.jvm.JvmStatic
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class RecodFragment : BottomDialog() {
    /**
     * The list shared by the tab strip adapter and the pager adapter; index i in one is page i in
     * the other.
     */
    private val mTabs = ArrayList<Tab>()

    companion object {
        @JvmStatic
        fun newInstance() = RecodFragment().apply {
            arguments = Bundle()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_gdrecod;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initialTabs must run before the two setup calls, because both adapters read mTabs for
        // their counts and titles.
        initialTabs()
        setupTabLayout()
        setupViewpager()
        val btnBack = requireView().findViewById<ImageView>(R.id.back_btn)
        btnBack?.setOnClickListener {
            // The dialog is dismissed even if the host state has already been saved, where a plain
            // dismiss would throw.
            dismissAllowingStateLoss()
        }
    }

    private fun initialTabs() {
        val fragment1Args = Bundle()
        // Each page gets its own Bundle with an int "type": 0 for the draw record page and 1 for
        // the reward record page.
        fragment1Args.putInt("type", 0)
        mTabs.add(
            Tab(
                "DrawRecordFragment",
                AppGlobals.ResourceUtils.getString(R.string.Draw_record),
                DrawRecordFragment::class.java,
                fragment1Args
            )
        )

        val fragment2Args = Bundle()
        fragment2Args.putInt("type", 1)
        mTabs.add(
            Tab("ScoreRecordFragment",
                AppGlobals.ResourceUtils.getString(R.string.Divide_reward_record),
                ScoreRecordFragment::class.java,
                fragment2Args
            )
        )
    }

    private fun setupTabLayout() {
        val commonNavigator = CommonNavigator(mActivity)
        // With adjust mode on, the titles share the strip width equally rather than scrolling.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mTabs.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
                colorTransitionPagerTitleView.normalColor = Color.parseColor("#F3BEE7")
                colorTransitionPagerTitleView.selectedColor = Color.parseColor("#FFFFFF")
                colorTransitionPagerTitleView.text = mTabs[index].pageTitle
                colorTransitionPagerTitleView.textSize = 14F
                colorTransitionPagerTitleView.setOnClickListener {
                    // Tapping a title moves the pager to that index; the title strip then follows
                    // through the binding set up below.
                    requireView().findViewById<PTViewPager>(R.id.viewpager).currentItem = index
                }
                return colorTransitionPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY makes the line use lineWidth as given, so the underline is 19 dp
                // wide whatever the title width is.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineWidth = AppGlobals.ResourceUtils.dp2px(19F).toFloat()
                indicator.lineHeight = AppGlobals.ResourceUtils.dp2px(3F).toFloat()
                indicator.setColors(Color.parseColor("#FFADAD"))
                return indicator
            }

        }
        requireView().findViewById<MagicIndicator>(R.id.tab_layout).navigator = commonNavigator
        // The binding feeds the pager's scroll and selection events to the indicator, so the
        // titles and underline track swipes.
        ViewPagerHelper.bind(requireView().findViewById(R.id.tab_layout), requireView().findViewById(R.id.viewpager))
    }

    private fun setupViewpager() {
        val adapter =
            RankFragmentPagerAdapter(
                activity,
                childFragmentManager, mTabs
            )
        // childFragmentManager makes the page fragments children of this dialog, so they share its
        // lifecycle.
        requireView().findViewById<PTViewPager>(R.id.viewpager).adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class RankFragmentPagerAdapter : FragmentPagerAdapter {
        private var mTabs: ArrayList<Tab> = ArrayList()
        private var context: Context? = null

        constructor(fm: FragmentManager, tabs: ArrayList<Tab>) : super(fm) {
            this.mTabs = tabs
        }

        /**
         * fm must be non-null or the !! throws. getItem also needs a non-null context, here the
         * hosting activity.
         */
        constructor(context: Context?, fm: FragmentManager?, tabs: ArrayList<Tab>) : this(fm!!, tabs) {
            this.context = context
        }

        override fun getItem(position: Int): Fragment {
            val tab = mTabs[position]
            // Runs only when the manager has no fragment for this position yet, so each Tab's
            // fragment is created once per manager.
            return tab.createFragment(context!!)
        }

        override fun getCount(): Int {
            return mTabs.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            val tab = mTabs[position]
            return tab.pageTitle
        }
    }

    /**
     * tag is stored but not read by this code; clss and args decide what createFragment builds.
     */
    class Tab(val tag: String, val pageTitle: String, val clss: Class<*>, val args: Bundle) {
        fun createFragment(context: Context): Fragment {
            // The fragment is built by reflection from the class name, so clss needs a public
            // no-argument constructor; args becomes its arguments.
            return Fragment.instantiate(
                context,
                clss.name,
                args
            )
        }
    }

}
