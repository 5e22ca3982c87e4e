/*
 * Keeps one directory of section mp3 files named by sectionSeq, so a section counts as downloaded
 * exactly when its file exists. A section is fetched straight to that file. An article's zip is
 * fetched into the same directory, unpacked there in the background and then deleted. Both paths
 * post their outcome on the event bus as a completed or error state.
 */
package com.melnotia.maimai.quran.download

import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloader
import com.melnotia.maimai.common.AppGlobals.AppContext
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.quran.bean.QuranArticle
import com.melnotia.maimai.quran.bean.Section
import com.melnotia.maimai.quran.event.ArticleDownloadEvent
import com.melnotia.maimai.quran.event.SectionDownloadEvent
import com.melnotia.maimai.utils.DelayedTasks
import com.melnotia.maimai.utils.DownloadCallback
import com.melnotia.maimai.utils.FileUtils
import java.io.File
import java.util.zip.ZipFile

/** The store of the sections' audio files: one mp3 a section, fetched alone or with its article's zip. */
class DownloadManager private constructor() {
    companion object {
        /**
         * Synchronized lazy init yields one instance across threads.
         */
        private val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DownloadManager() }

        @JvmStatic
        fun getInstance() = INSTANCE
    }

    /**
     * Called on every lookup; mkdirs creates the directory when missing and does nothing when it
     * exists.
     */
    private fun directory(): File = FileUtils.getDirectory(AppContext.getContext(), "QuranAudio").apply { mkdirs() }

    /**
     * A section whose sectionSeq is "12" maps to 12.mp3 in that directory.
     */
    fun getFile(section: Section): File = File(directory(), section.sectionSeq + ".mp3")

    /**
     * A null section counts as not downloaded.
     */
    fun isDownloaded(section: Section?): Boolean = section != null && getFile(section).exists()

    fun download(section: Section) {
        // The file is written at the section's final path; success and failure each post one
        // SectionDownloadEvent.
        FileDownloader.getImpl().create(section.audioUrl).setPath(getFile(section).absolutePath)
            .setListener(object : DownloadCallback() {
                override fun completed(task: BaseDownloadTask) {
                    EventBusHelper.post(SectionDownloadEvent(section, SectionDownloadEvent.STATE_completed))
                }

                override fun error(task: BaseDownloadTask, e: Throwable?) {
                    EventBusHelper.post(SectionDownloadEvent(section, SectionDownloadEvent.STATE_error))
                }
            }).start()
    }

    /** Fetches the article's zip and unpacks its mp3 files into the store. */
    fun download(article: QuranArticle) {
        // The zip sits next to the mp3 files and is named by articleSeq.
        val zip = File(directory(), article.articleSeq + ".zip")
        FileDownloader.getImpl().create(article.downloadUrl).setPath(zip.absolutePath)
            .setListener(object : DownloadCallback() {
                override fun completed(task: BaseDownloadTask) {
                    // Unpacking runs in the background rather than inside the listener's callback.
                    DelayedTasks.runInBackground {
                        try {
                            ZipFile(zip).use { file ->
                                for (entry in file.entries()) {
                                    // Directory entries are skipped and each entry's path is cut
                                    // to its last name, so all files land flat in the directory; a
                                    // later entry with the same name overwrites the earlier file.
                                    if (entry.isDirectory) continue
                                    File(directory(), File(entry.name).name).outputStream().use { file.getInputStream(entry).copyTo(it) }
                                }
                            }
                            // The zip is deleted only after every entry is copied; on any
                            // exception the error state is posted, and the zip and the files
                            // already copied stay.
                            zip.delete()
                            EventBusHelper.post(ArticleDownloadEvent(article, ArticleDownloadEvent.STATE_completed))
                        } catch (e: Exception) {
                            EventBusHelper.post(ArticleDownloadEvent(article, ArticleDownloadEvent.STATE_error))
                        }
                    }
                }

                override fun error(task: BaseDownloadTask, e: Throwable?) {
                    // A failed download posts the error state and nothing is unpacked.
                    EventBusHelper.post(ArticleDownloadEvent(article, ArticleDownloadEvent.STATE_error))
                }
            }).start()
    }
}
