/*
 * Shows an explore screen with three grids: games, countries, and the rooms of the selected
 * country, each filled from a MaiMaiAgent request registered through addObserver.
 * onActivityCreated runs initView, initData and initListener in that order, because the requests
 * and listeners use the adapters that initView creates. The refresh, country-click and load-more
 * paths all share pageIndex and countryAdapter.selectCountry, and handleData reads and advances
 * pageIndex. A game click finds a room id, then opens the chat room through ChatRoomNavigator with
 * a Bundle carrying an ActionType number.
 */
package com.melnotia.maimai.module.main.home2

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.UserSessionHelper as UserSession
import com.melnotia.maimai.components.LudoComponentUtils
import com.melnotia.maimai.components.ModuleLauncher
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.AppContext
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.module.chatroom.ChatRoomNavigator
import com.melnotia.maimai.module.main.home2.voice.list.TabVoiceActivity
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.home.ExploreGameAlive
import com.melnotia.maimai.net.model.home.ExploreGameConfig
import com.melnotia.maimai.net.model.home.ExploreLuckyWheelConfig
import com.melnotia.maimai.net.model.home.HomeCountry
import com.melnotia.maimai.net.model.home.HomeRoomListEntry
import com.melnotia.maimai.ui.StatusBarUtils
import com.melnotia.maimai.utils.ToastUtils2
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class ExploreFragment : BaseFragment() {
    private var refreshLayout: SmartRefreshLayout? = null

    // 游戏栏
    private var gameAdapter: ExploreGameAdapter? = null

    // 国家栏
    private var countryRecyclerView: RecyclerView? = null
    private var countryAdapter: ExploreCountryAdapter? = null

    // 房间列表栏
    private var listRecyclerView: RecyclerView? = null
    private var listAdapter: HomeChatAdapter? = null

    /**
     * Maps a view id to the view found the first time getCachedView looks it up. onDestroyView
     * clears it, so a recreated view hierarchy is searched afresh.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * Seeded in initView with the two fixed entries, 110 and 111, so the game grid shows them
     * before getGames returns; getGames builds its own local list instead of changing this one.
     */
    private val gameList: MutableList<ExploreGameConfig> = mutableListOf()
    private val defaultPageIndex = 1
    /**
     * Holds the next page to request. It starts at 1, goes back to 1 on refresh or country click,
     * and handleData raises it only after a non-empty page. Example: a first page of 20 rooms
     * makes it 2; a later page of 5 makes it 3 and ends load-more.
     */
    private var pageIndex = defaultPageIndex
    /**
     * Sent with each room request and compared in handleData to decide whether another page may
     * exist.
     */
    private val pageSize = 20

    override fun getLayoutId(): Int {
        return R.layout.fragment_explore
    }

    /**
     * The top margin is 59dp converted to pixels, plus the status bar height on KitKat and later.
     * Example: at density 2 with a 48px status bar, 118 + 48 = 166px.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var topMargin = ResourceUtils.dpToPx(mContext, 59f)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            topMargin += StatusBarUtils.getStatusBarHeight(mContext)
        }
        val layoutParams = view.findViewById<View>(R.id.srl_explore)?.layoutParams as FrameLayout.LayoutParams?
        layoutParams?.topMargin = topMargin
        // Assigning the params back makes the view take up the new margin.
        view.findViewById<View>(R.id.srl_explore)?.layoutParams = layoutParams
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // These are nullable casts, so a missing id leaves the field null and later safe calls
        // just skip it.
        refreshLayout = findViewById(R.id.srl_explore) as SmartRefreshLayout?
        countryRecyclerView = findViewById(R.id.rcv_explore_country) as RecyclerView?
        listRecyclerView = findViewById(R.id.rcv_explore_list) as RecyclerView?
        // 游戏栏
        val gameLayoutManager = GridLayoutManager(mContext, 3)
        (getCachedView(R.id.rcv_game) as RecyclerView?)?.layoutManager = gameLayoutManager
        (getCachedView(R.id.rcv_game) as RecyclerView?)?.addItemDecoration(ExploreGameDecoration())
        gameAdapter = ExploreGameAdapter()
        gameAdapter?.bindToRecyclerView(getCachedView(R.id.rcv_game) as RecyclerView?)
        // A null config or an unmatched gameType does nothing. 110, 111 and 7 open screens
        // directly. 1 and 5 ask the server for a room and fall back to UserSession.getRoomId()
        // when the room id is null or the request fails. 2, 3, 4 and 6 first check through
        // jumpBeforeGameAlive.
        gameAdapter?.setOnItemClickListener { _, _, position ->
            val exploreGameConfig = gameAdapter?.getItem(position) as ExploreGameConfig?
            when (exploreGameConfig?.gameType) {
                110 -> ModuleLauncher.openPkSquare(activity, 0)
                111 -> TabVoiceActivity.start(activity)
                1 -> {
                    addObserver(MaiMaiAgent.getLuckyWheelRoom()
                        .subscribeWith(object : ResponseCallback<HttpResponse<ExploreLuckyWheelConfig>?>() {
                            override fun onSuccess(response: HttpResponse<ExploreLuckyWheelConfig>?) {
                                super.onSuccess(response)
                                val roomId = response?.data?.roomId
                                jumpRoomAndOpenGame(roomId ?: UserSession.getRoomId(), 4)
                            }

                            override fun onFailure(e: BaseException?) {
                                super.onFailure(e)
                                jumpRoomAndOpenGame(UserSession.getRoomId(), 4)
                            }
                        }))
                }
                2 -> {
                    jumpBeforeGameAlive(exploreGameConfig!!.gameType!!, 9)
                }
                3 -> {
                    jumpBeforeGameAlive(exploreGameConfig!!.gameType!!, 7)
                }
                5 -> {
                    addObserver(MaiMaiAgent.getBigWinnerRoom()
                        .subscribeWith(object : ResponseCallback<HttpResponse<ExploreLuckyWheelConfig>?>() {
                            override fun onSuccess(response: HttpResponse<ExploreLuckyWheelConfig>?) {
                                super.onSuccess(response)
                                val roomId = response?.data?.roomId
                                jumpRoomAndOpenGame(roomId ?: UserSession.getRoomId(), 13)
                            }

                            override fun onFailure(e: BaseException?) {
                                super.onFailure(e)
                                jumpRoomAndOpenGame(UserSession.getRoomId(), 13)
                            }
                        }))
                }
                4 -> {
                    jumpBeforeGameAlive(exploreGameConfig!!.gameType!!, 12)
                }
                6 -> {
                    jumpBeforeGameAlive(exploreGameConfig!!.gameType!!, 14)
                }
                7 -> {
                    LudoComponentUtils.openSquare(activity)
                }
            }
        }
        gameList.clear()
        gameList.add(ExploreGameConfig(110))
        gameList.add(ExploreGameConfig(111))
        gameAdapter?.setNewInstance(gameList)

        // 国家栏
        val countryLayoutManager = GridLayoutManager(mContext, 3)
        countryRecyclerView?.layoutManager = countryLayoutManager
        countryRecyclerView?.addItemDecoration(CountryListDecoration())
        countryAdapter = ExploreCountryAdapter()
        countryAdapter?.bindToRecyclerView(countryRecyclerView)
        // 房间列表栏
        val listLayoutManager = GridLayoutManager(mContext, 2)
        listRecyclerView?.layoutManager = listLayoutManager
        listAdapter = HomeChatAdapter()
        listAdapter?.bindToRecyclerView(listRecyclerView)
    }

    /**
     * Asks the server whether gameType is alive. Null data or a null flag counts as not alive and
     * shows the not_alive toast. On true it enters the default room with roomGameType as the
     * action; on failure it shows the server message and does not navigate.
     */
    private fun jumpBeforeGameAlive(gameType: Int, roomGameType: Int) {
        addObserver(MaiMaiAgent.getGameAlive(gameType)
            .subscribeWith(object : ResponseCallback<HttpResponse<ExploreGameAlive?>?>() {
                override fun onSuccess(response: HttpResponse<ExploreGameAlive?>?) {
                    super.onSuccess(response)
                    val alive = response?.data?.alive ?: false
                    if (alive) {
                        jumpRoomAndOpenGame(roomGameType)
                    } else {
                        ToastUtils2.show(R.string.not_alive)
                    }
                }

                override fun onFailure(e: BaseException?) {
                    super.onFailure(e)
                    e?.showServerMsg()
                }
            }))
    }

    /**
     * 进入默认房间(优先使用已记录的房间 id)
     */
    private fun jumpRoomAndOpenGame(roomGameType: Int) {
        // A lastRoomId of 0 means no room is recorded. Example: 0 picks the user's own room id,
        // while 12345 is used as is.
        val roomId = if (AppState.lastRoomId == 0L) {
            UserSession.getRoomId()
        } else {
            AppState.lastRoomId
        }
        jumpRoomAndOpenGame(roomId, roomGameType)
    }

    private fun jumpRoomAndOpenGame(roomId: Long, roomGameType: Int) {
        val args = Bundle()
        // The action number travels to the chat room under the "ActionType" key.
        args.putInt("ActionType", roomGameType)
        ChatRoomNavigator.enterRoomWithAction(AppContext.getActivityContext(context) as FragmentActivity, roomId, args)
    }

    private fun initData() {
        fetchData()
    }

    /**
     * Runs at start and on every pull-to-refresh. The three requests run independently, and only
     * the room request's onFinish stops the refresh indicator.
     */
    private fun fetchData() {
        // 获取游戏列表
        getGames()
        // 获取国家列表
        getCountryList()
        // 获取房间列表
        getCountryRooms()
    }

    private fun getGames() {
        addObserver(MaiMaiAgent.getExploreGames()
            .subscribeWith(object : ResponseCallback<HttpResponse<List<ExploreGameConfig>?>?>() {
                override fun onSuccess(response: HttpResponse<List<ExploreGameConfig>?>?) {
                    super.onSuccess(response)
                    // Null or empty data leaves the current list, for example the two seeded
                    // entries, unchanged. Otherwise the two fixed entries always come before the
                    // server's games.
                    if (!ListUtils.isEmpty(response?.data)) {
                        val gameList = mutableListOf<ExploreGameConfig>()
                        gameList.add(ExploreGameConfig(110))
                        gameList.add(ExploreGameConfig(111))
                        gameList.addAll(response!!.data!!)
                        gameAdapter?.setNewInstance(gameList)
                    }
                }

                override fun onFailure(e: BaseException?) {
                    super.onFailure(e)
                    e?.showServerMsg()
                }
            }))
    }

    private fun getCountryList() {
        // Fetches only while the adapter is empty, so a refresh after a successful load does not
        // request countries again.
        if ((countryAdapter?.itemCount ?: 0) <= 0) {
            addObserver(MaiMaiAgent.getCountryList()
                .subscribeWith(object : ResponseCallback<HttpResponse<List<HomeCountry>?>?>() {
                    override fun onSuccess(response: HttpResponse<List<HomeCountry>?>?) {
                        countryAdapter?.setNewInstance(response?.data?.toMutableList())
                    }

                    override fun onFailure(e: BaseException?) {
                        e?.showServerMsg()
                    }
                }))
        }
    }

    private fun getCountryRooms() {
        // Sends the selected country code, which is null before any selection, together with the
        // current page.
        addObserver(MaiMaiAgent.getCountryRooms(countryAdapter?.selectCountry?.countryCode, pageIndex, pageSize)
            .subscribeWith(object : ResponseCallback<HttpResponse<List<HomeRoomListEntry>?>?>() {
                override fun onSuccess(response: HttpResponse<List<HomeRoomListEntry>?>?) {
                    // Only the first entry of the response is used. A non-empty countryCode on it
                    // replaces the selection, which lets the server choose the country when none
                    // is picked.
                    val data = ListUtils.getItem(response?.data, 0)
                    if (!TextUtils.isEmpty(data?.countryCode)) {
                        countryAdapter?.selectCountry = HomeCountry(data?.countryCode)
                    }

                    val list: MutableList<HomeItem>? = data?.rooms?.map {
                        val item = HomeItem()
                        item.homeInfo = it
                        return@map item
                    }?.toMutableList()
                    // A null rooms list skips handleData, and on a later page ends load-more. An
                    // empty list still reaches it, and on the first page that ends load-more.
                    if (list != null) {
                        handleData(list)
                    } else if (pageIndex != defaultPageIndex) {
                        listAdapter?.loadMoreModule?.loadMoreEnd()
                    }
                }

                override fun onFailure(e: BaseException?) {
                    e?.showServerMsg()
                    // A failed first page leaves load-more alone; a failed later page marks
                    // load-more as failed.
                    if (pageIndex != defaultPageIndex) {
                        listAdapter?.loadMoreModule?.loadMoreFail()
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    // Stops the pull-to-refresh indicator started by the listener in initListener.
                    refreshLayout?.finishRefresh()
                }
            }))
    }

    private fun handleData(list: MutableList<HomeItem>?) {
        // The first page replaces the list and scrolls to the top; later pages append. Example: an
        // empty first page ends load-more and keeps pageIndex at 1.
        if (pageIndex == defaultPageIndex) {
            if (ListUtils.isEmpty(list)) {
                listAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                pageIndex++
            }
            listAdapter?.setNewInstance(list?.toMutableList())
            // Hands the new first page to the load-more module to decide whether load-more stays
            // enabled.
            listAdapter?.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
            listRecyclerView?.scrollToPosition(0)
        } else {
            if (list.isNullOrEmpty()) {
                listAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                pageIndex++
                if (list.size >= pageSize) {
                    listAdapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    listAdapter?.loadMoreModule?.loadMoreEnd()
                }
                listAdapter?.addData(list)
            }
        }
    }

    private fun initListener() {
        refreshLayout?.setEnableRefresh(true)
        // A refresh resets paging and refetches games, countries and rooms.
        refreshLayout?.setOnRefreshListener{ refreshLayout ->
            pageIndex = defaultPageIndex
            fetchData()
        }
        // 分页加载监听
        listAdapter?.loadMoreModule?.setOnLoadMoreListener {
            // Requests the page pageIndex already points to, since handleData advanced it after
            // the last page.
            getCountryRooms()
        }
        // 国家列表点击
        countryAdapter?.setOnItemClickListener { _, _, position ->
            countryAdapter?.selectCountry = countryAdapter?.getItem(position)
            pageIndex = defaultPageIndex
            getCountryRooms()
        }
        // 房间列表点击
        listAdapter?.setOnItemClickListener { _, _, position ->
            enterRoom(listAdapter?.getItem(position))
        }
    }

    private fun enterRoom(item: HomeItem?) {
        // Drops a click within 500 ms of the last time recorded in AppState.lastClickTime.
        // Example: a click at 1000 ms then at 1300 ms gives 300 < 500, so the second is ignored.
        if (System.currentTimeMillis() - AppState.lastClickTime < 500) {
            return
        }
        AppState.lastClickTime = System.currentTimeMillis()
        mContext?.also { context ->
            item?.also { homeItem ->
                ChatRoomNavigator.enterRoom(context as FragmentActivity, homeItem.homeInfo?.roomId ?: 0L)
                AppState.enterSource = "room"
            }
        }
    }

    /**
     * Returns the cached view, or else searches the current root view and caches only a non-null
     * result. It returns null before the fragment has a view.
     */
    fun getCachedView(viewId: Int): View? {
        var view = viewCache[viewId]
        if (view == null) {
            view = getView()?.findViewById<View?>(viewId)?.apply {
                viewCache[viewId] = this
            }
        }
        return view
    }

    fun clearCachedViews() {
        viewCache.clear()
    }

    companion object {
        private const val KEY_SELECT_COUNTRY = "KEY_SELECT_COUNTRY"
    }


    /**
     * Drops cached views together with the view hierarchy they belong to.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }
}
