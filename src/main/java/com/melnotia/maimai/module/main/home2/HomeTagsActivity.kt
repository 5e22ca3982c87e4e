/*
 * Shows a two-column grid of chat rooms for one group type, loaded page by page with
 * pull-to-refresh and load-more, and opens a room when one is tapped. start packs the optional
 * type and name into the intent, and onCreate reads them back. initView must run before initData
 * and initListener, because the first fetch and the listeners use the views and adapter it
 * creates. Every request goes through getHomeRoomList with the shared pageIndex, and handleData
 * advances that index and sets the adapter's load-more state.
 */
package com.melnotia.maimai.module.main.home2

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.module.chatroom.ChatRoomNavigator
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.home.HomeRoomListEntry
import com.melnotia.maimai.ui.widget.HeadView
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class HomeTagsActivity : BaseActivity() {
    companion object {
        private const val KEY_TYPE = "type"
        private const val KEY_NAME = "name"

        /**
         * A null type or name is left out of the bundle, so the screen falls back to type 0 and
         * keeps its default title. An Application context gets FLAG_ACTIVITY_NEW_TASK because it
         * has no task of its own to start into. A null context builds the intent but starts
         * nothing.
         */
        fun start(context: Context?, type:Int?, name:String?) {
            val intent = Intent(context, HomeTagsActivity::class.java)
            val bundle = Bundle()
            type?.let {
                bundle.putInt(KEY_TYPE, it)
            }
            name?.let {
                bundle.putString(KEY_NAME, it)
            }

            intent.putExtras(bundle)
            if(context is Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context?.startActivity(intent)
        }
    }

    private var groupType = 0
    private var groupName: String? = null
    private var headView: HeadView? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var listAdapter: HomeChatAdapter? = null

    private val defaultPageIndex = 1
    /**
     * The next page to request. It starts at 1 and is advanced only in handleData, after a
     * non-empty page arrives.
     */
    private var pageIndex = defaultPageIndex
    private val pageSize = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        if(intent?.hasExtra(KEY_TYPE) == true) {
            groupType = intent.getIntExtra(KEY_TYPE, 0)
        }
        if(intent?.hasExtra(KEY_NAME) == true) {
            groupName = intent.getStringExtra(KEY_NAME)
        }

        initView()
        initData()
        initListener()

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_hometags
    }

    private fun initView() {
        headView = findViewById(R.id.comm_title_ll)
        refreshLayout = findViewById(R.id.srl_home_tags)
        recyclerView = findViewById(R.id.rcv_home_tags);

        recyclerView?.layoutManager = GridLayoutManager(this, 2)

        listAdapter = HomeChatAdapter()
        listAdapter?.bindToRecyclerView(recyclerView)
    }

    private fun initData() {
        groupName?.let {
            headView?.setTitleText(it)
        }

        getHomeRoomList()
    }

    private fun initListener() {
        refreshLayout?.setEnableRefresh(true)
        // pulling to refresh restarts from the first page
        refreshLayout?.setOnRefreshListener(OnRefreshListener { layout ->
            pageIndex = defaultPageIndex
            getHomeRoomList()
        })

        // Load-more sends whatever pageIndex handleData left behind, so after a first page of
        // results it requests page 2.
        listAdapter?.loadMoreModule?.setOnLoadMoreListener {
            getHomeRoomList()
        }

        listAdapter?.setOnItemClickListener { adapter, view, position ->
            enterRoom(listAdapter?.getItem(position))
        }
    }

    private fun getHomeRoomList() {
        addObserver(MaiMaiAgent.getHomeRoomList(groupType, pageIndex, pageSize)
            .subscribeWith(object : ResponseCallback<HttpResponse<List<HomeRoomListEntry>>>() {
                override fun onSuccess(response: HttpResponse<List<HomeRoomListEntry>>?) {
                    // Only the first entry of the response list is read. If it or its rooms are
                    // null, handleData is not called, and on a later page load-more ends.
                    val listEntry = ListUtils.getOrNull(response?.data, 0)
                    listEntry?.rooms?.let {
                        handleData(it.map {
                            HomeItem().apply {
                                this.setHomeInfo(it)
                            }
                        })
                    } ?: run {
                        if (pageIndex != defaultPageIndex) {
                            listAdapter?.loadMoreModule?.loadMoreEnd()
                        }
                    }
                }

                override fun onFailure(e: BaseException?) {
                    e?.showServerMsg()
                    // A failure on the first page leaves the load-more state alone. Only a later
                    // page is marked as failed, which lets the adapter offer a retry.
                    if (pageIndex != defaultPageIndex) {
                        listAdapter?.loadMoreModule?.loadMoreFail()
                    }
                }

                // Stops the pull-to-refresh animation when the request finishes.
                override fun onFinish() {
                    super.onFinish()
                    refreshLayout?.finishRefresh()
                }
            }))
    }

    private fun handleData(dataList: List<HomeItem>?) {
        // On the first page, an empty result ends load-more and keeps pageIndex at 1. A non-empty
        // result moves pageIndex to 2. Either way the list is replaced, and load-more is turned
        // off if the items do not fill the screen.
        if(pageIndex == defaultPageIndex) {
            //第一页
            if(ListUtils.isNullOrEmpty(dataList)) {
                listAdapter?.loadMoreModule?.loadMoreEnd();
            }else{
                pageIndex++;
            }
            listAdapter?.setNewInstance(dataList?.toMutableList())
            listAdapter?.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
            recyclerView?.scrollToPosition(0)
        } else {
            // 加载更多的情况
            if (!dataList.isNullOrEmpty()) {
                pageIndex++;
                // With pageSize 20, a later page of 20 rooms calls loadMoreComplete so loading can
                // continue, and pageIndex moves from 2 to 3. A page of 7 rooms calls loadMoreEnd
                // instead.
                if (dataList.size >= pageSize) {
                    // 单次返回的个数大于等于一页,继续加载
                    listAdapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    listAdapter?.loadMoreModule?.loadMoreEnd()
                }
                listAdapter?.addData(dataList);
            } else {
                listAdapter?.loadMoreModule?.loadMoreEnd()
            }
        }
    }

    private fun enterRoom(item: HomeItem?) {
        //防止一段时间多次进入房间或者死操作
        if (System.currentTimeMillis() - AppState.lastClickTime < 500) { return }
        AppState.lastClickTime = System.currentTimeMillis()
        if (item == null) { return }
        // Falls back to room id 0L when the item has no home info.
        ChatRoomNavigator.enterRoom(this, item.getHomeInfo()?.roomId ?: 0L)
        // enterSource is set only after the navigation call, and only when the item was not null.
        AppState.enterSource = "room"
    }
}
