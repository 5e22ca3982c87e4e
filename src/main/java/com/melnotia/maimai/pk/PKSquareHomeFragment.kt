/*
 * Shows a PK square screen with a header of top-three rank avatars, four buttons that open
 * duration and gift pickers, and a two-page tab pager. On activity creation it binds views, wires
 * click and refresh listeners, and requests the PK list. It then builds the two child pages, the
 * indicator and the pager, and selects the page given by the arguments. The list response is
 * reordered so launched games come first, then fed to the list page, while combat info goes to the
 * fighting page and rank data fills the header. Pull-to-refresh and network reconnection repeat
 * the request, and leaving the view sends a leave call.
 */
package com.melnotia.maimai.pk

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.melnotia.log.Logger
import com.melnotia.maimai.AppState
import com.melnotia.maimai.UserSessionHelper as UserSession
import com.melnotia.maimai.components.AppRouter as ProfileNavigator
import com.melnotia.maimai.analytics.EventTracker
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.events.OnNetConnected
import com.melnotia.maimai.events.OnNetDisConnect
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.pk.GameInfo
import com.melnotia.maimai.net.model.pk.GameInfoWrapper
import com.melnotia.maimai.net.model.pk.PkRankConfig
import com.melnotia.maimai.pk.net.PKRequests
import com.melnotia.maimai.pk2.SelectDurationDialog
import com.melnotia.maimai.ui.StatusBarUtils
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.HeadView
import com.melnotia.maimai.ui.widget.PTViewPager
import com.melnotia.maimai.utils.ToastUtils2
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import org.greenrobot.eventbus.Subscribe

class PKSquareHomeFragment : BaseFragment() {

    private var headView: HeadView? = null
    private var smartRefreshLayout: SmartRefreshLayout? = null
    private var rankHeader: View? = null
    private var tablayout: MagicIndicator? = null
    private var viewPager: PTViewPager? = null
    /**
     * Index 0 is the fighting page and index 1 is the list page, the same order as titles. Both
     * the indicator adapter and the pager adapter read this list, so it must be filled before
     * either is attached.
     */
    private val mTabs: ArrayList<Fragment> = ArrayList()
    /**
     * Indexed by the same position as mTabs in getTitleView and getPageTitle, so it needs at least
     * as many entries as mTabs.
     */
    private val titles: List<String> = listOf(
        ResourceUtils.getString(R.string.pk_fighting),
        ResourceUtils.getString(R.string.pk_list)
    )
    private var rank1: ImageView? = null
    private var rank2: ImageView? = null
    private var rank3: ImageView? = null
    /**
     * Created in onCreate; onDestroy removes all of its pending callbacks and drops the reference.
     */
    private var mainHandler: Handler? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_pk_square_home
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainHandler = Handler()

        // Bundle.getInt returns 0 when "tab" is absent, so the first page, fighting, is the
        // default.
        val args = arguments
        if (args != null) {
            this.tab = args.getInt("tab")
        }
    }

    /**
     * After a load, launch holds the whole list with launched games first, and pking holds only
     * the games that are not launched.
     */
    internal var launch: MutableList<GameInfo>? = null
    internal var pking: MutableList<GameInfo>? = null

    /**
     * Returns without doing anything if the fragment is detached or its view is gone. The click
     * handler captures rankConfig, so a null config leaves the header clickable but inert.
     */
    private fun setupUI4Rank(rankConfig: PkRankConfig?) {
        val activity = activity ?: return
        val view = view ?: return
        val rankHeader = this.rankHeader ?: return
        rankHeader.setOnClickListener(View.OnClickListener {
            rankConfig?.run {
                ProfileNavigator.openUrl(this@PKSquareHomeFragment.activity, name, url)
            }
        })
        try {
            val txTop3Time = requireView().findViewById<TextView>(R.id.startend)
            txTop3Time.text = rankConfig?.timeStr

            // get(n) throws when fewer than three users are present, and the catch below absorbs
            // it. With two users, the time text and the first two avatars are set, then the third
            // call throws and stops.
            ImageLoader2.load(activity, rank1, rankConfig?.users?.get(0)?.headPortrait)
            ImageLoader2.load(activity, rank2, rankConfig?.users?.get(1)?.headPortrait)
            ImageLoader2.load(activity, rank3, rankConfig?.users?.get(2)?.headPortrait)


        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    /**
     * initView must run before setupView, which attaches listeners to the fields it binds.
     * initialTabs must run before setupTabLayout and setupViewpager, which read mTabs.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        EventTracker.track("Show_PKSquare")
        initView()
        setupView()
        // The request is asynchronous. If its callback ran before initialTabs, the null-safe calls
        // on the child page fields would skip the update.
        loadData()
        initialTabs()
        setupTabLayout()
        setupViewpager()
        this.viewPager?.currentItem = this@PKSquareHomeFragment.tab
    }

    var pKSquareFightingFragment: PKSquareFightingFragment? = null
    var pKSquareFragment: PKSquareFragment? = null

    /**
     * Creates fresh page instances and appends them to mTabs.
     */
    private fun initialTabs() {
        pKSquareFightingFragment = PKSquareFightingFragment.create()
        pKSquareFragment = PKSquareFragment.create()
        mTabs.add(pKSquareFightingFragment!!)
        mTabs.add(pKSquareFragment!!)
    }


    private fun setupTabLayout() {

        val commonNavigator = CommonNavigator(activity)
        // Adjust mode spreads the titles evenly across the indicator width.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mTabs.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.normalColor = Color.parseColor("#80FFFFFF")
                simplePagerTitleView.selectedColor = Color.parseColor("#ffffffff")
                simplePagerTitleView.text = titles[index]
                simplePagerTitleView.textSize = 15f
                // Tapping a title switches the page. ViewPagerHelper.bind below keeps the
                // indicator in step with swipes.
                simplePagerTitleView.setOnClickListener {
                    viewPager?.currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed 20dp width instead of the title width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.setLineWidth(ResourceUtils.dp(20.0f).toFloat())
                indicator.lineHeight = ResourceUtils.dp(3.0f).toFloat()
                indicator.roundRadius = ResourceUtils.dp(1.75f).toFloat()
                indicator.setColors(Color.parseColor("#FF5EBBFF"))
                return indicator
            }
        }
        tablayout?.navigator = commonNavigator
        ViewPagerHelper.bind(tablayout, viewPager)
    }

    private fun setupViewpager() {
        // The pager uses childFragmentManager, so its pages are nested children of this fragment.
        val pagerAdapter = RankFragmentPagerAdapter(childFragmentManager)
        viewPager?.adapter = pagerAdapter
    }

    inner class RankFragmentPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return mTabs[position]
        }

        override fun getCount(): Int {
            return mTabs.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }

    private fun initView() {
        // Binds every view field from the layout. The rank avatars are looked up inside the rank
        // header, so they stay null if the header is missing.
        headView = findViewById(R.id.comm_title_ll) as HeadView?
        smartRefreshLayout = findViewById(R.id.refreshLayout) as SmartRefreshLayout?
        rankHeader = findViewById(R.id.pk_rank_header)
        tablayout = findViewById(R.id.tablayout) as MagicIndicator?
        viewPager = findViewById(R.id.viewpager) as PTViewPager?

        rank1 = rankHeader?.findViewById(R.id.ic_rank_top3_first)
        rank2 = rankHeader?.findViewById(R.id.ic_rank_top3_two)
        rank3 = rankHeader?.findViewById(R.id.ic_rank_top3_three)

        // When embedded in a parent fragment, pads the header for the status bar and hides its
        // back button.
        if (parentFragment != null) {
            StatusBarUtils.fitStatusBar(activity, headView)
            headView?.setCanBack(false)
        }
    }

    /**
     * Requests page 1 with up to 100 entries. Runs at start, on pull-to-refresh and on network
     * reconnection.
     */
    private fun loadData() {
        addObserver(PKRequests.pklist(1, 100).subscribeWith(object :
            ResponseCallback<HttpResponse<GameInfoWrapper>>() {
            // Ends the refresh animation only while the fragment is still attached and the refresh
            // layout is bound.
            override fun onFinish() {
                if (activity == null || view == null) {
                    return
                }
                if (smartRefreshLayout == null) {
                    return
                }
                super.onFinish()
                smartRefreshLayout?.finishRefresh()
            }

            // Each guard returns early, so a detached fragment or a missing data or pkList field
            // leaves the pages unchanged.
            override fun onSuccess(listHttpResponse: HttpResponse<GameInfoWrapper>) {
                Logger.debug("==pklist== listHttpResponse=%s", listHttpResponse)
                try {
                    if (activity == null || view == null) {
                        return
                    }
                    if (smartRefreshLayout == null) {
                        return
                    }
                    if (listHttpResponse.data == null) {
                        return
                    }
                    if (listHttpResponse.data.pkList == null) {
                        return
                    }
                    // Fresh lists replace the previous ones on every response. For example, with
                    // pkList [A launched, B not, C launched], launch becomes [A, C] and pking
                    // becomes [B], then launch ends as [A, C, B].
                    launch = ArrayList()
                    pking = ArrayList()
                    listHttpResponse.data.pkList.forEach {
                        if (it.isLaunchPk) {
                            launch?.add(it)
                        } else {
                            pking?.add(it)
                        }
                    }
                    // pking was created as an ArrayList just above, which is what the cast
                    // expects.
                    launch?.addAll(pking as ArrayList<GameInfo>)

                    pKSquareFragment?.updateData(launch)

                    // Combat info is forwarded only when present, so a response without it leaves
                    // the fighting page as it was.
                    if (listHttpResponse.data.userCombatInfo != null) {
                        pKSquareFightingFragment?.setData(listHttpResponse.data.userCombatInfo)
                    }

                    // Any exception in this block is swallowed, so a failure here silently skips
                    // the remaining updates.
                    setupUI4Rank(listHttpResponse.data.pkRankConfig)
                } catch (ex: Throwable) {

                }
            }
        }))
    }


    /**
     * Each button passes its own type code, 1 to 4, to the picker flow. A click is ignored once
     * the fragment has no activity.
     */
    private fun setupView() {
        requireView().findViewById<LinearLayout>(R.id.pk1v1)?.setOnClickListener {
            if (activity == null) {
                return@setOnClickListener
            }
            showSelectGiftDialog(1)
        }
        requireView().findViewById<LinearLayout>(R.id.pk1v1room)?.setOnClickListener {
            if (activity == null) {
                return@setOnClickListener
            }
            showSelectGiftDialog(2)
        }
        requireView().findViewById<LinearLayout>(R.id.pkroom)?.setOnClickListener {
            if (activity == null) {
                return@setOnClickListener
            }
            showSelectGiftDialog(3)
        }
        requireView().findViewById<LinearLayout>(R.id.pkroomonly)?.setOnClickListener {
            if (activity == null) {
                return@setOnClickListener
            }
            showSelectGiftDialog(4)
        }

        // A pull reloads the list, and onFinish in loadData ends the refresh.
        smartRefreshLayout?.setOnRefreshListener {
            loadData()
        }

        // The back action closes the PK square through PKManager.
        headView?.setBackListener {
            PKManager.getInstance().closePKSquareActivity()
        }
    }

    internal var giftPickDialog: GiftPickDialog? = null
    /**
     * Set from the arguments in onCreate and applied to the pager at the end of onActivityCreated.
     */
    var tab: Int = 0

    /**
     * In V2 mode, types 2 and 4 need a duration first. A non-admin user whose pkBanUntil is above
     * 0 gets a toast and stops. Otherwise the duration dialog's result, converted to Int, becomes
     * the time when the callback code is 1. Every other type, or non-V2 mode, goes straight to the
     * gift picker with time 0.
     */
    private fun showSelectGiftDialog(type: Int) {
        if (PKManager.getInstance().isV2 && (type == 2 || type == 4)) {
            if (!PKManager.getInstance().isAdmin(UserSession.getCurrentUser())) {
                if (AppState.pkBanUntil > 0L) {
                    ToastUtils2.show(R.string.no_permission)
                    return
                }
            }
            val dialog = SelectDurationDialog()
            dialog.showAllowingStateLoss(
                childFragmentManager,
                "SelectDurationDialog"
            )
            dialog.setOnCallback { code, result ->
                if (code == 1) {
                    showGiftSelect(type, result.toInt())
                }
            }
        } else {
            showGiftSelect(type, 0)
        }
    }

    /**
     * Each call creates a new gift dialog for the given type and time and shows it on the
     * activity's fragment manager under the tag "GiftPickDialog". Any exception is swallowed.
     */
    private fun showGiftSelect(type: Int, time: Int) {
        try {
            val activity = activity
            val beginTransaction = activity?.supportFragmentManager?.beginTransaction()
            if (giftPickDialog != null) {
                beginTransaction?.remove(giftPickDialog!!)
            }
            giftPickDialog = GiftPickDialog.create(type, time)
            if (giftPickDialog != null) {
                giftPickDialog!!.showAllowingStateLoss(
                    activity?.supportFragmentManager,
                    "GiftPickDialog"
                )
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Sends the leave request when the view is destroyed, subscribing without handling the result.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        MaiMaiAgent.pkSquareLeave().subscribe()
    }

    override fun onDestroy() {
        super.onDestroy()

        mainHandler?.removeCallbacksAndMessages(null)
        mainHandler = null
    }


    /**
     * A reconnection reloads the list so the pages and rank header catch up.
     */
    @Subscribe
    override fun onNetWorkChange(onNetConnected: OnNetConnected) {
        loadData()
    }

    /**
     * Disconnection is received but changes nothing on this screen.
     */
    @Subscribe
    override fun onNetWorkChange(onNetDisConnect: OnNetDisConnect) {

    }
}
