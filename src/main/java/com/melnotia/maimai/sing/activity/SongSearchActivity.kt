/*
 * Provides a song search screen that sends the typed text to SingApi page by page and shows the
 * results in a RecyclerView with load-more paging. Creating the screen finds the views, builds the
 * adapter, then wires the listeners. A search from the button or the keyboard's search key resets
 * to the first page, and scrolling to the end requests the next page. Each response goes through
 * handleData, which replaces or appends rows, moves pageIndex forward and sets the load-more
 * state. While open, the screen listens to SingManager to redraw rows on jukebox updates and to
 * EventBus room-type notices that can close it.
 */
package com.melnotia.maimai.sing.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.KeyboardUtils
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeNotify
import com.melnotia.maimai.sing.R
import com.melnotia.maimai.sing.SingManager
import com.melnotia.maimai.sing.api.SingApi
import com.melnotia.maimai.sing.adapter.SearchSongAdapter
import com.melnotia.maimai.sing.bean.Jukebox
import com.melnotia.maimai.sing.bean.SingSong

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SongSearchActivity : BaseActivity(), SingManager.SingListener {

    private var searchEt: EditText? = null
    private var searchBtn: View? = null
    private var searchRcv: RecyclerView? = null
    private var searchAdapter: SearchSongAdapter? = null

    private val defaultPageIndex = 1
    /**
     * Next page to request; it moves forward only after a page returns rows, so an empty or failed
     * request asks for the same page again.
     */
    private var pageIndex = defaultPageIndex
    private val pageSize = 20

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, SongSearchActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.sing_activity_search
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onChangeRoomTypeNotify(changeRoomTypeNotify: ChangeRoomTypeNotify) {
        // Any room type other than 20 closes the screen, and type 20 leaves it open.
        if(changeRoomTypeNotify.eType != 20){
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViews()
        // initAdapter must run before initListeners, because the load-more listener is attached
        // through searchAdapter and would be skipped while it is still null.
        initAdapter()
        initListeners()
        // Pairs with removeListener in onDestroy, so SingManager stops calling this activity once
        // it is destroyed.
        SingManager.getInstance().addListener(this)
    }

    override fun finish() {
        // The keyboard is hidden before the window closes so it does not stay open over the
        // previous screen.
        KeyboardUtils.hideSoftInput(this);
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        SingManager.getInstance().removeListener(this)
    }

    private fun findViews() {
        searchBtn = findViewById(R.id.btn_sing_search)
        searchEt = findViewById(R.id.et_sing_search)
        searchRcv = findViewById(R.id.rcv_songsearch)
    }

    private fun initListeners() {
        searchBtn?.setOnClickListener {
            // Resetting to the first page makes handleData replace the list instead of appending
            // to it.
            pageIndex  = defaultPageIndex
            searchSong()
        }
        searchEt?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                pageIndex  = defaultPageIndex
                searchSong()
                return@setOnEditorActionListener true
            } else {
                return@setOnEditorActionListener false
            }
        }
        // No reset here, so the next page is requested and appended.
        searchAdapter?.loadMoreModule?.setOnLoadMoreListener {
            searchSong()
        }
    }

    private fun initAdapter() {
        searchAdapter = SearchSongAdapter()
        searchAdapter!!.bindToRecyclerView(searchRcv)
        if(searchEt !=null){
            KeyboardUtils.showSoftInput(searchEt!!);
        }
    }

    private fun searchSong() {
        KeyboardUtils.hideSoftInput(this);
        // The adapter gets the same query text that is sent in the request.
        searchAdapter?.setSearchContent(searchEt?.text?.toString())
        addObserver(
            SingApi.searchSong(
                pageIndex,
                pageSize,
                searchEt?.text?.toString()
            ).subscribeWith(object : ResponseCallback<HttpResponse<List<SingSong>>>() {
                override fun onSuccess(response: HttpResponse<List<SingSong>>?) {
                    handleData(response?.data)
                }

                override fun onFailure(e: BaseException?) {
                    e?.showServerMsg()
                }

                override fun onFinish() {
                    super.onFinish()
                    // The empty view is attached once, after the first request finishes, whether
                    // that request succeeded or failed.
                    if (searchAdapter?.hasEmptyView() == false) {
                        searchAdapter?.setEmptyView(
                            LayoutInflater.from(getContext())
                                .inflate(
                                    R.layout.sing_layout_empty, null
                                )
                        )
                    }
                }
            })
        )
    }

    private fun handleData(resultBeanList: List<SingSong>?) {
        // Example with pageSize 20: a first page of 20 rows sets pageIndex to 2; a later page of 7
        // rows sets it to 3, ends load-more and appends the 7 rows.
        if (pageIndex == defaultPageIndex) {
            // 此次为首页数据
            if (ListUtils.isEmpty(resultBeanList)) {
                // 本次无数据，结束加载更多
                searchAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                // 本次有数据，更新分页参数
                pageIndex++
            }
            // 更新首页数据
            searchAdapter?.setNewInstance(resultBeanList?.toMutableList())
            // 数据不满一页时关闭加载更多
            searchAdapter?.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
            // A new search always starts at the top of the list.
            searchRcv?.scrollToPosition(0)
        } else {
            // 数据非首页
            if (resultBeanList == null || resultBeanList.isEmpty()) {
                // 本次分页无更多数据
                searchAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                // 本次分页有数据，更新分页参数
                pageIndex++
                if (resultBeanList.size >= pageSize) {
                    // 本次分页填满一页，本次加载完成
                    searchAdapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    // 本次分页未填满，直接结束加载
                    searchAdapter?.loadMoreModule?.loadMoreEnd()
                }
                searchAdapter?.addData(resultBeanList)
            }
        }
    }

    override fun onUpdate(jukebox: Jukebox?) {
        // Redraws every row when SingManager reports a jukebox change.
        searchAdapter?.notifyDataSetChanged()
    }

    /**
     * A timeout from SingManager changes nothing on this screen.
     */
    override fun onTimeout() {

    }

}
