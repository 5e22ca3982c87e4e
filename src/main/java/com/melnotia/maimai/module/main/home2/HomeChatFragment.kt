/*
 * Shows a two-column grid of chat rooms. The grid is filled first from a list cached on disk and
 * then from the server, with group header rows and one banner row mixed in. downRefresh fires on
 * pull-down, at start, or after 30 minutes away. It posts a refresh event, refreshes the rank view
 * and starts the banner and room-list requests side by side. handleRoomList flattens grouped
 * entries into HomeItem rows. loadHomeBanner patches the banner into whatever list is already
 * shown, so the banner lands correctly whichever response comes first. A sticky event can ask to
 * enter a random room among the first four. If no rooms are listed yet, that request waits for the
 * next server list.
 */
package com.melnotia.maimai.module.main.home2

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.event.EventBusHelper as EventBus
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.events.EnterPopularRandomRoomEvent
import com.melnotia.maimai.module.chatroom.ChatRoomNavigator
import com.melnotia.maimai.module.chatroom.rank.home.HomeRankView
import com.melnotia.maimai.module.launch.LaunchRouter
import com.melnotia.maimai.module.main.guide.HomeGuideHelper
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.banner.PageBannerEntry
import com.melnotia.maimai.net.model.home.HomeRoomListEntry
import com.melnotia.maimai.net.model.home.HomeRoomListItemInfo
import com.melnotia.maimai.analytics.EventTracker
import com.melnotia.maimai.ui.StatusBarUtils
import com.melnotia.maimai.utils.DelayedTasks
import com.melnotia.maimai.utils.ListStorage
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlin.random.Random
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeChatFragment : BaseFragment() {
    private var homeRecyclerView: RecyclerView? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var homeChatAdapter: HomeChatAdapter? = null
    private var rankView: HomeRankView? = null
    /**
     * Wall-clock time of the last downRefresh call, in ms. onVisible and onResume compare it with
     * 1800000 ms (30 minutes) to decide on an automatic refresh.
     */
    private var mLastRequestTime: Long = 0
    /**
     * Set in onPause and cleared in onResume, so the 30-minute check in onResume runs only after a
     * real pause and not on the first resume.
     */
    private var mIsPause = false
    /**
     * Registered on the event bus in lazyData and unregistered in onInvisible.
     */
    private var checkDaily = CheckDaily(this)

    /**
     * Last banner response; it stays null until loadHomeBanner succeeds. handleRoomList reads it
     * to place the banner after the first group.
     */
    private var homeBannerEntry: PageBannerEntry? = null
    /**
     * Set when a random room entry is asked for while no room rows exist. The next server list
     * clears it and performs the entry.
     */
    private var needEnterRandomRoom = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_home2
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 顶部留出标题栏和状态栏的高度
        var topMargin =
            ResourceUtils.dp2px(mContext, 59f)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            topMargin += StatusBarUtils.getStatusBarHeight(mContext)
        }
        val srlHome = view.findViewById<View>(R.id.srl_home)
        // The view's params must be FrameLayout params, or this cast throws. A missing view gives
        // null and skips the change.
        val layoutParams = srlHome?.layoutParams as FrameLayout.LayoutParams?
        layoutParams?.topMargin = topMargin
        // The params are assigned back so the new margin triggers a layout pass.
        srlHome?.layoutParams = layoutParams
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The order matters: views must be found before initData binds the adapter, and the
        // adapter must exist before initListener attaches to it. Otherwise the null-safe calls
        // silently skip.
        initView()
        initData()
        initListener()
        HomeGuideHelper.getInstance().init(activity)
    }

    private fun initView() {
        refreshLayout = findViewById(R.id.srl_home) as SmartRefreshLayout?
        homeRecyclerView = findViewById(R.id.rcv_home) as RecyclerView?
        rankView = findViewById(R.id.iv_home_header_rank) as HomeRankView?
    }


    private fun initData() {
        val manager = GridLayoutManager(mContext, 2)
        homeRecyclerView?.layoutManager = manager
        homeChatAdapter = HomeChatAdapter()
        homeChatAdapter?.bindToRecyclerView(homeRecyclerView)
        homeChatAdapter?.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            // i1 is the adapter position. A room row takes one of the two spans, so rooms sit two
            // per row. Header and banner rows take both spans and fill the width.
            override fun getSpanSize(gridLayoutManager: GridLayoutManager, i: Int, i1: Int): Int {
                val item: HomeItem? = homeChatAdapter?.getItem(i1)
                return if (item?.homeInfo != null) {
                    1
                } else {
                    2
                }
            }
        })


        //从缓存里面读取上次显示的房间列表
        Observable.create<List<HomeRoomListEntry>> {
            it.onNext(ListStorage.read(HomeRoomListEntry::class.java, KEY_HOME_LIST))
            it.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<List<HomeRoomListEntry>> {
                handleRoomList(
                    it,
                    true
                )
            })

        downRefresh()
    }

    private fun initListener() {
        // Only pull-down refresh is used; the list has no paging.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setEnableRefresh(true)
        refreshLayout?.setOnRefreshListener { downRefresh() }

        homeRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The rank view animates only while the list is idle; any drag or fling pauses it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    startView()
                } else {
                    pauseView()
                }
            }
        })

        //排行榜
        rankView?.setOnClickListener {
            mContext.startActivity(LaunchRouter.page(mContext, LaunchRouter.RANK))
            EventTracker.track("Click_Firstpage_Leaderboard")
        }

        // Only room rows carry homeInfo, so taps on header and banner rows do nothing.
        homeChatAdapter?.setOnItemClickListener { adapter, view, position ->
            val item = homeChatAdapter?.getItem(position)
            item?.homeInfo?.let {
                enterRoom(it)
            }
        }

        //直播间标签更多是组内所有房间
        homeChatAdapter?.addChildClickViewIds(R.id.layout_item_group)
        // A tap on a group header opens the tag page only when that group allows more (copied from
        // entry.enableLoad in handleRoomList).
        homeChatAdapter?.setOnItemChildClickListener { adapter, view, position ->

            when (view.id) {
                R.id.layout_item_group -> {
                    val item = homeChatAdapter?.getItem(position)

                    item?.let {
                        if (it.groupMore) {
                            HomeTagsActivity.start(context, it.groupType, it.groupName)
                        }
                    }

                }
            }

        }
    }


    private fun enterRoom(info: HomeRoomListItemInfo?) {
        val now = System.currentTimeMillis()
        // Debounce shared through AppState: a tap at 1000 ms followed by one at 1400 ms drops the
        // second. The stamp is saved before the null check, so even a null info uses up the
        // window.
        if (now - AppState.lastClickTime < 500) {
            return
        }
        AppState.lastClickTime = System.currentTimeMillis()
        if (info == null || mContext == null) {
            return
        }
        ChatRoomNavigator.enterRoom(mContext as FragmentActivity, info.roomId)
        AppState.enterSource = "room"
    }

    private fun loadRoomList() {
        addObserver(MaiMaiAgent.getHomeRoomList()
            .subscribeWith(object : ResponseCallback<HttpResponse<MutableList<HomeRoomListEntry>>>() {
                override fun onSuccess(t: HttpResponse<MutableList<HomeRoomListEntry>>?) {
                    handleRoomList(t?.data,false)
                }

                override fun onFailure(e: BaseException?) {
                    e?.showServerMsg()
                }

                // Runs after both success and failure. It installs the empty view shown when the
                // list has no rows, then stops the refresh spinner.
                override fun onFinish() {
                    super.onFinish()
                    if(homeChatAdapter!=null) {
                        val emptyView = LayoutInflater.from(mContext).inflate(R.layout.layout_empty_home, null)
                        homeChatAdapter!!.setEmptyView(emptyView)
                    }
                    refreshLayout?.finishRefresh()
                }
            }))
    }




    /**
     * 拉取banner
     */
    private fun loadHomeBanner() {
        addObserver(
            MaiMaiAgent.getHomePageBanner()
                .subscribeWith(object : ResponseCallback<HttpResponse<PageBannerEntry>>() {
                    override fun onSuccess(t: HttpResponse<PageBannerEntry>?) {
                        homeBannerEntry = t?.data
                        //可能之前有位置
                        var bannerPosition = -1
                        var needChangeExistBanner = false

                        homeChatAdapter?.data?.let {
                            var index = 0
                            for (item in it) {
                                if(item.groupIndex == 1){
                                    //插在第二组之前
                                    bannerPosition = index
                                    break
                                }

                                if (item.homeBanner != null) {
                                    //之前有banner
                                    bannerPosition = index
                                    needChangeExistBanner = true
                                    break
                                }
                                index++
                            }

                            // With no banners in the response, any banner already shown is removed
                            // and nothing is added.
                            if (homeBannerEntry == null || ListUtils.isEmpty(homeBannerEntry?.bannerList)) {
                                //没有banner，如果有则删除
                                if (needChangeExistBanner) {
                                    homeChatAdapter?.remove(bannerPosition)
                                }
                                return
                            }

                            //显示有banner
                            //重新造一个，加进去
                            val item: HomeItem? = HomeItem()
                            item!!.homeBanner = homeBannerEntry

                            if (needChangeExistBanner) {
                                // Writing to the backing list does not notify the view, so the
                                // changed position is reported by hand.
                                homeChatAdapter?.data?.set(bannerPosition, item)
                                homeChatAdapter?.notifyItemChanged(bannerPosition)
                            } else {
                                if (bannerPosition >= 0) {
                                    homeChatAdapter?.addData(bannerPosition, item)
                                } else {
                                    homeChatAdapter?.addData(item)
                                }
                            }

                        }

                    }

                    override fun onFailure(e: BaseException?) {
                        e?.showServerMsg()
                    }
                })
        )
    }




    /**
     * 处理房间列表
     * @param fromDisk 是否来自本地
     */
    private fun handleRoomList(datas: List<HomeRoomListEntry>?, fromDisk:Boolean){
        //需要扁平化处理成总的列表
        val totalHomeList = ArrayList<HomeItem?>()

        if (datas != null) {

            //来自服务器的数据才需要写磁盘
            if (!fromDisk) {
                DelayedTasks.post(Runnable {
                    //存起来
                    datas.let {
                        ListStorage.write(datas, KEY_HOME_LIST)
                    }
                })
            }

            // anchorInfo is the first room in the whole list; type20Info is the first room whose
            // roomType is 20.
            var anchorInfo: HomeRoomListItemInfo? = null
            var type20Info: HomeRoomListItemInfo? = null

            //平铺显示
            var index = 0
            for (entry in datas) {
                //组标签
                if (!TextUtils.isEmpty(entry.groupName) || !TextUtils.isEmpty(entry.groupIcon)) {
                    val item = HomeItem()
                    item.groupIndex = index
                    item.groupName = entry.groupName
                    item.groupIcon = entry.groupIcon
                    item.groupMore = entry.enableLoad
                    item.groupType = entry.type
                    totalHomeList.add(item)
                }

                //房间
                if (entry.rooms != null) {
                    for (homeInfo in entry.rooms!!) {
                        val item = HomeItem()
                        item.groupIndex = index
                        item.homeInfo = homeInfo
                        totalHomeList.add(item)
                        if (anchorInfo == null) {
                            anchorInfo = homeInfo
                        }
                        if (type20Info == null && homeInfo.roomType == 20) {
                            type20Info = homeInfo
                        }

                    }
                }

                //加入banner，放在第一组房间后面
                if (index == 0 && homeBannerEntry != null) {
                    if (!ListUtils.isEmpty(homeBannerEntry!!.bannerList)) {
                        //拼接banner
                        val item: HomeItem? = HomeItem()
                        item!!.homeBanner = homeBannerEntry
                        totalHomeList.add(item)
                    }
                }

                index++
            }
            //记录首页第一个房间
            AppState.homeRoomItem = anchorInfo
            AppState.firstType20RoomInfo = type20Info
        }

        // This replaces the whole list, so a null datas clears every row shown.
        homeChatAdapter?.setNewInstance(totalHomeList)
        //需要随机进入房间，且是缓存的直接返回，等着服务器数据返回后再进入
        if(!fromDisk && needEnterRandomRoom){
            needEnterRandomRoom = false
            enterRandomTop4Room()
        }

    }

    private fun downRefresh() {
        // Tells other listeners that a pull-down refresh has started.
        sendMessage(OnDownRefreshEvent())

        rankView?.refresh()
        loadHomeBanner()
        loadRoomList()
        // The time is taken when the requests start, not when they finish.
        mLastRequestTime = System.currentTimeMillis()
    }


    private fun pauseView() {
        rankView?.pause()
    }

    private fun startView() {
        rankView?.start()
    }

    override fun onVisible() {
        super.onVisible()
        //刷新数据
        if (isFragmentCreated) {
            // autoRefresh drives the refresh listener, which calls downRefresh. isFragmentCreated
            // keeps this from touching views that do not exist yet.
            if (System.currentTimeMillis() - mLastRequestTime >= 1800000L) {
                refreshLayout?.autoRefresh()
            }
            startView()
            HomeGuideHelper.getInstance().attach()
        }
    }

    override fun onInvisible() {
        super.onInvisible()
        // This unregisters even when the fragment is not yet created, pairing with the register in
        // lazyData.
        EventBus.unregister(checkDaily)
        if (isFragmentCreated) {
            pauseView()
            HomeGuideHelper.getInstance().detach()
        }
    }

    override fun lazyData() {
        super.lazyData()
        EventBus.register(checkDaily)
    }


    override fun onResume() {
        super.onResume()
        // mIsPause limits this refresh to returning from a pause, and only once 30 minutes have
        // passed since the last request.
        if (mIsPause && System.currentTimeMillis() - mLastRequestTime >= 1800000L) {
            refreshLayout?.autoRefresh()
        }
        startView()
        HomeGuideHelper.getInstance().attach()
        mIsPause = false
    }

    override fun onPause() {
        super.onPause()
        pauseView()
        HomeGuideHelper.getInstance().detach()
        mIsPause = true
    }

    /**
     * Sticky delivery lets a request posted before subscription still arrive. Removing the sticky
     * copy keeps it from being delivered again to a later subscriber.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
     fun onEnterPopularRandomRoomEvent(event: EnterPopularRandomRoomEvent?) {
        EventBus.removeStickyEvent(EnterPopularRandomRoomEvent::class.java)
        enterRandomTop4Room()
    }

    private fun enterRandomTop4Room(){

        // Collects the first four room rows in list order, skipping header and banner rows. If the
        // adapter is null, nothing happens.
        homeChatAdapter?.data?.let {
            val roomList = mutableListOf<HomeRoomListItemInfo?>()
            for (item in it) {
                //只找4个房间拿来随机
                item.homeInfo?.let {
                    if (roomList.size < 4) {
                        roomList.add(it)
                    }
                }
            }

            if (roomList.size > 0) {
                //有房间才立刻随机，否则等下拉刷新完毕再进行
                val index = (0..(roomList.size - 1).coerceAtMost(3)).random(Random)
                roomList[index]?.let {
                    ChatRoomNavigator.enterRoom(mContext as FragmentActivity?, it.roomId)
                }
            } else {
                // No rooms yet, so the entry is deferred until handleRoomList gets the next server
                // list.
                needEnterRandomRoom = true
            }

        }


    }


    /**
     * Empty marker posted by downRefresh.
     */
    class OnDownRefreshEvent

    companion object {
        private const val TAG = "HomeChatFragment"
        /**
         * Storage key shared by the cache read in initData and the write in handleRoomList.
         */
        private const val KEY_HOME_LIST = "KEY_HOME_LIST"
    }
}
