/*
 * Searches videos by a typed query inside a bottom-sheet dialog and lists the results with paged
 * loading. Typing switches go_search between a search label and a cancel label and shows or hides
 * the clear button. Submitting non-empty text calls search, which fetches the first page, keeps
 * the next page token and builds a fresh adapter on the recycler. Reaching the list end calls
 * loadMore with that token and appends results until no token is left. Tapping a thumbnail posts a
 * PlayVideoEvent with the item and the adapter's data list.
 */
package com.melnotia.maimai.module.chatroom.youtobevideo

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.BottomDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.event.EventBusHelper as MessageBus
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.video.YoutubeSearchData
import com.melnotia.maimai.net.model.video.YoutubeVideo
import com.melnotia.maimai.ui.glide.ImageLoader2
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.JvmStatic

class KitoVideoSearchFragment : BottomDialog() {
    companion object {
        @JvmStatic
        fun newInstance(): KitoVideoSearchFragment {
            // The argument bundle stays empty, and onCreate reads it without using any value.
            val fragment = KitoVideoSearchFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
}
    
    /**
     * Query text from the last submit; loadMore reuses it, so later pages follow that query even
     * if the edit text has changed since.
     */
    var key: String? = null
    /**
     * Token from the last successful response; when it is null or empty, loadMore ends paging
     * instead of sending a request.
     */
    var pageToken: String? = null
    /**
     * Each getter calls findViewById through requireView on every access, so touching one before
     * onViewCreated or after the view is destroyed throws.
     */
    private val do_search: View get() = requireView().findViewById(R.id.do_search)
    private val edit: EditText get() = requireView().findViewById(R.id.edit)
    private val go_search: TextView get() = requireView().findViewById(R.id.go_search)
    private val cancel: View get() = requireView().findViewById(R.id.cancel)
    private val recycler_view: RecyclerView get() = requireView().findViewById(R.id.recycler_view)
    var myAdapter: MyAdapter? = null
    var isloading = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val type = DialogFragment.STYLE_NO_FRAME
        val theme = R.style.DialogBottomShow
        // The style is set before super.onCreateDialog so the frameless bottom theme applies to
        // the dialog being created.
        setStyle(type, theme)
        val dialog = super.onCreateDialog(savedInstanceState)
        val window: Window? = dialog.window
        if(window != null){
            // ADJUST_NOTHING keeps the fixed-height sheet from resizing or panning when the
            // keyboard opens.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }
        return dialog
    }

    /**
     * A fixed height of 472dp, converted to pixels for the current screen density.
     */
    override fun getHeight(): Int = ResourceUtils.dp2px(472f)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onStart() {
        super.onStart()
    }
    override fun bindMessages(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_video_list_search
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupSearchView()
    }


    private fun setupSearchView() {
        do_search.setOnClickListener {
            key = edit.text.toString()
            // Empty text does nothing here, while go_search dismisses the dialog in the same case.
            if(TextUtils.isEmpty(key).not()) search()
        }
        edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int,
                                           count: Int, after: Int) {
            }

            // Non-empty text turns go_search into a search action and shows the clear button;
            // empty text relabels it cancel and hides the clear button.
            override fun onTextChanged(s: CharSequence, start: Int,
                                       before: Int, count: Int) {
                if(s.isNotEmpty()) {
                    go_search.setText(ResourceUtils.getString(R.string.search))
                    cancel.visibility = View.VISIBLE
                } else {
                    go_search.setText(ResourceUtils.getString(R.string.cancel))
                    cancel.visibility = View.GONE
                }
            }
        })
        cancel.setOnClickListener {
            edit.setText("")
        }
        // go_search both submits and closes: with text it searches, and with none it dismisses,
        // allowing state loss so the dismiss also goes through after state is saved.
        go_search.setOnClickListener {
            key = edit.text.toString()
            if(TextUtils.isEmpty(key).not()) search()
            else dismissAllowingStateLoss()
        }

    }

    override fun canceledOnTouchOutside() = true
    private fun search() {
        if (isloading) return
        // The first page is requested with an empty token string.
        addObserver(
                MaiMaiAgent.searchVideos(key, "")
                        .subscribeWith(object : ResponseCallback<HttpResponse<YoutubeSearchData>>() {
                            override fun onSuccess(t: HttpResponse<YoutubeSearchData>?) {
                               t?.run {
                                   // The token is stored before the list is built, so a load-more
                                   // fired at once already uses it.
                                   pageToken = data.nextPageToken
                                   setupRecycerView(data.videos)
                               }
                            }

                            override fun onFailure(e: BaseException?) {
                                super.onFailure(e)
                            }
                        })
        )
    }

    private fun loadMore() {
        if(TextUtils.isEmpty(pageToken)) {
            // loadMoreEnd marks the list finished so the adapter stops asking for more.
            myAdapter?.loadMoreModule?.loadMoreEnd()
            return
        }
        addObserver(
                MaiMaiAgent.searchVideos(key, pageToken)
                        .subscribeWith(object : ResponseCallback<HttpResponse<YoutubeSearchData>>() {
                            override fun onSuccess(t: HttpResponse<YoutubeSearchData>?) {
                                t?.run {
                                    pageToken = data.nextPageToken
                                    myAdapter?.addData(data.videos)
                                    // After appending, loadMoreComplete resets the footer so the
                                    // next end-of-list fires loadMore again.
                                    myAdapter?.loadMoreModule?.loadMoreComplete()
                                }
                            }

                            override fun onFailure(e: BaseException?) {
                                super.onFailure(e)
                                // loadMoreFail puts the footer in a failed state instead of
                                // leaving it loading.
                                myAdapter?.loadMoreModule?.loadMoreFail()
                            }
                        })
        )
    }

    fun setupRecycerView(data: List<YoutubeVideo>) {
        // Every new search builds a new adapter and binds it, replacing earlier results and their
        // load-more listener rather than clearing the old adapter.
        myAdapter = MyAdapter().apply {
            bindToRecyclerViewWithLinearLayoutManager(this@KitoVideoSearchFragment.recycler_view)
        }
        myAdapter?.setNewInstance(data.toMutableList())
        myAdapter?.loadMoreModule?.isEnableLoadMore = true
        myAdapter?.loadMoreModule?.setOnLoadMoreListener {
            loadMore()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class MyAdapter : PTBaseAdapter<YoutubeVideo, BaseViewHolder>(R.layout.fragment_video_item) {
        override fun convert(helper: BaseViewHolder?, item: YoutubeVideo) {
            val thumbnail = helper?.getViewOrNull<ImageView>(R.id.post)
            ImageLoader2.load(activity, thumbnail, item.thumbnail, ResourceUtils.dp2px(2f))
            helper?.setText(R.id.title, item.title)
            helper?.setText(com.melnotia.kito.R.id.name, item.channelTitle.toString())
            // The view count is followed by a space and the localized label, so 1200 shows as 1200
            // and then the label.
            helper?.setText(R.id.views, item.viewCount.toString() + " " + ResourceUtils.getString(R.string.video_view))
            thumbnail?.setOnClickListener {
                MessageBus.post(PlayVideoEvent(item, data))
            }
        }

    }

}
