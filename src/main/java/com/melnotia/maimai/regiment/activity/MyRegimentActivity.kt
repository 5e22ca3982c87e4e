/*
 * Shows the current user's fans-group screen: one header view sits above a pull-to-refresh
 * RecyclerView. fetchData loads the user's regiment info and shows or hides the owner-only header
 * sections. It then picks an adapter. Users with a group get a GuardAdapter paged through
 * fetchGroupList and handleListData; others get a RecommendAdapter filled from the same response.
 * pageIndex is shared paging state, and each full reload resets it to the first page before
 * fetchData runs. Returning from another screen with RESULT_OK reloads everything.
 */
package com.melnotia.maimai.regiment.activity

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.AppState
import com.melnotia.maimai.UrlConfig
import com.melnotia.maimai.components.AppRouter as ProfileNavigator
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.regiment.R
import com.melnotia.maimai.regiment.api.RegimentRequests as RegimentApi
import com.melnotia.maimai.regiment.adapter.GuardAdapter
import com.melnotia.maimai.regiment.adapter.RecommendAdapter
import com.melnotia.maimai.regiment.bean.FansGroup
import com.melnotia.maimai.regiment.bean.MyRegimentInfo
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.FansGroupMedalView
import com.melnotia.maimai.utils.AmountFormatter
import com.melnotia.maimai.utils.ViewUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * All content is filled in callbacks of network calls passed to addObserver; nothing here reads
 * saved instance state.
 */
class MyRegimentActivity : BaseActivity() {

    private var recyclerView: RecyclerView? = null
    private var refreshLayout: SmartRefreshLayout? = null

    private var myRegimentInfo: MyRegimentInfo? = null
    private var recommendAdapter: RecommendAdapter? = null
    private var guardAdapter: GuardAdapter? = null
    /**
     * Inflated once in initView and reused as the header of whichever adapter fetchData creates;
     * the view fields below are all looked up inside it.
     */
    private var headerView: View? = null
    private var layoutHost: View? = null

    private var rankTv: TextView? = null
    private var nameTv: TextView? = null
    private var avatarIv: ImageView? = null
    private var gapValueTv: TextView? = null
    private var scoreTv: TextView? = null

    private var layoutMyMetal: View? = null
    private var peopleTv: TextView? = null
    private var fansMedalView: FansGroupMedalView? = null

    private var layoutRecommendHeader: View? = null
    private var layoutMyGuardHeader: View? = null

    /**
     * pageIndex is the next guard-list page to request, starting at 1; pageSize is sent with each
     * request and is also the threshold handleListData uses to detect the last page.
     */
    private val defaultPageIndex = 1
    private var pageIndex = defaultPageIndex
    private val pageSize = 20

    override fun getLayoutId(): Int {
        return R.layout.activity_myregiment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        refreshLayout?.setEnableRefresh(true)
        // Pull-to-refresh resets to the first page and calls fetchData directly, without the
        // progress indicator that updateData shows. The refresh animation is ended later by
        // fetchData's no-group or failure branch, or by fetchGroupList's onFinish.
        refreshLayout?.setOnRefreshListener{
            pageIndex = defaultPageIndex
            fetchData()
        }
        updateData()
    }

    private fun initView() {
        refreshLayout = findViewById(R.id.ptr_myregiment)
        recyclerView = findViewById(R.id.rcv_myregiment)

        val inflater: LayoutInflater = LayoutInflater.from(this)
        // Inflated without a parent because it is attached later as an adapter header, not to the
        // activity layout.
        headerView = inflater.inflate(R.layout.header_myregiment_host, null)
        layoutHost = headerView?.findViewById(R.id.layout_host)
        avatarIv = headerView?.findViewById(R.id.iv_avatar)
        nameTv = headerView?.findViewById(R.id.tv_name)
        gapValueTv = headerView?.findViewById(R.id.tv_gap_name)
        scoreTv = headerView?.findViewById(R.id.tv_num_score)
        rankTv = headerView?.findViewById(R.id.tv_num_rank)
        peopleTv = headerView?.findViewById(R.id.tv_num_people)

        // Score and rank both open the same rule web page, passing an empty second argument.
        headerView?.findViewById<View>(R.id.layout_score)?.setOnClickListener {
            ProfileNavigator.navigate(context,
                    "",
                    UrlConfig.Web.regimentRuleUrl)
        }
        headerView?.findViewById<View>(R.id.layout_rank)?.setOnClickListener {
            ProfileNavigator.navigate(context,
                    "",
                    UrlConfig.Web.regimentRuleUrl)
        }
        // Opens the member list for the current user's uid; the uid falls back to 0 when no user
        // is held.
        headerView?.findViewById<View>(R.id.layout_people)?.setOnClickListener {
            RegimentMemberActivity.startActivity(context,
                    AppState.CurrentUserHolder?.get()?.lUid ?: 0,
                    0)
        }
        // Unlike the other clicks, this passes the activity itself, since `this` inside the lambda
        // refers to the enclosing activity.
        headerView?.findViewById<View>(R.id.btn_name_setup)?.setOnClickListener {
            RegimentUpdateNameActivity.startActivity(this)
        }

        layoutMyMetal = headerView?.findViewById(R.id.layout_my_metal)
        fansMedalView = headerView?.findViewById(R.id.view_fansmedal)
        layoutRecommendHeader = headerView?.findViewById(R.id.layout_recommend)
        layoutMyGuardHeader = headerView?.findViewById(R.id.layout_my_guard)
    }

    /**
     * Full reload: shows the progress indicator, resets paging and fetches. It runs at creation
     * and after any RESULT_OK return.
     */
    private fun updateData() {
        showProgress("", true)
        pageIndex = defaultPageIndex
        fetchData()
    }

    /**
     * Loads the regiment summary, fills the header, then switches the list to guard mode or
     * recommendation mode depending on hasGroup.
     */
    private fun fetchData() {
        addObserver(RegimentApi.getMyRegiment().subscribeWith(object : ResponseCallback<HttpResponse<MyRegimentInfo>>() {
            override fun onSuccess(response: HttpResponse<MyRegimentInfo>?) {
                super.onSuccess(response)
                // If data is null, both the groupOwner and the hasGroup checks fail, so the host
                // sections hide and the recommendation path runs with a null list.
                myRegimentInfo = response?.data
                // Host section is only shown to the group owner
                if (myRegimentInfo?.groupOwner == true) {
                    layoutHost?.visibility = View.VISIBLE
                    layoutMyMetal?.visibility = View.VISIBLE

                    fansMedalView?.setData(myRegimentInfo?.groupInfo?.fansGroupMedal)
                    val groupInfo = myRegimentInfo?.groupInfo
                    ImageLoader2.load(context,
                            avatarIv,
                            groupInfo?.avatar,
                            R.drawable.ic_mine_avatar)

                    nameTv?.text = groupInfo?.name
                    val gapValue = groupInfo?.gapValue ?: 0L
                    // Rank 1 shows the fixed top-1 text. Any other rank builds the gap string and
                    // colours the number inside it; for example, a null gapValue becomes 0, so "0"
                    // is inserted and highlighted.
                    if (groupInfo?.rank == 1) {
                        gapValueTv?.text = ResourceUtils.getString(R.string.current_rank_top1)
                    } else {
                        val text = ResourceUtils.getString(R.string.regiment_gap_value,
                                gapValue.toString())
                        val highlight = AmountFormatter.highlight(text,
                                gapValue.toString(),
                                Color.parseColor("#84F8FE"))
                        gapValueTv?.text = highlight
                    }
                    // Kotlin's toString on a null receiver yields the text "null", so missing
                    // group info shows that word rather than an empty field.
                    scoreTv?.text = groupInfo?.intimacyValue.toString()
                    rankTv?.text = groupInfo?.rank.toString()
                    peopleTv?.text = groupInfo?.fansNum.toString()
                } else {
                    layoutHost?.visibility = View.GONE
                    layoutMyMetal?.visibility = View.GONE
                }

                // A fresh GuardAdapter is created and bound on every successful fetch, so its
                // listeners are registered again on the new instance rather than added to the old
                // one.
                if (myRegimentInfo?.hasGroup == true) {
                    layoutMyGuardHeader?.visibility = View.VISIBLE
                    layoutRecommendHeader?.visibility = View.GONE
                    guardAdapter = GuardAdapter()
                    guardAdapter?.bindToRecyclerView(recyclerView)
                    // The header may still be attached to a previous parent; detach it before reuse
                    ViewUtils.removeFromParent(headerView)
                    // Non-null here because initView inflates headerView before any fetch can run.
                    guardAdapter?.setHeaderView(headerView!!)
                    // Load-more requests the current pageIndex, which handleListData advanced
                    // after the previous page arrived.
                    guardAdapter?.loadMoreModule?.setOnLoadMoreListener {
                        fetchGroupList()
                    }
                    guardAdapter?.addChildClickViewIds(R.id.btn_group, R.id.btn_wear, R.id.iv_avatar)
                    guardAdapter?.setOnItemChildClickListener { _, view, position ->
                        val fansGroup = guardAdapter?.getItem(position)
                        when (view.id) {
                            R.id.btn_group -> {
                                RegimentInfoActivity.startActivity(context,
                                        fansGroup?.hostUid ?: 0)
                            }
                            R.id.btn_wear -> {
                                if (fansGroup?.wear == true) {
                                    // Medal is worn: take it off
                                    showProgress()
                                    // fansGroup is smart-cast to non-null here because the wear
                                    // check only passes for a non-null item.
                                    addObserver(RegimentApi.cancelWearMedal(fansGroup.hostUid).subscribeWith(object : ResponseCallback<HttpResponse<Any>>() {
                                        override fun onSuccess(response: HttpResponse<Any>?) {
                                            super.onSuccess(response)
                                            fansGroup.wear = false
                                            guardAdapter?.notifyDataSetChanged()
                                        }

                                        override fun onFailure(e: BaseException?) {
                                            super.onFailure(e)
                                            e?.showServerMsg()
                                        }

                                        override fun onFinish() {
                                            super.onFinish()
                                            dismissProgress()
                                        }
                                    }))
                                } else {
                                    // Wear this medal; only one can be worn at a time
                                    addObserver(RegimentApi.wearMedal(fansGroup?.hostUid
                                            ?: 0).subscribeWith(object : ResponseCallback<HttpResponse<Any>>() {
                                        override fun onSuccess(response: HttpResponse<Any>?) {
                                            super.onSuccess(response)
                                            // Every loaded item is marked worn only if its hostUid
                                            // matches the tapped one. For items with hostUid 5, 7
                                            // and 9, wearing 7 leaves their flags false, true,
                                            // false.
                                            guardAdapter?.data?.forEach {
                                                it.wear = fansGroup?.hostUid == it.hostUid
                                            }
                                            guardAdapter?.notifyDataSetChanged()
                                        }

                                        override fun onFailure(e: BaseException?) {
                                            super.onFailure(e)
                                            e?.showServerMsg()
                                        }

                                        override fun onFinish() {
                                            super.onFinish()
                                            dismissProgress()
                                            // The list is redrawn in onFinish as well, so it is
                                            // refreshed after a failure too.
                                            guardAdapter?.notifyDataSetChanged()
                                        }
                                    }))
                                }
                            }
                            R.id.iv_avatar -> {
                                ProfileNavigator.openProfile(context,
                                        fansGroup?.hostUid ?: 0)
                            }
                        }
                    }
                    // Loads the first guard page; the progress and refresh indicators are
                    // dismissed in that request's onFinish, not here.
                    fetchGroupList()
                } else {
                    // No second request follows on this path, so the indicators are ended here and
                    // the list comes straight from the summary response.
                    dismissProgress()
                    refreshLayout?.finishRefresh()
                    layoutMyGuardHeader?.visibility = View.GONE
                    layoutRecommendHeader?.visibility = View.VISIBLE
                    recommendAdapter = RecommendAdapter()
                    recommendAdapter?.bindToRecyclerView(recyclerView)
                    // The header may still be attached to a previous parent; detach it before reuse
                    ViewUtils.removeFromParent(headerView)
                    recommendAdapter?.setHeaderView(headerView!!)
                    // Recommendations are not paged; the whole list from the summary replaces the
                    // adapter data.
                    recommendAdapter?.setNewInstance(myRegimentInfo?.recommendList)
                    recommendAdapter?.addChildClickViewIds(R.id.btn_guard, R.id.iv_avatar)
                    recommendAdapter?.setOnItemChildClickListener { _, view, position ->
                        val recommendGroup = recommendAdapter?.getItem(position)
                        when (view.id) {
                            R.id.btn_guard -> {
                                RegimentInfoActivity.startActivity(context,
                                        recommendGroup?.hostUid ?: 0)
                            }
                            R.id.iv_avatar -> {
                                ProfileNavigator.openProfile(context,
                                        recommendGroup?.hostUid ?: 0)

                            }
                        }
                    }
                }
            }

            // On failure the views and any adapter from the previous load stay as they were; only
            // the indicators are ended.
            override fun onFailure(e: BaseException?) {
                super.onFailure(e)
                e?.showServerMsg()
                dismissProgress()
                refreshLayout?.finishRefresh()
            }

        }))
    }


    private fun fetchGroupList() {
        // Requests page pageIndex with pageSize items. onFinish ends both indicators for the first
        // load and for load-more alike.
        addObserver(RegimentApi.getGroupList(pageIndex, pageSize).subscribeWith(object : ResponseCallback<HttpResponse<List<FansGroup>>>() {
            override fun onSuccess(response: HttpResponse<List<FansGroup>>?) {
                super.onSuccess(response)
                // Exceptions thrown while applying the page are caught and printed, so they do not
                // escape the response callback.
                try {
                    handleListData(response?.data)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(e: BaseException?) {
                super.onFailure(e)
                e?.showServerMsg()
                // Only a later page reports loadMoreFail; a failed first page leaves the list
                // content unchanged.
                if (pageIndex != defaultPageIndex) {
                    guardAdapter?.loadMoreModule?.loadMoreFail()
                }
            }

            override fun onFinish() {
                super.onFinish()
                dismissProgress()
                refreshLayout?.finishRefresh()
            }
        }))
    }

    /**
     * Worked example: page 1 returns 20 items, so pageIndex becomes 2 and the data is replaced.
     * Page 2 returns 8 items, so pageIndex becomes 3; since 8 < 20, load-more ends and the 8 items
     * are appended.
     */
    private fun handleListData(list: List<FansGroup>?) {
        if (pageIndex == defaultPageIndex) {
            // An empty or null first page ends load-more and keeps pageIndex at 1, so the next
            // refresh asks for page 1 again.
            if (ListUtils.isEmpty(list)) {
                guardAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                pageIndex++
            }
            // toMutableList builds a new list for the adapter to own; a null list is passed
            // through as null.
            guardAdapter?.setNewInstance(list?.toMutableList())
            // Turns load-more off when the first page does not fill the screen, so scrolling
            // cannot trigger a request for page 2.
            guardAdapter?.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
            // Scrolls to the top because the data was just replaced.
            recyclerView?.scrollToPosition(0)
        } else {
            // An empty later page ends load-more without appending anything and leaves pageIndex
            // unchanged.
            if (list == null || list.isEmpty()) {
                guardAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                pageIndex++
                if (list.size < pageSize) {
                    guardAdapter?.loadMoreModule?.loadMoreEnd()
                } else {
                    guardAdapter?.loadMoreModule?.loadMoreComplete()
                }
                guardAdapter?.addData(list)
            }
        }
    }


    /**
     * Any RESULT_OK reloads the whole screen, whatever the requestCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            updateData()
        }
    }

    companion object {
        /**
         * A null context makes the call do nothing. An Application context needs
         * FLAG_ACTIVITY_NEW_TASK because it has no task of its own. Only an Activity caller gets
         * the custom transition animation.
         */
        fun startActivity(context: Context?) {
            val intent = Intent(context, MyRegimentActivity::class.java)
            if (context is Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context?.startActivity(intent)
            if (context is Activity) {
                context.overridePendingTransition(R.anim.activity_splash_in, R.anim.activity_splash_out)
            }
        }
    }
}
