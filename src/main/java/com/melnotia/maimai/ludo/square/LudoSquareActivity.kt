/*
 * Shows a three-tab ludo screen of hot games, a ranking and daily stars, all in one shared
 * RecyclerView. The tab index in currentSelect drives everything. The launch extra sets it, and
 * setupButtonState restyles the tabs and shows or hides the create button, rule text, own-rank row
 * and list outline to match it. loadData, or a click on another tab, then starts the matching
 * request. Each success callback drops its reply if the tab changed meanwhile; otherwise it builds
 * a fresh adapter for the list and toggles the empty view. The inner adapters bind rows and send
 * taps to room entry or a user profile through the activity.
 */
package com.melnotia.maimai.ludo.square

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.components.AppRouter as ProfileNavigator
import com.melnotia.maimai.module.chatroom.ChatRoomNavigator
import com.melnotia.maimai.UserSessionHelper as UserSession
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.ludo.R
import com.melnotia.maimai.ludo.api.LudoApi
import com.melnotia.maimai.ludo.bean.LudoDailyStar
import com.melnotia.maimai.ludo.bean.LudoGameItem
import com.melnotia.maimai.ludo.bean.LudoHotInfo
import com.melnotia.maimai.ludo.bean.LudoRankInfo
import com.melnotia.maimai.ludo.bean.LudoRankItem
import com.melnotia.maimai.ludo.bean.LudoStarInfo
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.ui.glide.ImageLoader2

import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.ui.widget.powerful.PowerFrameLayout

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class LudoSquareActivity : BaseActivity(){
    /**
     * Selected tab: 0 is hot games, 1 is ranking and 2 is daily stars. The click handlers write
     * it, and setupButtonState, loadData and every request callback read it. A value outside 0..2
     * matches no branch in those methods, so nothing is styled or loaded.
     */
    var currentSelect = 0
    /**
     * Set to this in onCreate; the ranking and star adapters use it as the FragmentActivity passed
     * to profile navigation.
     */
    var ludoSquareActivity: LudoSquareActivity? =null
    /**
     * Each of these properties calls findViewById on every read, so no view reference is cached
     * between uses.
     */
    private val tab_1: View get() = findViewById(R.id.tab_1)
    private val tab_2: View get() = findViewById(R.id.tab_2)
    private val tab_3: View get() = findViewById(R.id.tab_3)
    private val rule: TextView get() = findViewById(R.id.rule)
    private val create: View get() = findViewById(R.id.create)
    private val empty: View get() = findViewById(R.id.empty)
    private val recycle_view: RecyclerView get() = findViewById(R.id.recycle_view)
    private val recycle_view_parent: PowerFrameLayout get() = findViewById(R.id.recycle_view_parent)
    private val myrank: View get() = findViewById(R.id.myrank)
    private val img: ImageView get() = findViewById(R.id.img)
    private val num: TextView get() = findViewById(R.id.num)
    private val name: TextView get() = findViewById(R.id.name)
    private val avatar: ImageView get() = findViewById(R.id.avatar)
    private val gold: TextView get() = findViewById(R.id.gold)
    companion object {
        // Puts the wanted tab index under the "tab" extra, which onCreate reads back into
        // currentSelect.
        fun start(activity: Activity?, tab :Int) {
            val intent = Intent(activity, LudoSquareActivity::class.java)
            intent.putExtra("tab",tab)
            activity?.apply {
                startActivity(intent)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_ludo_square
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra falls back to 0, the hot-games tab.
        currentSelect = intent.getIntExtra("tab",0)
        ludoSquareActivity = this
        // Views are styled and wired before the first request, so the callback finds the tab state
        // already set.
        setupView()
        loadData()
    }


    private fun setupView() {
        setupButtonState()
        // A click on the tab already shown returns early, so it neither restyles nor re-requests;
        // the other tabs below follow the same pattern.
        tab_1.setOnClickListener {
            if (currentSelect == 0) {
                return@setOnClickListener
            }
            currentSelect = 0
            setupButtonState()
            loadHot()
        }
        tab_2.setOnClickListener {
            if (currentSelect == 1) {
                return@setOnClickListener
            }
            currentSelect = 1
            setupButtonState()
            loadRanking()
        }

        tab_3.setOnClickListener {
            if (currentSelect == 2) {
                return@setOnClickListener
            }
            currentSelect = 2
            setupButtonState()
            loadStar()
        }
    }

    private fun setupButtonState() {
        // Only one tab gets the ludobtngc background and the other two get ludoanbtngc. The rule
        // text shows on tabs 1 and 2, the create button only on tab 0, and the own-rank row only
        // on tab 1. The empty view is hidden here until a reply decides it.
        when (currentSelect) {
            0 -> {
                tab_1.setBackgroundResource(R.mipmap.ludobtngc)
                tab_2.setBackgroundResource(R.mipmap.ludoanbtngc)
                tab_3.setBackgroundResource(R.mipmap.ludoanbtngc)
                rule.visibility = View.GONE
                create.visibility = View.VISIBLE
                empty.visibility = View.GONE
                // The listener is attached again on every switch to tab 0, replacing the previous
                // one; it opens the user's own room.
                create.setOnClickListener {
                    openMyRoom()
                }
                // Bottom padding is 64dp for the hot and ranking tabs and 14dp for the star tab.
                recycle_view.setPadding(0,0,0, ResourceUtils.dp2px(64f))
                setupRecyclerViewOutline(false)
                myrank.visibility = View.GONE
            }
            1 -> {
                tab_1.setBackgroundResource(R.mipmap.ludoanbtngc)
                tab_2.setBackgroundResource(R.mipmap.ludobtngc)
                tab_3.setBackgroundResource(R.mipmap.ludoanbtngc)
                rule.visibility = View.VISIBLE
                create.visibility = View.GONE
                empty.visibility = View.GONE
                recycle_view.setPadding(0, 0, 0, ResourceUtils.dp2px(64f))
                setupRecyclerViewOutline(true)
                myrank.visibility = View.VISIBLE
            }
            2 -> {
                tab_1.setBackgroundResource(R.mipmap.ludoanbtngc)
                tab_2.setBackgroundResource(R.mipmap.ludoanbtngc)
                tab_3.setBackgroundResource(R.mipmap.ludobtngc)
                rule.visibility = View.VISIBLE
                create.visibility = View.GONE
                empty.visibility = View.GONE
                recycle_view.setPadding(0,0,0,ResourceUtils.dp2px(14f))
                setupRecyclerViewOutline(false)
                myrank.visibility = View.GONE
            }
        }
    }

    /**
     * With hasOutline the list parent gets a 14dp top margin, a visible 1dp border with 12dp
     * corner radius and a fixed 331dp width. Without it, the border keeps the same width and
     * radius but uses an alpha-00 colour, so it is fully transparent, and the width goes back to
     * MATCH_PARENT. Only the ranking tab passes true.
     */
    fun setupRecyclerViewOutline(hasOutline: Boolean) {
        // The cast assumes the parent sits in a LinearLayout; another parent type would throw
        // ClassCastException here.
        val params = recycle_view_parent.layoutParams as LinearLayout.LayoutParams
        if (hasOutline) {
            params.topMargin = SizeUtils.dp2px(14f)
            recycle_view_parent.setBorderWidth(ResourceUtils.dp2px(1f))
            recycle_view_parent.setRoundRadius(ResourceUtils.dp2px(12f))
            recycle_view_parent.setBorderColor(Color.parseColor("#DBEAFF"))
            params.width = ResourceUtils.dp2px(331f)
        } else {
            params.topMargin = 0
            recycle_view_parent.setBorderWidth(ResourceUtils.dp2px(1f))
            recycle_view_parent.setRoundRadius(ResourceUtils.dp2px(12f))
            recycle_view_parent.setBorderColor(Color.parseColor("#00DBEAFF"))
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    private fun loadData() {
        // Loads only the tab chosen at launch; later loads come from the tab click handlers.
        when (currentSelect) {
            0 -> loadHot()
            1 -> loadRanking()
            2 -> loadStar()
        }
    }

    fun loadHot() {
        // The subscription is handed to addObserver, and only onSuccess is overridden, so a failed
        // request leaves the list and empty view as they were.
        addObserver(LudoApi.getHotGames().subscribeWith(object  : ResponseCallback<HttpResponse<LudoHotInfo>>() {
            override fun onSuccess(resource: HttpResponse<LudoHotInfo>?) {
                // A reply for a tab left meanwhile is dropped, so it cannot fill the shown tab
                if (currentSelect != 0) return
                if (null != resource?.data) {
                    // The list is bound even when games is empty; the size check below then swaps
                    // in the empty view.
                    setHotData(resource.data!!.games)

                    // With zero games the empty view replaces the list; with one or more, for
                    // example 3, the list shows and the empty view hides.
                    if (resource.data!!.games.size<1) {
                        empty.visibility = View.VISIBLE
                        recycle_view.visibility = View.GONE
                    }else{
                        empty.visibility = View.GONE
                        recycle_view.visibility = View.VISIBLE
                    }
                } else {
                    // With no data only the empty view is made visible, and the list's visibility
                    // is left unchanged.
                    empty.visibility = View.VISIBLE
                }
            }
        }))
    }

    fun loadRanking() {
        addObserver(LudoApi.getRankList().subscribeWith(object  : ResponseCallback<HttpResponse<LudoRankInfo>>() {
            override fun onSuccess(resource: HttpResponse<LudoRankInfo>?) {
                // The same stale-reply guard as the hot tab, keyed to tab 1.
                if (currentSelect != 1) return
                if (null != resource?.data) {
                    setRankData(resource.data!!.rank)
                    // The rule text comes from the ranking reply, while setupMyRank fills the
                    // user's own row from item.
                    rule.text = resource.data!!.rule
                    setupMyRank(resource.data!!.item)
                    if (resource.data!!.rank.size<1) {
                        empty.visibility = View.VISIBLE
                        recycle_view.visibility = View.GONE
                    }else{
                        empty.visibility = View.GONE
                        recycle_view.visibility = View.VISIBLE
                    }
                } else {
                    empty.visibility = View.VISIBLE
                }
            }
        }))
    }

    /**
     * Fills the own-rank row using the same medal rule as RankingAdapter: ranks 1 to 3 show a
     * medal image and hide the number, and any other rank shows the number.
     */
    private fun setupMyRank(item: LudoRankItem) {
        if (item.rank == 1) {
            img.visibility = View.VISIBLE
            num.visibility = View.GONE
            img.setImageResource(R.mipmap.ludono1medal)
        } else if (item.rank == 2) {
            img.visibility = View.VISIBLE
            num.visibility = View.GONE
            img.setImageResource(R.mipmap.ludono2medal)
        } else if (item.rank == 3) {
            img.visibility = View.VISIBLE
            num.visibility = View.GONE
            img.setImageResource(R.mipmap.ludono3medal)
        } else {
            img.visibility = View.GONE
            num.visibility = View.VISIBLE
            num.text = item.rank.toString() + ""
        }
        name.text = item.nick
            ImageLoader2.loadWithPlaceholder(context, avatar, item.avatar,
                R.drawable.ic_mine_avatar)

        // Ranks above 20 are shown as "20+". For example, rank 25 sets num to "20+" and rank 7 to
        // "7". For ranks 1 to 3 num is hidden, so this text is not seen.
        var number: String = item.rank.toString()

        if(item.rank>20){
            number="20+"
        }

        num.text = number
        gold.text = item.amount.toString() + ""
    }

    fun loadStar() {
        addObserver(LudoApi.getDailyStars().subscribeWith(object  : ResponseCallback<HttpResponse<LudoStarInfo>>() {
            override fun onSuccess(resource: HttpResponse<LudoStarInfo>?) {
                // Stale-reply guard for tab 2.
                if (currentSelect != 2) return
                if (null != resource?.data) {
                    // dailyRank is copied into a new mutable list before it is handed to the
                    // adapter.
                    val data: MutableList<LudoDailyStar> =  ArrayList()
                    data.addAll(resource.data!!.dailyRank)
                    setStarData(data)
                    // The star tab shares the rule TextView with the ranking tab, so each reply
                    // overwrites the text the other set.
                    rule.text = resource.data!!.rule
                    if (resource.data!!.dailyRank.size<1) {
                        empty.visibility = View.VISIBLE
                        recycle_view.visibility = View.GONE
                    }else{
                        empty.visibility = View.GONE
                        recycle_view.visibility = View.VISIBLE
                    }
                } else {
                    empty.visibility = View.VISIBLE
                }
            }
        }))
    }


    /**
     * A new adapter is made on every load and bound to recycle_view, so rows from an earlier tab
     * or load are replaced, not appended.
     */
    private fun setHotData(games: List<LudoGameItem>) {
        val adapter = HotAdapter()
        adapter.addData(games)
        adapter.bindToRecyclerViewWithLinearLayoutManager(recycle_view)
    }


    private fun setRankData(rank: List<LudoRankItem>) {
        val adapter = RankingAdapter()
        adapter.addData(rank)
        adapter.bindToRecyclerViewWithLinearLayoutManager(recycle_view)
    }

    private fun setStarData(starData: List<LudoDailyStar>) {

        val adapter = StarAdapter()
        adapter.addData(starData)
        adapter.bindToRecyclerViewWithLinearLayoutManager(recycle_view)
    }

    /**
     * onJoin and onWatch both enter the same chat room by roomId; only the calling status differs.
     */
    fun onJoin(item: LudoGameItem) {
        // enterRoom takes a FragmentActivity, so the activity is cast to one.
        ChatRoomNavigator.enterRoom(this as FragmentActivity, item.roomId)
    }

    fun onWatch(item: LudoGameItem) {
        ChatRoomNavigator.enterRoom(this as FragmentActivity, item.roomId)
    }

    /**
     * Opens the room whose id UserSession.myRoomId returns; it is reached from the create button
     * on the hot tab.
     */
    fun openMyRoom() {
        ChatRoomNavigator.enterRoom(this as FragmentActivity, UserSession.myRoomId())
    }



    inner class HotAdapter : PTBaseAdapter<LudoGameItem, BaseViewHolder>(R.layout.ludo_hot_list_item) {
        override fun convert(helper: BaseViewHolder, item: LudoGameItem) {
            bindHotItem(helper, item)
        }

        protected fun bindHotItem(helper: BaseViewHolder, item: LudoGameItem) {
            // Cover and country icons load from the item's URLs; the row's text fields show the
            // room name, the "ID: " label with roomNum, the gold amount and the user count.
            ImageLoader2.load(context, helper.getView(R.id.img), item.roomCoverUrl)
            ImageLoader2.load(context, helper.getView(R.id.county), item.roomCountryIcon)
            helper.setText(R.id.roomName, item.roomName)
            helper.setText(R.id.id, "ID: " + item.roomNum)
            helper.setText(R.id.gold, item.golds.toString() + "")
            helper.setText(R.id.count, item.roomUserNum.toString() + "")
            val button: TextView = helper.getView(R.id.button)
            val imh: ImageView = helper.getView(R.id.img)
            // The cover image and the button share one rule: status 1 joins, and any other status,
            // including values besides 2, watches.
            imh.setOnClickListener {
                if (item.status === 1) { //正在准备中
                    onJoin(item)
                } else { //游戏中
                    onWatch(item)
                }
            }
            button.setOnClickListener {
                if (item.status === 1) { //正在准备中
                    onJoin(item)
                } else { //游戏中
                    onWatch(item)
                }
            }

            // The button is restyled only for status 1 (join) and 2 (watch). Any other status
            // leaves the background and text the row already had.
            if (item.status == 1) { //准备中
                button.setBackgroundResource(R.mipmap.ludo_ok_btn)
                button.text = ResourceUtils.getString(R.string.ludojoin)
            } else if (item.status == 2) { //游戏中
                button.setBackgroundResource(R.mipmap.ludowatchbtn)
                button.text = ResourceUtils.getString(R.string.ludowatch)
            }
        }
    }


    inner class RankingAdapter : PTBaseAdapter<LudoRankItem, BaseViewHolder>(R.layout.ludo_rank_list_item) {
        override fun convert(helper: BaseViewHolder, item: LudoRankItem) {
            bindRankItem(helper, item)
        }

        protected fun bindRankItem(helper: BaseViewHolder, item: LudoRankItem) {
            // Ranks 1 to 3 get a medal image and hide the number; other ranks, for example 4, hide
            // the image and show "4".
            when (item.rank) {
                1 -> {
                    helper.getView<View>(R.id.img).visibility = View.VISIBLE
                    helper.getView<View>(R.id.num).visibility = View.GONE
                    helper.getView<ImageView>(R.id.img).setImageResource(R.mipmap.ludono1medal)
                }
                2 -> {
                    helper.getView<View>(R.id.img).visibility = View.VISIBLE
                    helper.getView<View>(R.id.num).visibility = View.GONE
                    helper.getView<ImageView>(R.id.img).setImageResource(R.mipmap.ludono2medal)
                }
                3 -> {
                    helper.getView<View>(R.id.img).visibility = View.VISIBLE
                    helper.getView<View>(R.id.num).visibility = View.GONE
                    helper.getView<ImageView>(R.id.img).setImageResource(R.mipmap.ludono3medal)
                }
                else -> {
                    helper.getView<View>(R.id.img).visibility = View.GONE
                    helper.getView<View>(R.id.num).visibility = View.VISIBLE
                    helper.setText(R.id.num, item.rank.toString() + "")
                }
            }
            helper.getView<View>(R.id.avatar).setOnClickListener {
                // Tapping an avatar opens that user's profile through the outer activity stored in
                // ludoSquareActivity.
                ProfileNavigator.openUserProfile(ludoSquareActivity as FragmentActivity, item.uid)
            }
            helper.setText(R.id.name, item.nick)
            ImageLoader2.loadWithPlaceholder(context, helper.getView(R.id.avatar), item.avatar,
                R.drawable.ic_mine_avatar
            )

            helper.setText(R.id.gold, item.amount.toString() + "")
        }
    }

    inner class StarAdapter : PTBaseAdapter<LudoDailyStar, BaseViewHolder>(R.layout.ludo_star_list_item){

        /**
         * One formatter per adapter, using the default locale and time zone, gives dates such as
         * 2024-01-31.
         */
        var dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd")

        override fun convert(helper: BaseViewHolder, item: LudoDailyStar) {
            bindStarItem(helper, item)
        }

        protected fun bindStarItem(helper: BaseViewHolder, item: LudoDailyStar) {
            // dailySeconds is in seconds and Date takes milliseconds, hence the factor 1000L. For
            // example, 86400 becomes 86,400,000 ms, one day after the epoch.
            helper.setText(R.id.date, dateFormat.format(Date(item.dailySeconds* 1000L)))
            val rank = item.rank
            // Only indices 0 to 2 match a branch, so at most three stars per day are bound and any
            // further entries are ignored. A list shorter than three leaves the later name and
            // image slots unwritten.
            for (i in rank.indices) {
                when (i) {
                    0 -> {
                        helper.setText(R.id.name1, item.rank[0].nick)
                        ImageLoader2.loadWithPlaceholder(getContext(), helper.getView(R.id.image1),
                            item.rank[0].avatar, R.drawable.ic_mine_avatar
                        )
                        helper.getView<View>(R.id.image1).setOnClickListener {
                            // The lambda captures i, which equals this branch's fixed index, so it
                            // opens the profile of the star shown in this slot.
                            ProfileNavigator.openUserProfile(ludoSquareActivity as FragmentActivity, item.rank[i].uid)
                        }
                    }
                    1 -> {
                        helper.setText(R.id.name2, item.rank[1].nick)
                        ImageLoader2.loadWithPlaceholder(getContext(), helper.getView(R.id.image2),
                            item.rank[1].avatar, R.drawable.ic_mine_avatar
                        )
                        helper.getView<View>(R.id.image2).setOnClickListener {
                            ProfileNavigator.openUserProfile(ludoSquareActivity as FragmentActivity, item.rank[i].uid)
                        }
                    }
                    2 -> {
                        helper.setText(R.id.name3, item.rank[2].nick)
                        ImageLoader2.loadWithPlaceholder(getContext(), helper.getView(R.id.image3),
                            item.rank[2].avatar, R.drawable.ic_mine_avatar
                        )
                        helper.getView<View>(R.id.image3).setOnClickListener {
                            ProfileNavigator.openUserProfile(ludoSquareActivity as FragmentActivity, item.rank[i].uid)
                        }
                    }
                }
            }
        }
    }

}
