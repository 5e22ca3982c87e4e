/*
 * Downloads a song's files on one background thread, one song at a time, and posts each step as a
 * SongDownloadEvent. The progress map is shared by callers and that worker. An entry is added when
 * download accepts a song and removed when the song ends in completion or error, and isDownloading
 * reads exactly that. Only the accompaniment's bytes count toward progress; the original vocals,
 * when present, are fetched first without updates.
 */
package com.melnotia.maimai.sing

import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.net.http.OkHttps
import com.melnotia.maimai.sing.bean.SingSong
import com.melnotia.maimai.sing.event.SongDownloadEvent
import okhttp3.Request
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * Downloads a song's accompaniment (songUrl) and, when it has one, its original vocals
 * (originalUrl) to the files SingPermissionChecker names, one song at a time, and posts a
 * SongDownloadEvent on each step.
 */
class SongDownloadManager private constructor() {

    private val executor = Executors.newSingleThreadExecutor()
    /** The songs queued or downloading, with their progress in percent. */
    private val progress = ConcurrentHashMap<Long, Int>()

    fun isDownloading(song: SingSong?): Boolean = song != null && progress.containsKey(song.songId)

    /**
     * A song still in the map counts as not downloaded, even if an accompaniment file is already
     * on disk.
     */
    fun isDownloaded(song: SingSong?): Boolean =
        song != null && !isDownloading(song) && SingPermissionChecker.instance.mixFile(song).exists()

    fun getProgress(song: SingSong?): Int = if (song == null) 0 else progress[song.songId] ?: 0

    fun download(song: SingSong?) {
        // putIfAbsent admits each song once. A second call while the song is queued or downloading
        // returns here, as does a song with no songUrl.
        if (song == null || song.songUrl.isNullOrEmpty() || progress.putIfAbsent(song.songId, 0) != null) return
        post(song, SongDownloadEvent.STATE_pending)
        executor.execute {
            try {
                val origin = song.originalUrl
                if (!origin.isNullOrEmpty()) {
                    fetch(song, origin, SingPermissionChecker.instance.originFile(song), false)
                }
                fetch(song, song.songUrl, SingPermissionChecker.instance.mixFile(song), true)
                // The entry is removed before the final post, so completed and error events carry
                // progress 0. Any exception, including a failed vocals download, skips the
                // remaining steps and reports error.
                progress.remove(song.songId)
                post(song, SongDownloadEvent.STATE_completed)
            } catch (e: Exception) {
                progress.remove(song.songId)
                post(song, SongDownloadEvent.STATE_error)
            }
        }
    }

    /** Writes url to a part file and renames it, so a file that exists is always whole. */
    private fun fetch(song: SingSong, url: String, file: File, counts: Boolean) {
        file.parentFile?.mkdirs()
        val part = File(file.path + ".part")
        OkHttps.getBaseOkClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw java.io.IOException("HTTP " + response.code())
            val body = response.body()!!
            val total = body.contentLength()
            body.byteStream().use { input ->
                part.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var done = 0L
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        done += n
                        if (counts && total > 0) {
                            // Progress is done times 100 divided by total, so 2,500,000 of
                            // 5,000,000 bytes gives 50. When the length is unknown (total not
                            // above 0), no progress is posted.
                            progress[song.songId] = (done * 100 / total).toInt()
                            post(song, SongDownloadEvent.STATE_progress)
                        }
                    }
                }
            }
        }
        if (!part.renameTo(file)) throw java.io.IOException("rename $part")
    }

    private fun post(song: SingSong, state: Int) {
        val event = SongDownloadEvent(song, state)
        event.progress = getProgress(song)
        EventBusHelper.post(event)
    }

    companion object {
        private val manager: SongDownloadManager by lazy { SongDownloadManager() }

        fun get(): SongDownloadManager = manager
    }
}
