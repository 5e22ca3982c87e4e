/*
 * Builds a pager from the list that pages() gives, plus a title bar tied to it. onViewCreated
 * calls pages() once and hands the fragments and their resolved titles to one BaseFragmentAdapter.
 * The navigator reads the count and titles back from that same adapter, so the two always agree.
 * Tapping a title moves the pager, and ViewPagerHelper keeps the bar in step with the pager's
 * scrolling. Subclasses supply pages() and can add their own views after calling
 * super.onViewCreated.
 */
package com.melnotia.maimai.module.tablive

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.BaseFragmentAdapter
import com.melnotia.maimai.module.main.tab.widget.HomeScaleTitleView
import com.melnotia.maimai.ui.widget.PTViewPager
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/** A page of the Party tab made of sub-pages under their titles (the titles hide for a single one). */
abstract class LivePagesFragment : BaseFragment() {
    /**
     * Assigned in onViewCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pagesAdapter: BaseFragmentAdapter

    /** Title string and fragment of each sub-page. */
    abstract fun pages(): List<Pair<Int, Fragment>>

    override fun getLayoutId(): Int = R.layout.fragment_live_pages

    override fun useImmersionMode(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // pages() runs on each view creation, so a subclass can return a different list each time,
        // as Chat1v1Fragment does from the current user.
        val pages = pages()
        // childFragmentManager ties the sub-pages to this fragment. The two lists are mapped from
        // the same pairs, so fragment i and title i match, and each title string resource is
        // resolved here.
        pagesAdapter = BaseFragmentAdapter(childFragmentManager, pages.map { it.second }, pages.map { getString(it.first) })
        val pager = view.findViewById<PTViewPager>(R.id.live_pages_viewpager)
        pager.adapter = pagesAdapter
        val header = view.findViewById<MagicIndicator>(R.id.live_pages_header)
        // A single page, or none, hides the whole title bar.
        header.visibility = if (pages.size > 1) View.VISIBLE else View.GONE
        header.navigator = CommonNavigator(context).apply {
            adapter = object : CommonNavigatorAdapter() {
                // Counting through the adapter keeps the navigator in step with the pager's pages.
                override fun getCount(): Int = pagesAdapter.count

                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    return HomeScaleTitleView(context, 16, 14).apply {
                        normalColor = resources.getColor(R.color.home_text_light)
                        selectedColor = resources.getColor(R.color.white)
                        text = pagesAdapter.getPageTitle(index)
                        // Tapping a title selects the page at the same index.
                        setOnClickListener { pager.currentItem = index }
                    }
                }

                // Returning null draws no indicator under the selected title.
                override fun getIndicator(context: Context): IPagerIndicator? = null
            }
        }
        // Binding makes the title bar follow the pager's scrolls and page changes.
        ViewPagerHelper.bind(header, pager)
    }
}
