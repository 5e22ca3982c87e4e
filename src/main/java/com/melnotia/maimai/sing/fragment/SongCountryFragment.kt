/*
 * Shows the song countries returned by the server as a row of tabs over a pager, plus a count of
 * jukebox tracks. onActivityCreated builds the views and the tab navigator, starts the country
 * request, then registers with SingManager. The navigator reads countryList, which stays null
 * until the request succeeds, so no tabs show until the response handler stores the list and
 * refreshes the navigator. That handler also builds one page per country in list order, so tab and
 * page indexes match. Jukebox updates set the track count until onDestroyView removes the
 * listener.
 */
package com.melnotia.maimai.sing.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.BaseFragmentAdapter
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.sing.SingManager
import com.melnotia.maimai.sing.R
import com.melnotia.maimai.sing.api.SingApi
import com.melnotia.maimai.sing.bean.Jukebox
import com.melnotia.maimai.sing.bean.SingCountry
import com.melnotia.maimai.sing.bean.SingCountryData
import com.melnotia.maimai.sing.dialog.SongListDialog
import com.melnotia.maimai.ui.widget.PTViewPager

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * Receives jukebox callbacks from SingManager from initListener until onDestroyView.
 */
class SongCountryFragment : BaseFragment(), SingManager.SingListener {

    companion object {
        const val TAG = "SongCountryFragment"
    }

    private var magicIndicator: MagicIndicator? = null
    private var commonNavigator: CommonNavigator? = null
    private var viewPager: PTViewPager? = null
    private var songListView: View? = null
    private var songNumTv: TextView? = null

    private var fragmentAdapter: BaseFragmentAdapter? = null
    /**
     * Shared by the tab titles and the page list; replaced as a whole only when a response carries
     * a non-null list.
     */
    private var countryList: List<SingCountry>? = null

    override fun getLayoutId(): Int = R.layout.sing_dialog_fragment_country

    override fun onDestroyView() {
        super.onDestroyView()
        SingManager.getInstance().removeListener(this)
    }

    /**
     * initView runs first so commonNavigator and viewPager exist before the response handler uses
     * them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        magicIndicator = findViewById(R.id.mi_sing_country) as MagicIndicator?
        viewPager = findViewById(R.id.vp_sing_country) as PTViewPager?
        songListView = findViewById(R.id.layout_sing_country_songlist)
        songNumTv = findViewById(R.id.tv_sing_country_listnum) as TextView?
        //indicator
        commonNavigator = CommonNavigator(context)
        // This adapter gives no tabs while countryList is null, and builds its titles again after
        // each notifyDataSetChanged.
        commonNavigator?.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return countryList?.size ?: 0
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                // Adjust mode is set by the response handler before the refresh, so 3 countries
                // get 2dp side padding and 5 countries get 10dp.
                if (commonNavigator?.isAdjustMode == true) {
                    simplePagerTitleView.setPadding(ResourceUtils.dp(2f), 0, ResourceUtils.dp(2f), 0)
                } else {
                    simplePagerTitleView.setPadding(ResourceUtils.dp(10f), 0, ResourceUtils.dp(10f), 0)
                }
                simplePagerTitleView.setNormalColor(Color.parseColor("#6C6C6C"))
                simplePagerTitleView.setSelectedColor(Color.parseColor("#FF5977"))
                simplePagerTitleView.text = countryList?.get(index)?.name
                simplePagerTitleView.textSize = 16f
                // A tap moves the pager to the same index. The tab row follows swipes only through
                // the ViewPagerHelper binding below.
                simplePagerTitleView.setOnClickListener { viewPager?.setCurrentItem(index) }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY)
                // Width and corner radius use the fragment's context, while height uses the
                // single-argument dp helper.
                indicator.setLineWidth(ResourceUtils.dp(this@SongCountryFragment.context, 18f).toFloat())
                indicator.setLineHeight(ResourceUtils.dp(4f).toFloat())
                indicator.setRoundRadius(ResourceUtils.dp(this@SongCountryFragment.context, 2f).toFloat())
                indicator.setColors(Color.parseColor("#FF5977"))
                return indicator
            }
        })
        magicIndicator?.setNavigator(commonNavigator)
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    private fun initData() {
        // A failure shows the server message only, so the pager stays empty and the request is not
        // retried here.
        addObserver(SingApi.getSingCountry(0, 0, "").subscribeWith(object : ResponseCallback<Any>() {
            override fun onSuccess(response: Any?) {
                handleResponse(response as HttpResponse<SingCountryData>?)
            }

            override fun onFailure(e: BaseException?) {
                e?.showServerMsg()
            }

            private fun handleResponse(response: HttpResponse<SingCountryData>?) {
                // A null response, data or country list leaves the tabs and pager as they were. An
                // empty list sets adjust mode, gives zero tabs and attaches an adapter with no
                // pages.
                response?.data?.let { data ->
                    val list = data.countryList
                    if (list != null) {
                        this@SongCountryFragment.countryList = list
                        // few countries fit the width, so the tabs are spread evenly
                        commonNavigator?.setAdjustMode(list.size <= 3)
                        commonNavigator?.notifyDataSetChanged()
                        // Pages are built in the order of list, which is also the tab order, so
                        // tab index i opens the page for list[i].
                        val listFragment: MutableList<Fragment> = ArrayList()
                        for (item in list) {
                            listFragment.add(SongCountryItemFragment.newInstance(item))
                        }
                        // childFragmentManager is used because the pages are nested inside this
                        // fragment.
                        fragmentAdapter = BaseFragmentAdapter(
                            childFragmentManager,
                            listFragment,
                            ArrayList()
                        )
                        viewPager?.adapter = fragmentAdapter
                    }
                }
            }

        }))
    }

    private fun initListener() {
        SingManager.getInstance().addListener(this)
        // The whole song list area opens the dialog, not only the count text.
        songListView?.setOnClickListener {
            SongListDialog.show(fragmentManager, false)
        }
    }

    /**
     * The count stays hidden until the first update. A null jukebox or track list shows "0", and a
     * jukebox with 7 tracks shows "7".
     */
    override fun onUpdate(jukebox: Jukebox?) {
        songNumTv?.visibility = View.VISIBLE
        songNumTv?.text = (jukebox?.tracks?.size ?: 0).toString()
    }

    /**
     * A timeout changes nothing, so the last count stays on screen.
     */
    override fun onTimeout() {
    }
}
