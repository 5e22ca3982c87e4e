/*
 * Plays a local audio file found for a Music item through a player created lazily from
 * KitoAudioEngine, publishes it, and reports each state change to OpenCallManager. One shared
 * instance comes from the companion's lazy getter. start must run before pause, resume, seek or
 * volume calls, since these do nothing while no player exists. stop destroys the player and clears
 * the field, so the next start builds a new one. When a file finishes, a callback posts code 19 to
 * OpenCallManager on the main thread.
 */
package com.melnotia.maimai.module.mix

import com.melnotia.log.Logger
import com.melnotia.maimai.MixAudioState
import com.melnotia.maimai.net.model.Music
import com.melnotia.maimai.utils.DelayedTasks as ThreadUtils2
import io.agora.openacall.AudioFilePlayer
import io.agora.openacall.KitoAudioEngine
import io.agora.openacall.OpenCallManager
import io.agora.openacall.SimplePlayerCallback
import java.io.File

class MixPlayer {

    /**
     * 混音播放器
     */
    private var mixPlayer: AudioFilePlayer? = null
    /**
     * Only start, pause, resume and stop change this flag, so it stays true after a file ends by
     * itself; each read is logged.
     */
    var isPlaying = false
        get() {
            Logger.tag(TAG).d("isPlaying:$field")
            return field
        }

    /**
     * 获取混音播放器
     */
    private fun getMixPlayer(): AudioFilePlayer? {
        // The player is built once and reused until stop nulls it, and the end callback is
        // attached only at creation.
        if (mixPlayer == null) {
            mixPlayer = KitoAudioEngine.instance.createPlayer("mix").apply {
                this?.setPlayerNotify(PlayEndCallback())
            }
        }
        return mixPlayer
    }

    /**
     * 混音开始
     */
    fun start(music: Music?): Boolean {
        music ?: return false
        val songFile = File(MixFileUtils.getFilePath(music))
        Logger.tag(TAG).d("start:${music.songId}")
        // A missing file returns false without touching the player, the flag or the reported
        // state.
        if (songFile.exists()) {
            OpenCallManager.getInstance().handleOnMixAudioStateChange(MixAudioState.playing)
            Logger.tag(TAG).d("songPath:${songFile.absolutePath}")
            val player = getMixPlayer()
            player?.open(songFile.absolutePath)
            mixPlayer?.play()
            mixPlayer?.enablePublish(true)
            isPlaying = true
            return true
        }
        return false
    }

    /**
     * 混音播放暂停
     */
    fun pause() {
        Logger.tag(TAG).d("pause")
        isPlaying = false
        mixPlayer?.pause()
        OpenCallManager.getInstance().handleOnMixAudioStateChange(MixAudioState.pause)
    }

    /**
     * 混音播放唤醒
     */
    fun resume() {
        Logger.tag(TAG).d("resume")
        isPlaying = true
        mixPlayer?.resume()
        OpenCallManager.getInstance().handleOnMixAudioStateChange(MixAudioState.playing)
    }

    /**
     * 设置进度
     */
    fun seekTo(timeMS: Long?) {
        timeMS ?: return
        mixPlayer?.seek(timeMS)
    }

    /**
     * 设置混音的音量
     */
    fun setMixVolume(volume: Int) {
        Logger.tag(TAG).d("setMixVolume:$volume")
        mixPlayer?.setPlayVolume(volume)
    }

    /**
     * 混音停止
     */
    fun stop() {
        Logger.tag(TAG).d("stop")
        isPlaying = false
        // Stops playback and publishing before destroy, then drops the reference so later calls on
        // the old player are skipped.
        releasePlayer(mixPlayer)
        mixPlayer = null
        OpenCallManager.getInstance().handleOnMixAudioStateChange(MixAudioState.stop)
    }

    private fun releasePlayer(player: AudioFilePlayer?) {
        player?.run {
            stop()
            enablePublish(false)
            destroy()
        }
    }

    fun totalTime(): Int {
        // Milliseconds become whole seconds by truncation, so 125900 ms gives 125, and no player
        // gives 0.
        return ((mixPlayer?.getTotalPlayTimeMS() ?: 0L) / 1000).toInt()
    }

    fun currentTime(): Int {
        return ((mixPlayer?.getCurrentPlayTimeMS() ?: 0L) / 1000).toInt()
    }

    private class PlayEndCallback : SimplePlayerCallback() {
        private object PlayEndRunnable : Runnable {
            override fun run() {
                OpenCallManager.getInstance().onExtraCallback(19)
            }
        }

        override fun onAudioFilePlayEnd() {
            super.onAudioFilePlayEnd()
            // Moves the end event onto the main thread before OpenCallManager is told.
            ThreadUtils2.runOnMain(PlayEndRunnable)
        }
    }

    companion object {
        const val TAG = "MixPlayer"
        @JvmStatic
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MixPlayer()
        }

        /** Meizu phones may not play some tracks in the room: the user is told once or twice. */
        @JvmStatic
        fun isMeizu(): Boolean = "meizu".equals(android.os.Build.MANUFACTURER, ignoreCase = true)
    }
}
