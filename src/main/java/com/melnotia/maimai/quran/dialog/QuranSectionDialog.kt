/*
 * Shows a bottom-anchored list of the sections of one Quran article, where the user can play,
 * pause or resume a section and pick another article from a wheel picker. The article and an
 * optional starting section travel in the fragment arguments. The companion show() either rewrites
 * the arguments of an already visible instance and reloads it, or creates a new dialog. Between
 * onViewCreated and onDestroyView the dialog listens to QuranManager, so playback updates redraw
 * the rows and scroll to the playing section. setArticle is the one place that fills the adapter,
 * and each call also re-checks whether the pack-download button should appear.
 */
package com.melnotia.maimai.quran.dialog

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.log.Logger
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.quran.QuranManager
import com.melnotia.maimai.quran.QuranPlayer
import com.melnotia.maimai.quran.R
import com.melnotia.maimai.quran.adapter.QuranSectionAdapter
import com.melnotia.maimai.quran.bean.QuranArticle
import com.melnotia.maimai.quran.bean.QuranInfo
import com.melnotia.maimai.quran.bean.Section
import com.melnotia.maimai.quran.download.DownloadManager as QuranDownloader
import com.melnotia.maimai.quran.event.ArticleDownloadEvent
import com.melnotia.maimai.quran.fragment.QuranPlayingFragment
import com.melnotia.maimai.quran.widget.ArticleDownloadLayout
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.ui.StatusBarUtils
import com.melnotia.maimai.ui.wheelpicker.WheelPicker
import com.melnotia.maimai.utils.DelayedTasks
import com.melnotia.maimai.utils.JsonUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class QuranSectionDialog : BaseDialog(), QuranManager.SingListener {
    private var sectionAdapter: QuranSectionAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var articleNameTv: TextView? = null
    private var article: QuranArticle? = null
    /**
     * One-shot scroll target taken from the arguments; scrollToPlayIndex prefers it over the
     * playing section and then clears it.
     */
    private var initSection: Section? = null
    override fun getLayoutId(): Int {
        return R.layout.quran_dialog_section
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both values stay null when show() was given a null article, because setBundle then
        // attaches no arguments, and the list shows the empty view.
        article = arguments?.getSerializable(KEY_DATA) as QuranArticle?
        initSection = arguments?.getSerializable(KEY_SECTION) as Section?
    }

    /**
     * Called by show() on a visible instance after its arguments were replaced. If the new article
     * is null, the old bundle is kept, so the same article is loaded again.
     */
    private fun updateArgumentData() {
        article = arguments?.getSerializable(KEY_DATA) as QuranArticle?
        initSection = arguments?.getSerializable(KEY_SECTION) as Section?
        setArticle(article)
        scrollToPlayIndex()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The order matters: initData binds the adapter to the RecyclerView found in initView, and
        // its setArticle call writes into articleNameTv.
        initView()
        initData()
        initListener()
        setFragment(QuranPlayingFragment::class.java, R.id.layout_playing, "SectionPlaying")
    }

    private fun initView() {
        articleNameTv = findViewById(R.id.tv_article_name) as TextView?
        recyclerView = findViewById(R.id.rcv_section_list) as RecyclerView?
        // Scroll to the playing section once the list has been measured
        recyclerView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Waits for the first layout with a real height, then removes itself, so this
                // initial scroll happens only once.
                if ((recyclerView?.measuredHeight ?: 0) > 0) {
                    recyclerView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    scrollToPlayIndex()
                }
            }
        })
    }

    private fun initData() {
        sectionAdapter = QuranSectionAdapter()
        sectionAdapter?.bindToRecyclerView(recyclerView)
        sectionAdapter?.addChildClickViewIds(R.id.btn_play)
        // Play-button handler. It compares the tapped row with QuranManager's playing section to
        // choose between play, pause and resume.
        sectionAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val currentData = if (sectionAdapter == null) null else sectionAdapter?.getItem(
                position
            ) as Section?
            if (view.id == R.id.btn_play) {
                val info = QuranManager.instance.getQuranInfo()
                var sameSection = false
                val playingSection = info?.playingSection
                if (playingSection != null && playingSection == currentData) {
                    sameSection = true
                }
                if (sameSection) {
                    // The tapped section is the current one but there is no player, so playback
                    // restarts with the second argument true.
                    if (QuranPlayer.instance.player() == null) {
                        QuranManager.instance.play(currentData, true)
                    } else {
                        // Status 1 leads to pause and status 2 to resume. Any other status does
                        // nothing.
                        if (info?.playingSection?.playStatus == 1) {
                            QuranManager.instance.pause(currentData)
                            Logger.d("pause Quran QuranSectionDialog.initData:" + JsonUtils.toJson(currentData))
                        } else if (info?.playingSection?.playStatus == 2
                        ) {
                            QuranManager.instance.resume(currentData)
                        }
                    }
                } else {
                    // A different section always starts with the second argument false.
                    QuranManager.instance.play(currentData, false)
                }
            }
        }
        setArticle(article)
    }

    private fun initListener() {
        view?.findViewById<ImageView>(R.id.btn_back)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        view?.findViewById<LinearLayout>(R.id.layout_header)?.setOnClickListener {
            showAllArticle()
        }
    }

    private fun showAllArticle() {
        val info = QuranManager.instance.getQuranInfo()
        val allAlRaafc = info?.articles
        val wheelArticle = WheelPicker.Builder(context
        ) { options1, option2, options3, v ->
            val r = allAlRaafc?.get(options1)
            setArticle(r)
        }.setTextColorOut(Color.BLACK)
            .setTextColorCenter(Color.BLACK)
            .isCyclic(true)
            .build()
        wheelArticle.setPicker(allAlRaafc)
        // indexOf gives -1 when the current article is not in the list, and that value is passed
        // to the picker unchanged.
        wheelArticle.setSelectedItem(if (allAlRaafc == null) 0 else allAlRaafc.indexOf(article))
        wheelArticle.show()
    }

    private fun setArticle(article: QuranArticle?) {
        this.article = article
        articleNameTv?.text = article?.articleName
        view?.findViewById<TextView>(R.id.tv_top_article_name)?.text =
            this.article?.articleName
        // The article passed in may carry no sections. In that case they are looked up by
        // articleSeq and written back onto that same article object.
        if (ListUtils.isEmpty(this.article?.sections)) {
            this.article?.sections = QuranManager.instance.findArticle(this.article?.articleSeq)?.sections
        }
        if (ListUtils.isEmpty(this.article?.sections)) {
            // With no sections, the rows are cleared and the empty layout is shown in their place.
            sectionAdapter?.setEmptyView(
                LayoutInflater.from(context).inflate(
                    R.layout.quran_layout_empty, null
                )
            )
            sectionAdapter?.setNewInstance(null)
        } else {
            sectionAdapter?.setNewInstance(this.article?.sections)
        }
        updatePackDownloadView()
    }

    // Shows the pack download button while any section of the article is not downloaded yet
    private fun updatePackDownloadView() {
        // The download check runs in one posted task and the view update in a later one. For
        // example, with three sections where the second is not downloaded, the loop stops at the
        // second and the button gets the article and becomes visible. If all three are downloaded,
        // the button is hidden.
        DelayedTasks.post {
            var showPackDownload = false
            if (article?.sections != null) {
                for (section in article?.sections!!) {
                    if (!QuranDownloader.getInstance().isDownloaded(section)) {
                        showPackDownload = true
                        break
                    }
                }
            }
            DelayedTasks.postLater {
                if (showPackDownload) {
                    view?.findViewById<ArticleDownloadLayout>(R.id.btn_pack_download)
                        ?.setArticle(article)
                }
                view?.findViewById<ArticleDownloadLayout>(R.id.btn_pack_download)
                    ?.visibility =
                    if (showPackDownload) View.VISIBLE else View.GONE
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadUpdate(downloadEvent: ArticleDownloadEvent) {
        // Reacts only to state 2 events for the article currently shown. The pack button is
        // re-evaluated and the rows are redrawn.
        if (article != null && article == downloadEvent.article
            && downloadEvent.state == 2) {
            updatePackDownloadView()
            sectionAdapter?.notifyDataSetChanged()
        }
    }

    override fun onUpdate(quranInfo: QuranInfo?) {
        val playingSection = quranInfo?.playingSection
        // When the playing section's number is "001", the article containing it replaces the shown
        // one. Otherwise only the rows are redrawn.
        if (playingSection != null && TextUtils.equals("001", playingSection.sectionNum)) {
            setArticle(QuranManager.instance.findArticleBySection(playingSection))
        } else {
            sectionAdapter?.notifyDataSetChanged()
        }
        scrollToPlayIndex()
    }

    private fun scrollToPlayIndex() {
        DelayedTasks.post {
            // initSection wins when present. Without it, the playing section is used only while
            // its playStatus is 1.
            var playingSection = initSection
            if (null == playingSection) {
                val info = QuranManager.instance.getQuranInfo()
                playingSection = info?.playingSection
                if (null == playingSection || playingSection.playStatus != 1) {
                    return@post
                }
            }
            // Cleared so that later calls follow playback instead of the original argument.
            initSection = null
            // The index is -1 when the section is not in the list or the adapter is not created
            // yet, and no scroll happens then.
            val index = sectionAdapter?.data?.indexOf(playingSection) ?: -1
            if (isDetached) return@post
            DelayedTasks.postLater {
                val layoutManager = recyclerView?.layoutManager as LinearLayoutManager?
                val first =
                    layoutManager?.findFirstVisibleItemPosition() ?: 0
                val last = layoutManager?.findLastVisibleItemPosition() ?: 0
                // Only scroll when the target item is outside the visible range
                if (index >= 0 && (index < first || index > last)) {
                    recyclerView?.smoothScrollToPosition(index)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with removeListener in onDestroyView, so onUpdate only runs while the view
        // exists.
        QuranManager.instance.addListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        QuranManager.instance.removeListener(this)
    }

    override fun isTransparent(): Boolean {
        return true
    }

    public override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    public override fun bindMessages(): Boolean {
        return true
    }

    override fun onTimeout() {}
    public override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        // Anchors the window to the bottom with a slide-style animation.
        params?.gravity = Gravity.BOTTOM
        params?.windowAnimations = R.style.DialogBottomShow
    }

    public override fun getWidth(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    public override fun getHeight(): Int {
        // Example: a 2000px screen, 220dp converted to 660px, and a 72px status bar give a height
        // of 1268px.
        return ScreenUtils.getScreenHeight(context) - ResourceUtils.dp2px(220f) - StatusBarUtils.getStatusBarHeight(context)
    }

    companion object {
        private const val TAG = "QuranSectionDialog"
        private const val KEY_SECTION = "KEY_SECTION"
        private const val KEY_DATA = "KEY_DATA"
        fun show(fragmentManager: FragmentManager?, article: QuranArticle?) {
            show(fragmentManager, article, null)
        }

        fun show(fragmentManager: FragmentManager?, article: QuranArticle?, initSection: Section?) {
            // Looks for an existing dialog under the same tag that the new one is shown with.
            val showingFragment = fragmentManager?.findFragmentByTag(TAG)
            // Only a visible instance is reused. Otherwise a new dialog is created and shown.
            if (showingFragment is QuranSectionDialog
                && showingFragment.isVisible) {
                setBundle(showingFragment, article, initSection)
                showingFragment.updateArgumentData()
                return
            }
            val sectionDialog = QuranSectionDialog()
            setBundle(sectionDialog, article, initSection)
            sectionDialog.showAllowingStateLoss(fragmentManager, TAG)
        }

        private fun setBundle(sectionDialog: QuranSectionDialog?, article: QuranArticle?, section: Section?) {
            // A null article leaves the target's arguments as they were.
            if (null == article) return
            val bundle = Bundle()
            bundle.putSerializable(KEY_DATA, article)
            if (null != section) {
                bundle.putSerializable(KEY_SECTION, section)
            }
            sectionDialog?.arguments = bundle
        }
    }
}
