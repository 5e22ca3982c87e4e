/*
 * Holds one lazily created audio file player for Quran recitation, plus a playing flag kept here
 * rather than read from the player. start finds the section's downloaded file, creates the player
 * if needed, then opens, plays and publishes it. pause, resume, seek and volume act only on a
 * player that already exists. stop tears the player down and clears the reference, so the next
 * start builds a new one.
 */
package com.melnotia.maimai.quran

import com.melnotia.maimai.quran.bean.Section
import com.melnotia.maimai.quran.download.DownloadManager

import io.agora.openacall.AudioFilePlayer
import io.agora.openacall.KitoAudioEngine
import io.agora.openacall.OpenCallManager

import kotlin.LazyThreadSafetyMode

class QuranPlayer {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { QuranPlayer() }
    }

    private var mixPlayer: AudioFilePlayer? = null
    var isPlaying = false

    /** The player if one exists (none is created). */
    fun player(): AudioFilePlayer? = mixPlayer

    /**
     * Creates the player once and turns in-ear monitoring off at creation.
     */
    fun getMixPlayer(): AudioFilePlayer? {
        if (mixPlayer == null) {
            mixPlayer = KitoAudioEngine.instance.createPlayer("quran")
            OpenCallManager.getInstance().enableInEar(false)
        }
        return mixPlayer
    }

    /**
     * Returns false for a null section or a missing file, leaving any current player unchanged.
     */
    fun start(quranSection: Section?): Boolean {
        return quranSection?.let {
            val file = DownloadManager.getInstance().getFile(quranSection)
            if (file.exists()) {
                getMixPlayer()?.open(file.absolutePath)
                mixPlayer?.play()
                mixPlayer?.enablePublish(true)
                isPlaying = true
                true
            } else {
                false
            }
        } ?: false
    }

    fun pause() {
        // The flag changes even if no player exists.
        isPlaying = false
        mixPlayer?.pause()
    }

    fun resume() {
        isPlaying = true
        mixPlayer?.resume()
    }

    fun seekTo(timeMS: Long?) {
        timeMS?.let { mixPlayer?.seek(timeMS) }
    }

    fun setMixVolume(volume: Int?) {
        volume?.let { mixPlayer?.setPlayVolume(volume) }
    }

    fun stop() {
        isPlaying = false
        stop(mixPlayer)
        // Clearing the reference makes getMixPlayer create a new player on the next start.
        mixPlayer = null
    }

    private fun stop(player: AudioFilePlayer?) {
        player?.let {
            it.stop()
            it.enablePublish(false)
            it.destroy()
        }
    }

    fun destroy() {
        stop()
    }

    /**
     * Milliseconds are floored to whole seconds, so 125999 ms gives 125; with no player the result
     * is 0.
     */
    fun totalTime(): Int {
        return ((mixPlayer?.getTotalPlayTimeMS() ?: 0L) / 1000).toInt()
    }

    fun currentTime(): Int {
        return ((mixPlayer?.getCurrentPlayTimeMS() ?: 0L) / 1000).toInt()
    }
}
