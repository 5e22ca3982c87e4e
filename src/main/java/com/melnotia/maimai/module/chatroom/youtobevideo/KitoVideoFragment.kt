/*
 * A bottom-sheet dialog that lists videos in tabs by source, with a search mode that swaps the
 * tabs for a paged result list. When the view is created it fetches the first page for
 * AppState.videoSource, keeps the reply in youtubeData, and then builds one VideoListFragment per
 * source plus a title indicator bound to the pager. The search box drives doSearch, which shows
 * the first page in a new MyAdapter and keeps the next-page token in key; loadMore then appends
 * pages until the token comes back empty. A consent row flips the shared AppState.isYoutobeAgree
 * flag, and tapping a result posts a PlayVideoEvent on the event bus.
 */
package com.melnotia.maimai.module.chatroom.youtobevideo

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.BottomDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragmentAdapter
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.event.EventBusHelper as EventBus
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.module.launch.LaunchHelper
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.video.YoutubeData
import com.melnotia.maimai.net.model.video.YoutubeSearchData
import com.melnotia.maimai.net.model.video.YoutubeVideo
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.ui.widget.PTViewPager
import com.melnotia.maimai.utils.DateUtils
import kotlin.jvm.JvmStatic
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * 使用 [KitoVideoFragment.newInstance]创建实例
 */
class KitoVideoFragment : BottomDialog() {

    /**
     * Holds the last successful reply from loadData and stays null until then;
     * indicatorAndViewPager reads its sourceList, source and videos.
     */
    private var youtubeData: YoutubeData? = null

    /**
     * Holds one page fragment per source, in the same order as titles; it is cleared and refilled
     * each time the tabs are built.
     */
    private val fragments = mutableListOf<Fragment>()
    private var adapter: BaseFragmentAdapter? = null
    private var titles: Array<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    /**
     * Fixed sheet height: 472dp converted to pixels for the current screen density.
     */
    override fun getHeight(): Int {
        return ResourceUtils.dp2px(472F)
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_video_list
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The style must be set before super.onCreateDialog, because the dialog takes its style at
        // the moment it is created.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogBottomShow)
        val dialog = super.onCreateDialog(savedInstanceState)
        /**
         * 解决输入框键盘和对话框的冲突
         */
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        return dialog
    }
    override fun bindMessages(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super so requireView() returns the inflated layout; loadData starts first so
        // the loading overlay shows while the listeners are wired.
        loadData()
        setupListener()
        setupSearchView()
    }

    private fun setupListener(){
        // The checkbox icon is first set to match the stored flag, so it reflects any earlier
        // choice when the sheet reopens.
        if(AppState.isYoutobeAgree.get()){
            requireView().findViewById<ImageView>(R.id.agree_icon).setImageResource(R.drawable.cb_unselected)
        }else{
            requireView().findViewById<ImageView>(R.id.agree_icon).setImageResource(R.drawable.cb_unselect)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_agree).setOnClickListener { v->
            var checked = AppState.isYoutobeAgree.get()
            // When the flag is off, turning it on needs confirmation: only the dialog's sure
            // button flips the flag, and cancelling leaves both the flag and the icon unchanged.
            if(!checked){
                PTPowerDialog.create(activity)
                    .setTitle(ResourceUtils.getString(R.string.youtobe_agree_tip))
                    .setCancelText(ResourceUtils.getString(R.string.cancel))
                    .setSureButton(ResourceUtils.getString(R.string.ok)){ v->
                        if (AppState.isYoutobeAgree.get()){
                            AppState.isYoutobeAgree.set(!AppState.isYoutobeAgree.get())
                            requireView().findViewById<ImageView>(R.id.agree_icon).setImageResource(R.drawable.cb_unselect)
                        }else{
                            AppState.isYoutobeAgree.set(!AppState.isYoutobeAgree.get())
                            requireView().findViewById<ImageView>(R.id.agree_icon).setImageResource(R.drawable.cb_unselected)
                        }
                    }.showDialog()
            }else{
                // When the flag is already on, it is flipped at once with no prompt; checked holds
                // the value from before the flip, so the branch below picks the icon for the new
                // state.
                AppState.isYoutobeAgree.set(!AppState.isYoutobeAgree.get())
                if (checked){
                    requireView().findViewById<ImageView>(R.id.agree_icon).setImageResource(R.drawable.cb_unselect)
                }else{
                    requireView().findViewById<ImageView>(R.id.agree_icon).setImageResource(R.drawable.cb_unselected)
                }
            }
        }

        // Opens a fixed external terms page through LaunchHelper, with an empty title and no extra
        // data.
        requireView().findViewById<TextView>(R.id.agree1).setOnClickListener {
            LaunchHelper.openWebPage(activity,"","https://www.youtube.com/t/terms",null)
        }
    }

    /**
     * Switches back to the tabbed list and hides both the loading overlay and the search results;
     * loadData's onFinish and the go_search button both call it.
     */
    private fun showList() {
        requireView().findViewById<FrameLayout>(R.id.progress_content).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.list_content).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recycler_search_view).visibility = View.GONE
    }

    /**
     * Switches to search mode and shows go_search, which is the only way back to the tabs.
     */
    private fun showSearchList() {
        requireView().findViewById<TextView>(R.id.go_search).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.progress_content).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.list_content).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recycler_search_view).visibility = View.VISIBLE
    }


    /**
     * Only shows the overlay; it stays up until showList or showSearchList hides it.
     */
    private fun showLoading() {
        requireView().findViewById<FrameLayout>(R.id.progress_content).visibility = View.VISIBLE
    }

    private fun loadData() {
        showLoading()
        // Requests page 0 of the current source. onFinish calls showList after success or failure,
        // so a failed or null reply leaves an empty list view with no tabs built.
        addObserver(MaiMaiAgent.getVideos(AppState.videoSource, 0)
            .subscribeWith(object : ResponseCallback<HttpResponse<YoutubeData>>() {
                override fun onSuccess(response: HttpResponse<YoutubeData>?) {
                    if (response != null) {
                        youtubeData = response.data
                        indicatorAndViewPager()
                    }
                }
                override fun onFinish() {
                    super.onFinish()
                    showList()
                }

            }))
    }

    /**
     * key is the next-page token from the last search reply; when it is null or empty, loadMore
     * stops.
     */
    var key: String? = null
    /**
     * True while a first-page search is in flight, so doSearch ignores repeated taps; loadMore
     * does not check it.
     */
    var isloading: Boolean = false
    /**
     * Holds the text typed in the edit box and is passed as the first argument of every
     * searchVideos call, so load-more pages repeat the same query.
     */
    var pageToken: String? = null
    private fun indicatorAndViewPager() {
        // Keeps two pages on each side of the current one alive, so moving between nearby tabs
        // does not rebuild their fragments.
        requireView().findViewById<PTViewPager>(R.id.friend_viewpager).offscreenPageLimit = 2
        // If the reply has no sourceList, nothing below runs and the pager keeps no adapter.
        youtubeData?.sourceList?.let {list ->
            titles = list.map { it.name }.toTypedArray()
            fragments.clear()
            list.forEach{ sourceData ->
                val source = sourceData.source
                val fragment = VideoListFragment.newInstance(source)
                // Only the tab whose source matches the source of the reply gets the videos that
                // were already loaded. With sources a, b and c and a reply for b, only b's
                // fragment gets data, and the other two get null.
                if(source == youtubeData?.source){
                    fragment.data = youtubeData?.videos
                }else{
                    fragment.data = null
                }
                fragments.add(fragment)
            }
            // titles was built from the same list just above, so its size and order match
            // fragments.
            adapter = BaseFragmentAdapter(childFragmentManager, fragments, titles!!.toList())
            requireView().findViewById<PTViewPager>(R.id.friend_viewpager).adapter = adapter
            setupView()
        }
    }

    private fun setupView() {
        // Adjust mode spreads the titles across the full width instead of letting them scroll, and
        // the title count comes from the pager adapter.
        val navigator = CommonNavigator(activity)
        navigator.isAdjustMode = true
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return adapter!!.count
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView: SimplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.normalColor = ResourceUtils.getColor(R.color.tab_unselect_color)
                simplePagerTitleView.selectedColor = ResourceUtils.getColor(R.color.tab_select_color)
                simplePagerTitleView.text = adapter!!.getPageTitle(index)
                simplePagerTitleView.textSize = 16f
                // Tapping a title moves the pager to that title's index.
                simplePagerTitleView.setOnClickListener {
                    requireView().findViewById<PTViewPager>(R.id.friend_viewpager).setCurrentItem(index)
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY gives the line the fixed width set below: 18dp wide, 4dp tall, with
                // 2dp rounded corners.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineWidth = ResourceUtils.dip2px(this@KitoVideoFragment.context, 18f).toFloat()
                indicator.lineHeight = SizeUtils.dp2px(4f).toFloat()
                indicator.roundRadius = ResourceUtils.dip2px(this@KitoVideoFragment.context, 2f).toFloat()
                indicator.setColors(ResourceUtils.getColor(R.color.color_04dec8))
                return indicator
            }
        }

        requireView().findViewById<MagicIndicator>(R.id.mic_friendship).navigator = navigator
        // Binding makes the indicator follow the pager's scroll and selection changes.
        ViewPagerHelper.bind(requireView().findViewById<MagicIndicator>(R.id.mic_friendship),requireView().findViewById<PTViewPager>(R.id.friend_viewpager))
    }


    private fun setupSearchView() {
        requireView().findViewById<LinearLayout>(R.id.search_bar).setOnClickListener {
            // Tapping the search bar opens a separate search dialog in the child fragment manager
            // under a fixed tag; showAllowingStateLoss lets it open even after the state has been
            // saved.
            KitoVideoSearchFragment.newInstance().showAllowingStateLoss(childFragmentManager,"KitoVideoSearchFragment")
        }

        // The search bar is shown only when the static VideoListFragment.youtubeSearch equals 1.
        if(VideoListFragment.youtubeSearch == 1){
            requireView().findViewById<LinearLayout>(R.id.search_bar)?.visibility = View.VISIBLE
        }else{
            requireView().findViewById<LinearLayout>(R.id.search_bar)?.visibility = View.GONE
        }

        requireView().findViewById<IconTextLayout>(R.id.do_search).setOnClickListener {
            pageToken = requireView().findViewById<EditText>(R.id.edit).text.toString()
            // Empty text starts no request.
            if (TextUtils.isEmpty(pageToken)){
                return@setOnClickListener
            }
            doSearch()
        }
        requireView().findViewById<EditText>(R.id.edit).setOnEditorActionListener { v, actionId, event ->
            pageToken = requireView().findViewById<EditText>(R.id.edit).text.toString()
            if (TextUtils.isEmpty(pageToken)){
                // The editor action returns true whether or not a search starts, so the event is
                // always consumed.
                return@setOnEditorActionListener true
            }
            doSearch()
            true
        }
        requireView().findViewById<EditText>(R.id.edit).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The cancel button is shown only while the box has text; clearing the text through
            // cancel or go_search hides it again through this watcher.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()){
                    requireView().findViewById<TextView>(R.id.cancel).visibility = View.VISIBLE
                }else{
                    requireView().findViewById<TextView>(R.id.cancel).visibility = View.GONE
                }
            }

        })
        requireView().findViewById<TextView>(R.id.cancel).setOnClickListener {
            requireView().findViewById<EditText>(R.id.edit).setText("")
        }
        // Leaves search mode by hiding itself, clearing the query, and showing the tabs; the old
        // search adapter stays attached to the hidden recycler.
        requireView().findViewById<TextView>(R.id.go_search).setOnClickListener{
            requireView().findViewById<TextView>(R.id.go_search).visibility = View.GONE
            requireView().findViewById<EditText>(R.id.edit).setText("")
            showList()
        }
    }

    private fun doSearch(){
        // Returns at once while a first search is pending, so a double tap sends only one request.
        if(isloading){
            return
        }
        isloading = true
        showLoading()
        // Unlike loadMore, this call passes no key, so it asks for the first page of results.
        addObserver(MaiMaiAgent.searchVideos(pageToken,"")
            .subscribeWith(object : ResponseCallback<HttpResponse<YoutubeSearchData>>() {
                override fun onSuccess(response: HttpResponse<YoutubeSearchData>?) {
                    if (response != null) {
                        // Saves the continuation token that the next loadMore call will use.
                        key = response.data.nextPageToken
                        val data = response.data.videos
                        // A new adapter replaces the previous results instead of adding to them.
                        setupRecycerView(data)
                    }
                }
                override fun onFailure(e: BaseException?) {
                    super.onFailure(e)
                }

                override fun onFinish() {
                    super.onFinish()
                    // onFinish runs after success or failure, so the guard is always released; on
                    // failure the search view still shows, with whatever the recycler last held.
                    isloading = false
                    showSearchList()
                }
            }))
    }

    private fun loadMore(){
        // With no token left, the load-more footer is marked ended and no request is sent.
        if(TextUtils.isEmpty(key)){
            myAdapter?.loadMoreModule?.loadMoreEnd()
            return
        }
        addObserver(MaiMaiAgent.searchVideos(pageToken,key)
            .subscribeWith(object : ResponseCallback<HttpResponse<YoutubeSearchData>>() {
                override fun onSuccess(response: HttpResponse<YoutubeSearchData>?) {
                    if (response != null) {
                        key = response.data.nextPageToken
                        myAdapter?.addData(response.data.videos)
                        // After adding the new page, an empty token ends paging and any other
                        // token re-arms the footer for the next scroll.
                        if (TextUtils.isEmpty(key)){
                            myAdapter?.loadMoreModule?.loadMoreEnd()
                        }else{
                            myAdapter?.loadMoreModule?.loadMoreComplete()
                        }
                    }
                }
                override fun onFailure(e: BaseException?) {
                    super.onFailure(e)
                    // A failed page marks the footer as failed, and key stays as it was, so a
                    // retry asks for the same page.
                    myAdapter?.loadMoreModule?.loadMoreFail()
                }
            }))

    }

    /**
     * Replaced on each new search, and null until the first search succeeds; the safe calls in
     * loadMore rely on that.
     */
    var myAdapter: MyAdapter? = null
    fun setupRecycerView(data: List<YoutubeVideo>){
        // Each search builds and binds a new adapter with a linear layout manager, then turns on
        // load-more and routes it to loadMore.
        myAdapter = MyAdapter()
        myAdapter!!.bindToRecyclerViewWithLinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.recycler_search_view))
        myAdapter!!.setNewInstance(data.toMutableList())
        myAdapter!!.loadMoreModule?.isEnableLoadMore = true
        myAdapter?.loadMoreModule?.setOnLoadMoreListener {
            loadMore()
        }
    }

    /**
     * Declared inner so bindItem can reach the fragment's activity for image loading.
     */
    inner class MyAdapter : PTBaseAdapter<YoutubeVideo, BaseViewHolder>(R.layout.fragment_video_item){

        override fun convert(holder: BaseViewHolder?, item: YoutubeVideo) {
            bindItem(holder, item)
        }

        protected open fun bindItem(holder: BaseViewHolder?, item: YoutubeVideo) {
            val postView = holder?.getViewOrNull<ImageView>(R.id.post)
            ImageLoader2.loadRoundedImage(activity, postView, item.thumbnail, ResourceUtils.dp2px(2f))
            holder?.setText(R.id.title, item.title)
            holder?.setText(R.id.name, item.channelTitle.toString())
            val view = ResourceUtils.getString(R.string.video_view)
            holder?.setText(R.id.views, "${item.viewCount} $view")
            // duration is a count of seconds. For 3725, the value is at least 3600, so the hours
            // come first: "1:" plus 125000 ms formatted as mm:ss, giving "1:02:05". For 125, the
            // result is just "02:05".
            val seconds = item.duration.toLong()
            val duration = if (seconds >= 3600) {
                "${seconds / 3600}:" + DateUtils.formatTime(seconds % 3600 * 1000, "mm:ss",DateUtils.FORMAT_ZONE)
            } else {
                DateUtils.formatTime(seconds * 1000, "mm:ss",DateUtils.FORMAT_ZONE)
            }
            holder?.setText(R.id.duration, duration)
            postView?.setOnClickListener {
                // Tapping the thumbnail or the row posts the tapped item together with the
                // adapter's full current list, so the receiver gets its surrounding results too.
                EventBus.post(PlayVideoEvent(item,data))
            }
            holder?.itemView?.setOnClickListener {
                EventBus.post(PlayVideoEvent(item,data))
            }
        }
    }

    private fun updateView(){

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * bottomdialog是否可点击空白部分关闭dialog
     */
    override fun canceledOnTouchOutside(): Boolean {
        return true
    }


    companion object {

        /**
         * 使用此工厂方法创建新的实例此模板的片段
         *
         * @return 新的实例
         */
        @JvmStatic
        fun newInstance() =
            KitoVideoFragment().apply {
                // The arguments bundle is empty, and onCreate reads nothing from it.
                arguments = Bundle().apply {

                }
            }
    }

}
