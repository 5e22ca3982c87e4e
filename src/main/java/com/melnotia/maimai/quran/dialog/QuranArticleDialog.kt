/*
 * Shows a full-width dialog at the bottom of the screen that lists Quran articles. The list starts
 * from QuranManager's current info and can be replaced by server search results from
 * QuranRepository. onActivityCreated binds the views, builds the adapter, wires the listeners and
 * embeds QuranPlayingFragment. Between onViewCreated and onDestroyView the dialog is registered as
 * a QuranManager listener, so playback updates refresh the list. Both the first layout and each
 * update go through scrollToPlayIndex, which brings the playing article into view when it is off
 * screen.
 */
package com.melnotia.maimai.quran.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.quran.QuranManager
import com.melnotia.maimai.quran.R
import com.melnotia.maimai.quran.api.QuranRepository
import com.melnotia.maimai.quran.adapter.QuranArticleAdapter
import com.melnotia.maimai.quran.bean.QuranArticle
import com.melnotia.maimai.quran.bean.QuranInfo
import com.melnotia.maimai.quran.fragment.QuranPlayingFragment
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.ui.StatusBarUtils
import com.melnotia.maimai.utils.DelayedTasks

class QuranArticleDialog : BaseDialog(), QuranManager.SingListener {

    private var recyclerView: RecyclerView? = null
    private var articleAdapter: QuranArticleAdapter? = null

    private var searchEt: EditText? = null
    private var searchBtn: View? = null


    override fun getLayoutId(): Int {
        return R.layout.quran_dialog_article
    }


    override fun getWidth(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }


    override fun isTransparent(): Boolean {
        return true
    }

    /**
     * The order matters: setupAdapter binds to recyclerView, so bindViews must run first, and
     * bindListeners needs the adapter to exist.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bindViews()
        setupAdapter()
        bindListeners()
        setFragment(QuranPlayingFragment::class.java, R.id.layout_playing, "ArticlePlaying")
    }

    private fun bindViews() {
        recyclerView = findViewById(R.id.rcv_article_list)
        searchBtn = findViewById(R.id.btn_quran_search)
        searchEt = findViewById(R.id.et_quran_search)

        // scroll to the playing article once the list has been measured
        recyclerView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // A positive measured height means the list has been laid out. The listener
                // removes itself first, so the scroll runs only once.
                if (recyclerView?.measuredHeight ?: 0 > 0) {
                    recyclerView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    scrollToPlayIndex()
                }
            }

        })
    }

    private fun setupAdapter() {
        articleAdapter = QuranArticleAdapter().apply {
            bindToRecyclerView(this@QuranArticleDialog.recyclerView)
            // The loading spinner stays visible as the empty view until articles arrive.
            setEmptyView(LayoutInflater.from(this@QuranArticleDialog.context).inflate(R.layout.loading_circle, null))
            val info = QuranManager.instance.getQuranInfo()
            // The articles are null when QuranManager has no info yet; onUpdate fills the list
            // later.
            setNewInstance(info?.articles)
        }

        // If there are still no articles, this replaces the spinner with the empty layout.
        updateEmptyView()
    }

    private fun bindListeners() {
        articleAdapter?.setOnItemClickListener { adapter, _, position ->
            val item = articleAdapter?.getItem(position)
            // Opens the section dialog for the tapped article.
            QuranSectionDialog.show(fragmentManager, item)
        }

        searchBtn?.setOnClickListener {
            val key = searchEt?.text?.toString()
            // Only a zero-length key is rejected, because isEmpty checks length and not
            // whitespace.
            if (!TextUtils.isEmpty(key)) {
                searchArticleByKey(key)
            }
        }

        searchEt?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The keyboard's search action reuses the button handler, and returning true
                // consumes the action.
                searchBtn?.performClick()
                return@setOnEditorActionListener true
            } else {
                return@setOnEditorActionListener false
            }
        }

        searchEt?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Clearing the field restores the full local list without a network request.
                if ((s?.length ?: 0) <= 0) {
                    articleAdapter?.setNewInstance(QuranManager.instance.getQuranInfo()?.articles)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

    }

    private fun searchArticleByKey(key: String?) {
        searchEt?.let { KeyboardUtils.hideSoftInput(it) }
        // The subscription is handed to addObserver. A null key is sent as an empty string.
        addObserver(QuranRepository.searchArticles(key
                ?: "").subscribeWith(object : ResponseCallback<HttpResponse<List<QuranArticle>>>() {

            override fun onSuccess(response: HttpResponse<List<QuranArticle>>?) {
                super.onSuccess(response)
                // Null response data sets a null list, which clears the adapter.
                articleAdapter?.setNewInstance(response?.data?.toMutableList())
            }

            override fun onFailure(exception: BaseException?) {
                super.onFailure(exception)
                exception?.showServerMsg()
            }

            override fun onFinish() {
                super.onFinish()
                // onFinish runs after both success and failure, so the empty view reflects the
                // final result either way.
                updateEmptyView()
            }
        }))
    }

    private fun updateEmptyView() {
        //更新空view
        if ((articleAdapter?.data?.size ?: 0) <= 0) {
            articleAdapter?.setEmptyView(LayoutInflater.from(context).inflate(R.layout.quran_layout_empty, null))
        }
    }

    override fun bindMessages(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        QuranManager.instance.addListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        QuranManager.instance.removeListener(this)
    }

    override fun onUpdate(quranInfo: QuranInfo?) {
        //reset article list
        if (ListUtils.isEmpty(articleAdapter?.data)) {
            articleAdapter?.setNewInstance(QuranManager.instance.getQuranInfo()?.articles)
        }

        articleAdapter?.notifyDataSetChanged()
        scrollToPlayIndex()
    }

    private fun scrollToPlayIndex() {
        DelayedTasks.post({
            locatePlayingArticle()
        })
    }

    private fun locatePlayingArticle() {
        val articles = articleAdapter?.data
        // The position is -1 when the adapter data is null or the playing section's article is not
        // in the current list, for example after a search.
        val pos = articles?.indexOf(QuranManager.instance.findArticleBySection(QuranManager.instance.getQuranInfo()?.playingSection)) ?: -1

        // A detached dialog gets no further scroll.
        if (isDetached) return
        DelayedTasks.postLater(Runnable { scrollToPosition(pos) })
    }

    private fun scrollToPosition(pos: Int) {
        val llm = recyclerView?.layoutManager as LinearLayoutManager?
        val first = llm?.findFirstVisibleItemPosition() ?: 0
        val last = llm?.findLastVisibleItemPosition() ?: 0

        // only scroll when the playing article is off screen
        if (pos >= 0 && (pos < first || pos > last)) {
            recyclerView?.smoothScrollToPosition(pos)
        }
    }

    override fun getHeight(): Int {
        // For example, on a 2000px screen at 3x density with a 72px status bar, the height is 2000
        // - 660 - 72 = 1268px.
        return ScreenUtils.getScreenHeight(context) - ResourceUtils.dpToPx(220f) - StatusBarUtils.getStatusBarHeight(context)
    }

    override fun setupLayoutParams(attributes: WindowManager.LayoutParams?) {
        super.setupLayoutParams(attributes)
        attributes?.gravity = Gravity.BOTTOM
        // Bottom gravity and this window animation make the dialog rise from the screen edge.
        attributes?.windowAnimations = R.style.DialogBottomShow
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    companion object {
        private const val TAG = "QuranArticleDialog"
        fun show(fragmentManager: FragmentManager?) {
            val dialog = fragmentManager?.findFragmentByTag(TAG)
            // A second dialog is not shown while one with the same tag is visible; an existing
            // dialog that is not visible does not block a new one.
            if (dialog is QuranArticleDialog && dialog.isVisible) return
            QuranArticleDialog().showAllowingStateLoss(fragmentManager, TAG)
        }
    }

    override fun onTimeout() {

    }


}
