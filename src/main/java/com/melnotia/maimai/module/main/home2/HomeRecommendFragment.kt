/*
 * Shows a horizontal row of recommended users' rooms on the home screen, with a fixed header cell
 * for the current user's own room. onActivityCreated builds the adapter, header and click
 * handlers, then fetches the list; a down-refresh event fetches it again. Cell width depends on
 * the item count, so updateMeView resizes and refills the header after each load. Tapping a cell's
 * add icon sends a follow request, and on success the matching item's followed flag is set; a
 * relation-change event sets the same flag from its own value.
 */
package com.melnotia.maimai.module.main.home2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.UserSessionHelper as UserSession
import com.melnotia.maimai.analytics.EventTracker
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.AppContext
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.module.chatroom.ChatRoomNavigator
import com.melnotia.maimai.module.chatroom.RoomInterface
import com.melnotia.maimai.net.NetUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.home.HomeTopRecBean
import com.melnotia.maimai.net.model.jce.ERelaType
import com.melnotia.maimai.net.model.jce.EditRelaListRsp
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.user.login.LoginInterface
import com.melnotia.maimai.utils.ToastUtils2

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeRecommendFragment : BaseFragment() {

    /**
     * Created in onActivityCreated and read by every handler below, so events that arrive before
     * then find it null.
     */
    private var listAdapter: HomeFocusAdapter? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Header cell inflated from the same layout as the list items, so it matches their size and
     * look.
     */
    private var meView: View? = null


    override fun getLayoutId(): Int {
        return R.layout.fragment_home_recommend
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the view is looked up here; its layout manager and adapter are set up in
        // onActivityCreated.
        recyclerView = view.findViewById(R.id.rcv_home_focus)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        recyclerView?.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        listAdapter = HomeFocusAdapter()
        recyclerView?.let { listAdapter?.bindToRecyclerView(it) }

        // Header item: the current user's own room entry
        meView = LayoutInflater.from(mContext).inflate(R.layout.mine_scroll_item, null)

        // Index 0 and horizontal orientation place the header at the start of the row, ahead of
        // every data item.
        listAdapter?.setHeaderView(meView!!, 0, LinearLayout.HORIZONTAL)

        // Runs before any data arrives so the header shows at once; getFocusList runs it again
        // once the count changes.
        updateMeView()

        listAdapter?.setOnItemClickListener { _, _, position ->
            val item = listAdapter?.getItem(position)
            if (item != null) {
                // The analytics event is logged only for rooms other than the user's own;
                // navigation happens either way.
                if (item.roomId != UserSession.getMyRoomId()) {
                    EventTracker.onEvent("Click_Firstpage_RecommendedUsers")
                }
                ChatRoomNavigator.enterRoom(activity, item.roomId)
            }
        }

        // Registering the add icon as a child click view is what makes the child click listener
        // below fire for it.
        listAdapter?.addChildClickViewIds(R.id.iv_home_focus_add)
        listAdapter?.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_home_focus_add) {
                // getItem may return null; addFollow returns early in that case.
                addFollow(listAdapter?.getItem(position))
            }
        }

        getFocusList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownRefreshEvent(onDownRefreshEvent: HomeChatFragment.OnDownRefreshEvent) {
        getFocusList()
    }

    private fun updateMeView() {
        val listWidth: Int
        // For example, on a 1080 px wide screen an itemCount of 6 gives 1080 / 5.5 = 196 px, and
        // an itemCount of 3 gives 1080 / 5 = 216 px.
        if ((listAdapter?.itemCount ?: 0) > 4) {
            listWidth =
                (ScreenUtils.getScreenWidth(AppContext.getContext()) / 5.5f).toInt()
        } else {
            listWidth =
                (ScreenUtils.getScreenWidth(AppContext.getContext()) / 5f).toInt()
        }
        val meParams = meView?.layoutParams
        if (meParams != null) {
            meParams.width = listWidth
        }
        meView?.layoutParams = meParams
        val imgAvatar = meView?.findViewById<ImageView>(R.id.scroll_item_img)
        val content = meView?.findViewById<TextView>(R.id.scroll_item_content)
        val wave = meView?.findViewById<View>(R.id.iv_home_focus_wave)
        val addImg = meView?.findViewById<ImageView>(R.id.iv_home_focus_add)
        // The layout's add icon is reused to show the my-room badge, and the wave indicator is
        // hidden for the header.
        addImg?.setImageResource(R.drawable.ic_home_recommend_myroom)
        wave?.visibility = View.GONE
        content?.text = ResourceUtils.getString(R.string.home_myroom)

        ImageLoader2.loadImage(mContext, imgAvatar, AppState.CurrentUserHolder.get().sAvatar, R.drawable.ic_mine_avatar)
        // Only the avatar opens the user's own room; it goes to the room id from the session, not
        // to an adapter item.
        imgAvatar?.setOnClickListener {
            ChatRoomNavigator.enterRoom(activity, UserSession.getMyRoomId())
        }

    }

    private fun getFocusList() {

        addObserver(MaiMaiAgent.getTopRecList()
            .subscribeWith(object : ResponseCallback<HttpResponse<List<HomeTopRecBean>>>() {
                override fun onSuccess(response: HttpResponse<List<HomeTopRecBean>>?) {
                    // Replaces the whole list; if the response or its data is null, the adapter
                    // receives null.
                    listAdapter?.setNewInstance(response?.data?.toMutableList())
                    // The item count may have crossed the threshold of 4, so the header width is
                    // worked out again.
                    updateMeView()
                }
    
                // On failure the error is only logged, and whatever list was shown stays.
                override fun onFailure(e: BaseException?) {
                    e?.printStackTrace()
                }
            }))

    }

    private fun addFollow(homeTopRecBean: HomeTopRecBean?) {
        val users = homeTopRecBean?.user ?: return
        // When offline, no request is made and a generic error toast with code -1 is shown.
        if (!NetUtils.isNetworkAvailable()) {
            ToastUtils2.show(ResourceUtils.getString(R.string.comm_error_code, "-1"))
            return
        }
        val userId = users.userid
        val addList: MutableList<Long> = ArrayList()
        // The delete list stays empty, so the request only adds one attention relation for this
        // user.
        val delList: MutableList<Long> = ArrayList()
        addList.add(userId)
        addObserver(MaiMaiAgent.userRelationUpdate(AppState.currentUser.get().lUid,
            ERelaType.ERelaAttention.value(),
            addList,
            delList)
            .subscribeWith(object : ResponseCallback<HttpResponse<EditRelaListRsp>>() {
                override fun onSuccess(response: HttpResponse<EditRelaListRsp>?) {
                    ToastUtils2.show(R.string.succeed)
                    // Linear search by user id that stops at the first match. The data index is
                    // shifted by the header count to get the adapter position: with one header, a
                    // match at data index 2 refreshes position 3.
                    val iter = listAdapter?.data!!.iterator()
                    var index = 0
                    while (iter.hasNext()) {
                        val next = iter.next()
                        if (next.user != null && next.user!!.userid == userId) {
                            next.followed = true
                            listAdapter?.notifyItemChanged(index + listAdapter!!.headerLayoutCount)
                            break
                        }
                        index++
                    }
                }
    
                override fun onFailure(e: BaseException) {
                    e.printStackTrace()
                    // A generic failure toast appears only when showServerMsg returns false.
                    if (!e.showServerMsg()){
                        ToastUtils2.show(R.string.failed)
                    }

                }
            }))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditRelaListResponse(editRelaListResponse: RoomInterface.EditRelaListResponse) {
        // Same search as after a follow succeeds, but followed comes from the event, so a relation
        // change made elsewhere can also clear it.
        val iter = listAdapter?.data!!.iterator()
        var index = 0
        while (iter.hasNext()) {
            val next = iter.next()
            if (next.user != null && next.user!!.userid == editRelaListResponse.userId) {
                next.followed = editRelaListResponse.followed
                listAdapter?.notifyItemChanged(index + listAdapter!!.headerLayoutCount)
                break
            }
            index++
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun UpdateUserAvatarSuccessed(event: LoginInterface.UpdateAvatarSuccess) {
        updateMeView()
    }

    /**
     * An inner class so that convert can use the fragment's mContext when loading images.
     */
    inner class HomeFocusAdapter : PTBaseAdapter<HomeTopRecBean, BaseViewHolder>(R.layout.mine_scroll_item) {

        override fun convert(helper: BaseViewHolder, item: HomeTopRecBean) {
            val listWidth: Int
            // Uses the same width rule as updateMeView, so header and item cells share one width.
            if (itemCount > 4) {
                listWidth =
                    (ScreenUtils.getScreenWidth(AppContext.getContext()) / 5.5f).toInt()
            } else {
                listWidth =
                    (ScreenUtils.getScreenWidth(AppContext.getContext()) / 5f).toInt()
            }
            val lp: RecyclerView.LayoutParams =
                helper.itemView.layoutParams as RecyclerView.LayoutParams
            lp.width = listWidth
            val imgAvatar = helper.getViewOrNull<ImageView>(R.id.scroll_item_img)
            val wave = helper.getViewOrNull<View>(R.id.iv_home_focus_wave)
            val addImg = helper.getViewOrNull<View>(R.id.iv_home_focus_add)


            if (item.showWave) {
                wave?.visibility = View.VISIBLE
            } else {
                wave?.visibility = View.GONE
            }

            // The add icon is shown only for users who are not yet followed, so a follow hides it
            // once the item is refreshed.
            if (!item.followed) {
                addImg?.visibility = View.VISIBLE
            } else {
                addImg?.visibility = View.GONE
            }
            // The avatar and nickname are set only when the item has a user.
            item.user?.let {
                ImageLoader2.loadImage(mContext, imgAvatar, it.avatar, R.drawable.ic_mine_avatar)
                helper.setText(R.id.scroll_item_content, it.nick)
            }

        }


    }
}
