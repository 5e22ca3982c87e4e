/*
 * Keeps the room's Quran state in one process-wide object: server state in a QuranInfo, plus an
 * article list read from a JSON file inside a zip that is downloaded once and then read from disk.
 * play, pause and resume drive QuranPlayer and report each change to the server, and the
 * end-of-audio callback chains into the next section so playback runs on across articles. Every
 * change to quranInfo goes through setQuranInfo, which queues an update that ListenerHandler
 * delivers to the registered SingListeners in message order. init must run with a host activity
 * and layout for the room view and dialogs, and destroy tears down view, listeners, player and
 * data once the room is no longer type 21.
 */
package com.melnotia.maimai.quran

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.CloseUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloader
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.notify.NotifyIds
import com.melnotia.maimai.notify.NotifyRegistry
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseObserver
import com.melnotia.maimai.common.AppGlobals.AppContext
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeNotify
import com.melnotia.maimai.quran.api.QuranRepository
import com.melnotia.maimai.quran.bean.QuranArticle
import com.melnotia.maimai.quran.bean.QuranInfo
import com.melnotia.maimai.quran.bean.Section
import com.melnotia.maimai.quran.dialog.QuranSectionDialog
import com.melnotia.maimai.quran.notify.QuranStateNotify
import com.melnotia.maimai.quran.widget.QuranRoomView
import com.melnotia.maimai.utils.AppCache
import com.melnotia.maimai.utils.DownloadCallback
import com.melnotia.maimai.utils.FileUtils
import com.melnotia.maimai.utils.JsonUtils as GsonUtils
import com.melnotia.maimai.utils.ParameterizedTypeImpl
import com.melnotia.maimai.utils.DelayedTasks as ThreadUtils2
import com.melnotia.maimai.utils.UrlUtils
import com.melnotia.maimai.utils.ViewUtils
import com.melnotia.maimai.utils.roomManager.RoomManager
import com.melnotia.log.Logger
import io.agora.openacall.SimplePlayerCallback
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.Closeable
import java.io.File
import java.lang.reflect.Type
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.zip.ZipFile

/**
 * Only one instance exists, reached through the companion's instance; the private constructor
 * blocks any other.
 */
class QuranManager private constructor() {

    /**
     * Latest server state; its articles list is filled separately from the zip and carried over
     * when the info is refetched.
     */
    private var quranInfo: QuranInfo? = null
    /**
     * Articles keyed by articleSeq, rebuilt each time the zip is parsed; it is null until the
     * first parse finishes, so lookups return null before then.
     */
    private var articlesMap: MutableMap<String, QuranArticle>? = null
    /**
     * The section last passed to play, pause or resume; play(null) pauses this one.
     */
    var playerSection: Section? = null
    private var singRoomView: QuranRoomView? = null
    var fragmentActivity: FragmentActivity? = null
    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * first reads instance.
     */
    private val listenerHandler = ListenerHandler()
    /**
     * Changed only inside ListenerHandler and destroy, so adds and removes stay ordered with
     * update broadcasts.
     */
    private val singListeners: MutableList<SingListener> = ArrayList()

    companion object {
        const val TAG = "QuranManager"
        private const val NOTIFY_Quran_State: Long = NotifyIds.QURAN_STATE
        private const val WHAT_ADD_LISTENER = 1
        private const val WHAT_REMOVE_LISTENER = 2
        private const val WHAT_UPDATE = 3
        private const val WHAT_TIMEOUT = 4

        // SYNCHRONIZED lazy yields a single QuranManager even when several threads read instance
        // at once.
        private val instanceDelegate = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { QuranManager() }
        val instance by instanceDelegate
        fun isManager(): Boolean {
            return RoomManager.isManager()
        }
    }

    /**
     * When nothing is loaded this starts an asynchronous fetch and still returns null; the result
     * reaches callers later through SingListener.onUpdate.
     */
    fun getQuranInfo(): QuranInfo? {
        if (quranInfo == null) {
            fetchQuranInfo()
        }
        return quranInfo
    }

    fun findArticleBySection(section: Section?): QuranArticle? {
        // A null section gives null; the lookup only hits when articleNum has exactly the same
        // text as an articleSeq key, e.g. "008" and not "8".
        return articlesMap?.get(section?.articleNum ?: return null)
    }

    fun findArticle(articleSeq: String?): QuranArticle? {
        if (articlesMap == null || articleSeq == null) return null
        return articlesMap?.get(articleSeq)
    }

    /**
     * Moves forward inside the section's article; past its last section it jumps to the first
     * section of the article numbered one higher, and past the final article it wraps to the very
     * first section.
     */
    fun getNextSection(section: Section?): Section? {
        section ?: return null

        val article = findArticleBySection(section)
        val sections = article?.sections
        val index = sections?.indexOf(section) ?: -1
        // With article "007" holding 5 sections, index 4 is last, so "008" is looked up next. With
        // no article found, size counts as 0 and -1 == -1 also takes this branch.
        val sizePointNext = index == (sections?.size ?: 0) - 1
        if (sizePointNext) {
            val article2 =
                articlesMap?.get(DecimalFormat("000").format(section.articleNum.toInt() + 1))
            if (article2 == null) {
                return ListUtils.get(ListUtils.get(quranInfo?.articles, 0)?.sections, 0)
            }
            return ListUtils.get(article2.sections, 0)
        }
        // A section missing from a known article gives index -1, so this picks index 0, the
        // article's first section.
        return ListUtils.get(sections, index + 1)
    }

    fun getLastSection(section: Section?): Section? {
        section ?: return null
        val article = findArticleBySection(section)
        val sections = article?.sections
        val index = sections?.indexOf(section) ?: -1
        // At index 0, or when the section is not found, this falls back to the last section of
        // the previous article. When there is no previous article, it wraps around to the last
        // section of the last article.
        val sizePointLast = index > 0
        if (sizePointLast) return ListUtils.get(sections, index - 1)

        // Same key rebuilding as getNextSection, e.g. "010" becomes "009".
        val article2 =
            articlesMap?.get(DecimalFormat("000").format(section.articleNum.toInt() - 1))
        if (article2 == null) {
            return quranInfo?.articles?.lastOrNull()?.sections?.lastOrNull()
        }
        return article2.sections?.lastOrNull()
    }

    /**
     * True only when the server's playingSection equals this section and its playStatus is 1; a
     * null playingSection always gives false.
     */
    fun isPlaying(section: Section?): Boolean {
        val playingSection = quranInfo?.playingSection
        val b = playingSection == null

        return !b
                && playingSection?.equals(section) == true
                && playingSection.playStatus == 1
    }

    /**
     * With isResume true, playback continues from the server's saved position; the server hears of
     * the play or resume only once the audio actually starts.
     */
    fun play(section: Section?, isResume: Boolean) {
        if (section == null) {
            pause(playerSection)
            Logger.d("pause Quran QuranManger.play:" + GsonUtils.toJson(section))
            return
        }
        playerSection = section
        val player = QuranPlayer.instance.getMixPlayer()
        // On end the callback calls play again with the following section, so playback chains
        // through articles with no caller involved.
        player?.setPlayerNotify(object : SimplePlayerCallback() {
            override fun onAudioFilePlaying() {
                super.onAudioFilePlaying()
                if (isResume) {
                    requestResumeSection(section)
                } else {
                    requestPlaySection(section)
                }
            }

            override fun onAudioFilePlayEnd() {
                super.onAudioFilePlayEnd()
                val nextSection: Section? = getNextSection(section)
                play(nextSection, false)
            }
        })
        // When start reports failure, the user is offered QuranSectionDialog for the section's
        // article so it can be downloaded first.
        if (!QuranPlayer.instance.start(section)) {
            PTPowerDialog.create(fragmentActivity)
                .setMessage(R.string.cannot_play_download_first)
                .setNegativeButton(R.string.cancel)
                .setPositiveButton(R.string.download_now) {
                    QuranSectionDialog.show(
                        fragmentActivity?.supportFragmentManager,
                        findArticleBySection(section),
                        section
                    )
                }
                .show()
        }
        // The seek offset is duration minus countdown, scaled by 1000: duration 120 and countdown
        // 45 seek to 75000. No seek happens when countdown is not below duration, e.g. both 0 when
        // there is no playingSection.
        if (isResume) {
            val countdown = quranInfo?.playingSection?.countdown ?: 0
            val duration = quranInfo?.playingSection?.duration ?: 0
            val b = countdown < duration
            if (b) {
                val len = quranInfo?.playingSection?.duration!! - quranInfo?.playingSection?.countdown!!
                QuranPlayer.instance.seekTo((len * 1000).toLong())
            }
        }
    }

    /**
     * The player pauses locally first, then the pause is reported for the same section.
     */
    fun pause(section: Section?) {
        playerSection = section
        QuranPlayer.instance.pause()
        requestPauseSection(section)
    }

    /**
     * Unlike play, this callback only handles the end of audio, so the resume is reported at once
     * rather than when audio starts; the end still chains to the next section.
     */
    fun resume(section: Section?) {
        playerSection = section
        QuranPlayer.instance.getMixPlayer()?.setPlayerNotify(object : SimplePlayerCallback() {
            override fun onAudioFilePlayEnd() {
                super.onAudioFilePlayEnd()
                val nextSection: Section? = getNextSection(section)
                play(nextSection, false)
            }
        })
        QuranPlayer.instance.resume()
        requestResumeSection(section)
    }

    /**
     * Articles are loaded only when none are held yet; otherwise the held list is copied onto the
     * new response so it is kept.
     */
    fun fetchQuranInfo() {
        addObserver(QuranRepository.fetchQuranInfo().subscribeWith(object : BaseObserver<HttpResponse<QuranInfo>>() {
            override fun onSuccess(response: HttpResponse<QuranInfo>?) {
                super.onSuccess(response)
                if (ListUtils.isEmpty(quranInfo?.articles)) {
                    val contextWrapper = AppContext.getContext()
                    val directory = FileUtils.getDirectory(contextWrapper, "QuranAudio")
                    if (!directory.exists()) {
                        directory.mkdirs()
                    }
                    // The zip under QuranAudio is named from the content URL; when it already
                    // exists it is parsed directly and the download is skipped.
                    val fileName =
                        UrlUtils.toFileName(AppCache.getInstance().quranContentUrl) + ".zip"
                    val cacheFile = File(directory, fileName)
                    if (cacheFile.exists()) {
                        handleJsonZipFile(cacheFile)
                    } else {
                        FileDownloader.getImpl()
                            .create(AppCache.getInstance().quranContentUrl)
                            .setPath(cacheFile.absolutePath)
                            .setListener(object : DownloadCallback() {
                                override fun completed(task: BaseDownloadTask) {
                                    // Parsing runs only if the file is really present after
                                    // completion.
                                    if (cacheFile.exists()) {
                                        handleJsonZipFile(cacheFile)
                                    }
                                }
                            })
                            .start()
                    }
                } else {
                    response?.data?.articles = quranInfo?.articles
                }

                // The parsed articles are applied later on the main thread and written into
                // whatever quranInfo holds then, which after this line is the freshly fetched
                // info.
                setQuranInfo(response?.data)
            }

        }))
    }

    /**
     * The update is queued rather than delivered inline, so listeners see it on the handler's
     * thread after the current call returns.
     */
    fun setQuranInfo(info: QuranInfo?) {
        quranInfo = info
        listenerHandler.sendEmptyMessage(WHAT_UPDATE)
        val playingSection = quranInfo?.playingSection
        val status = playingSection?.playStatus
        when (status) {
            0 -> {

            }
            1 -> {

            }
            else -> {
            }
        }
    }

    /**
     * Sets up only for room type 21; any other type tears everything down instead.
     */
    fun init(activity: FragmentActivity?, layout: FrameLayout?) {
        val roomInfo = RoomManager.getRoomInfo()
        if (roomInfo.eType == 21) {
            fragmentActivity = activity
            // The view is built once and reused across init calls until clearView drops it.
            if (singRoomView == null && activity != null) {
                singRoomView = QuranRoomView(activity)
            }
            // indexOfChild gives -1 only when the view is not yet a child, which prevents a second
            // add; a null layout yields 0 and skips adding.
            if ((layout?.indexOfChild(singRoomView) ?: 0) == -1 && layout != null) {
                layout.addView(singRoomView)
            }
            registerNotify()
            fetchQuranInfo()
        } else {
            clearView()
            destroy()
        }
    }

    fun clearView() {
        // Disposing cancels pending server requests so their callbacks no longer run.
        disposeComposite()
        ViewUtils.removeView(singRoomView)
        singRoomView = null
        fragmentActivity = null
    }

    /**
     * Afterwards getQuranInfo starts a fresh fetch because quranInfo is null, and articlesMap
     * comes back only with the next zip parse.
     */
    fun destroy() {
        EventBusHelper.unregister(this)
        clearView()

        singListeners.clear()
        // Drops queued add, remove and update messages so none run against the cleared state.
        listenerHandler.removeCallbacksAndMessages(null)

        QuranPlayer.instance.destroy()

        quranInfo?.articles?.clear()
        quranInfo = null
        articlesMap = null
    }

    /**
     * Queuing the add instead of touching singListeners lets a listener register from inside
     * onUpdate without changing the list during iteration.
     */
    fun addListener(listener: SingListener) {
        val msg = Message.obtain()
        msg.obj = listener
        msg.what = WHAT_ADD_LISTENER
        listenerHandler.sendMessage(msg)
    }

    fun removeListener(listener: SingListener) {
        val msg = Message.obtain()
        msg.obj = listener
        msg.what = WHAT_REMOVE_LISTENER
        listenerHandler.sendMessage(msg)
    }

    /**
     * Ignored until quranInfo is loaded; otherwise the pushed section replaces playingSection and
     * the whole info is broadcast again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSingStateNotify(singNotify: QuranStateNotify) {
        Logger.tag(TAG).i("QuranInfo:" + " from QuranStateNotify")
        val info = quranInfo
        if (info != null) {
            info.playingSection = singNotify.section
            setQuranInfo(quranInfo)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeRoomTypeNotify(changeRoomTypeNotify: ChangeRoomTypeNotify) {
        if (changeRoomTypeNotify.eType != 21) {
            clearView()
            destroy()
        }
    }

    private fun registerNotify() {
        NotifyRegistry.register(NOTIFY_Quran_State, QuranStateNotify::class.java)
        EventBusHelper.register(this)
    }

    /**
     * All three request helpers go through addObserver, so clearView cancels any still pending; a
     * null observable from the repository is skipped.
     */
    private fun requestPlaySection(section: Section?) {
        addObserver(QuranRepository.playSection(section)?.subscribeWith(PlaySectionObserver()))
    }

    private fun requestResumeSection(section: Section?) {
        addObserver(QuranRepository.resumeSection(section)?.subscribeWith(ResumeSectionObserver()))
    }

    private fun requestPauseSection(section: Section?) {
        addObserver(QuranRepository.pauseSection(section)?.subscribeWith(PauseSectionObserver()))
    }

    private var compositeDisposable: CompositeDisposable? = null
    /**
     * A disposed CompositeDisposable disposes anything added to it at once, so a new one is made
     * after each disposeComposite.
     */
    private fun addObserver(observer: Disposable?) {
        if (compositeDisposable == null || compositeDisposable!!.isDisposed) {
            compositeDisposable = CompositeDisposable()
        }
        if (observer != null) compositeDisposable!!.add(observer)
    }

    private fun disposeComposite() {
        compositeDisposable?.apply {
            dispose()
        }
    }

    private inner class ListenerHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                WHAT_ADD_LISTENER -> {
                    val ivl: Any? = msg.obj
                    // Duplicates are ignored; a new listener gets the current info straight away,
                    // except a QuranSectionDialog, which waits for the next broadcast.
                    if (ivl is SingListener) {
                        if (!singListeners.contains(ivl)) {
                            singListeners.add(ivl)
                        }
                        val singInfo: QuranInfo? = quranInfo
                        if (singInfo != null && ivl !is QuranSectionDialog) {
                            ivl.onUpdate(singInfo)
                        }
                    }
                }
                WHAT_REMOVE_LISTENER -> {
                    val ivl: Any? = msg.obj
                    if (ivl is SingListener) {
                        singListeners.remove(ivl)
                    }
                }
                WHAT_UPDATE -> {
                    val singInfo: QuranInfo? = quranInfo
                    // Nothing is sent while quranInfo is null, e.g. after destroy.
                    if (singInfo != null) {
                        for (l in singListeners) {
                            l.onUpdate(singInfo)
                        }
                    }
                }
                WHAT_TIMEOUT -> {
                    for (l in singListeners) {
                        l.onTimeout()
                    }
                }
            }
        }
    }

    interface SingListener {
        fun onTimeout()
        fun onUpdate(quranInfo: QuranInfo?)
    }

    /**
     * Successful responses are ignored; a failure shows the server's message. The resume and pause
     * observers below behave the same.
     */
    class PlaySectionObserver : BaseObserver<HttpResponse<Any>?>() {
        override fun onFailure(e: BaseException?) {
            super.onFailure(e)
            e?.showServerMsg()
        }
    }

    class ResumeSectionObserver : BaseObserver<HttpResponse<Any>?>() {
        override fun onFailure(e: BaseException?) {
            super.onFailure(e)
            e?.showServerMsg()
        }
    }

    class PauseSectionObserver : BaseObserver<HttpResponse<Any>?>() {
        override fun onFailure(e: BaseException?) {
            super.onFailure(e)
            e?.showServerMsg()
        }
    }

    /**
     * Reads the article JSON off the main thread and hands the parsed list back to the main
     * thread, where the map and quranInfo are updated together before listeners are notified.
     */
    private fun handleJsonZipFile(cacheFile: File) {
        ThreadUtils2.runInBackground(Runnable {
            var zipFile: ZipFile? = null
            try {
                val file = ZipFile(cacheFile)
                zipFile = file
                val zipEntries = file.entries()
                // Only the first named file entry of the archive is parsed.
                while (zipEntries.hasMoreElements()) {
                    val jsonEntry = zipEntries.nextElement()
                    val name = jsonEntry?.name
                    if (!TextUtils.isEmpty(name)) {
                        if (jsonEntry?.isDirectory == false) {
                            val jsonString =
                                FileUtils.readString(file.getInputStream(jsonEntry))
                            if (!TextUtils.isEmpty(jsonString)) {
                                // An explicit parameterized type keeps the QuranArticle element
                                // type, which a plain List class token would lose.
                                val articles: MutableList<QuranArticle>? = GsonUtils.fromJson(
                                    jsonString,
                                    ParameterizedTypeImpl(
                                        MutableList::class.java,
                                        arrayOf<Type>(QuranArticle::class.java)
                                    )
                                )
                                ThreadUtils2.runOnMainThread(Runnable {
                                    // The map is rebuilt from scratch; articles sharing an
                                    // articleSeq keep the last one, and a null list leaves it
                                    // empty.
                                    articlesMap?.clear()
                                    articlesMap = mutableMapOf()
                                    if (articles != null) {
                                        for (article in articles) {
                                            articlesMap?.put(article.articleSeq, article)
                                        }
                                    }
                                    // If quranInfo is null here, the articles reach only the map.
                                    quranInfo?.articles = articles
                                    setQuranInfo(quranInfo)
                                })
                            }
                            // The loop stops after this entry even when its text was empty, so no
                            // other entry is tried.
                            break
                        }
                    }
                }
                if (file is Closeable) {
                    CloseUtils.closeIO(file)
                }
            } catch (e: Exception) {
                Logger.tag(TAG).d("handleJsonZipFile")
                Logger.tag(TAG).d(e.message)
            } finally {
                CloseUtils.closeIO(zipFile)
            }
        })
    }
}
