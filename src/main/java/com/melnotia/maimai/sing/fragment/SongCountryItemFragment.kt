/*
 * Shows a paged list of one country's songs in a RecyclerView, fetched through SingApi with the
 * country code passed in the fragment arguments. onViewCreated reads that argument, binds a
 * SearchSongAdapter, requests the first page and wires load-more to request the following ones.
 * handleData moves pageIndex forward only after a page that returned songs. While its view exists
 * the fragment is registered with SingManager, and it redraws the list on each update.
 */
package com.melnotia.maimai.sing.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.sing.R
import com.melnotia.maimai.sing.SingManager
import com.melnotia.maimai.sing.SingManager.SingListener
import com.melnotia.maimai.sing.api.SingApi
import com.melnotia.maimai.sing.adapter.SearchSongAdapter
import com.melnotia.maimai.sing.bean.Jukebox
import com.melnotia.maimai.sing.bean.SingCountry
import com.melnotia.maimai.sing.bean.SingCountryData
import com.melnotia.maimai.sing.bean.SingSong

/**
 * @description 国家榜单item页面
 */
class SongCountryItemFragment : BaseFragment(), SingListener {

    /**
     * Stays null when the fragment is created without a country, and the request then sends a null
     * country code.
     */
    private var songCountry: SingCountry? = null
    private var recyclerView: RecyclerView? = null
    /** 搜索结果适配器 */
    private var songAdapter: SearchSongAdapter? = null

    private val defaultPageIndex:Int = 1
    /**
     * Page requested by the next call. It starts at 1 and is bumped after each page that returned
     * songs, so each load-more call asks for the following page.
     */
    private var pageIndex = defaultPageIndex
    private val pageSize = 20

    override fun getLayoutId(): Int {
        return R.layout.sing_fragment_country
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //get from arguments
        if (arguments?.containsKey(KEY_SING_COUNTRY) == true) {
            songCountry = arguments?.getSerializable(KEY_SING_COUNTRY) as SingCountry
        }
        initView()
        initData()
        initListener()

        // Paired with removeListener in onDestroyView, so the listener is registered only while
        // the view exists.
        SingManager.get().addListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        SingManager.get().removeListener(this)
    }

    private fun initView() {
        recyclerView = findViewById(R.id.rcv_sing_country)
    }

    private fun initData() {
        songAdapter = SearchSongAdapter()
        songAdapter?.bindToRecyclerView(recyclerView)

        // Reset so that a recreated view starts again from the first page instead of continuing
        // from where the old view stopped.
        pageIndex = defaultPageIndex
        getCountrySongList()
    }

    private fun initListener() {
        songAdapter?.loadMoreModule?.setOnLoadMoreListener {
            getCountrySongList()
        }
    }

    private fun getCountrySongList() {
        val api = SingApi.getCountrySongs(pageIndex, pageSize, songCountry?.countryCode)
        addObserver(api.subscribeWith(object : ResponseCallback<Any>(){
            override fun onSuccess(`object`: Any?) {
                handleResponse(`object` as HttpResponse<SingCountryData>?)
            }

            override fun onFailure(e: BaseException?) {
                e?.showServerMsg()
                // A failed first page has no load-more footer to mark, so only later pages set the
                // footer to its failed state.
                if (pageIndex != defaultPageIndex) {
                    songAdapter?.loadMoreModule?.loadMoreFail()
                }
            }

            fun handleResponse(response: HttpResponse<SingCountryData>?) {
                handleData(response?.data?.songList)
            }

            override fun onFinish() {
                super.onFinish()
                // Runs after both success and failure. The empty view is inflated once, on the
                // first finished request, and the adapter shows it whenever the list has no items.
                if (songAdapter?.hasEmptyView() != true) {
                    val emptyView = LayoutInflater.from(context).inflate(R.layout.sing_layout_empty, null)
                    songAdapter?.setEmptyView(emptyView)

                }
            }
        }))
    }

    private fun handleData(dataList: List<SingSong>?) {
        // The first page replaces the list and scrolls to the top, and later pages are appended.
        // For example, with pageSize 20, a first page of 20 songs sets pageIndex to 2. A next call
        // returning 7 songs appends them, sets pageIndex to 3 and ends load-more.
        if (pageIndex == defaultPageIndex) {
            if (ListUtils.isEmpty(dataList)) {
                songAdapter?.loadMoreModule?.loadMoreEnd()
            }else {
                pageIndex++
            }
            songAdapter?.setNewInstance(dataList?.toMutableList())
            // Turns off load-more when the first page is too short to fill the screen.
            songAdapter?.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
            recyclerView?.scrollToPosition(0)

        } else {
            if (dataList == null || dataList.size <= 0) {
                songAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                pageIndex ++
                // a full page means more data may follow
                if (dataList.size >= pageSize) {
                    songAdapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    songAdapter?.loadMoreModule?.loadMoreEnd()
                }
                songAdapter?.addData(dataList)
            }
        }
    }

    override fun onUpdate(jukebox: Jukebox?) {
        // Redraws every row on each jukebox change and does not use the jukebox argument.
        songAdapter?.notifyDataSetChanged()
    }

    override fun onTimeout() {

    }

    companion object {

        private const val KEY_SING_COUNTRY = "KEY_SING_COUNTRY"

        /**
         * With a null country no arguments are set, so onViewCreated leaves songCountry null.
         */
        fun newInstance(songCountry: SingCountry?): SongCountryItemFragment {
            val fragment = SongCountryItemFragment()
            //put param into arguments
            if (songCountry != null) {
                val bundle = Bundle()
                bundle.putSerializable(KEY_SING_COUNTRY, songCountry)
                fragment.arguments = bundle
            }
            return fragment
        }
    }
}
