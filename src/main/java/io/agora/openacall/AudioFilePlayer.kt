/*
 * Plays one audio file through whichever engine is bound. Under YYEngine it drives a
 * ThunderAudioFilePlayer; under AgoraEngine it calls the engine's audio-mixing methods. Each
 * control method calls both paths with null-safe calls, so only the bound engine acts. Engine
 * events reach innerPlayerCallback, which updates isPlaying and forwards them to the callback
 * given to setPlayerNotify. To change engines, call needSwitch while the old engine is still
 * bound, then switchEngine: the saved path is reloaded, and once playback starts the saved
 * position is restored or playback is paused.
 */
package io.agora.openacall

import android.text.TextUtils
import com.melnotia.log.Logger
import com.melnotia.maimai.AppState
import com.pelmezo.livesdk.ThunderAudioFilePlayer

/**
 * 音频文件播放器
 */
class AudioFilePlayer(engine: IEngine?, val tag: String) {
    companion object {
        private const val TAG = "AudioPlayer"

        //Quran播放器
        const val TAG_QURAN = "quran"

        const val TAG_MIX = "mix"

        //原唱播放器
        const val TAG_SING_ORIGIN = "sing_origin"

        const val TAG_SING_MIX = "sing_mix"
    }

    //播放器引擎
    private var filePlayer: ThunderAudioFilePlayer? = null
    private var agoraEngine: AgoraEngine? = null
    private var yyEngine: YYEngine? = null

    //播放器状态
    var isPlaying = false

    //当前播放路径
    var path: String? = null

    //是否需要再加载
    private var switchNeedLoad = false

    //是否需要再播放
    private var switchNeedPlay = false

    //切换后恢复播放的位置
    private var switchNeedPlayMS: Long = 0

    /**
     * Both engines report into this one object, so isPlaying and the switch flags stay in step
     * whichever engine is bound.
     */
    private val innerPlayerCallback: SimplePlayerCallback = object :
        SimplePlayerCallback() {
        override fun onAudioFilePlaying() {
            super.onAudioFilePlaying()
            Logger.tag(TAG)
                .d("onAudioFilePlaying")

            isPlaying = true
            outPlayerCallback?.onAudioFilePlaying()

            // After a switch, switchEngine always calls play(), so the first playing event settles
            // the real state. Example: needSwitch was called at 42000 ms while playing, so this
            // seeks to 42000; if the player was paused or idle, it pauses instead.
            if (switchNeedLoad) {
                if (switchNeedPlay) {
                    seek(switchNeedPlayMS)
                } else {
                    pause()
                }
                switchNeedLoad = false
                switchNeedPlay = false
                // Only the player tagged TAG_SING_MIX asks the outside to bring back the
                // original-song player.
                if (tag == TAG_SING_MIX) {
                    //通知恢复原唱播放器
                    outPlayerCallback?.onRestoreSingOriginPlayer()
                }
            }
        }

        override fun onAudioFileResume() {
            super.onAudioFileResume()
            Logger.tag(TAG)
                .d("onAudioFileResume")

            isPlaying = true
            outPlayerCallback?.onAudioFileResume()
        }

        override fun onAudioFilePause() {
            super.onAudioFilePause()
            Logger.tag(TAG)
                .d("onAudioFilePause")
            isPlaying = false
            outPlayerCallback?.onAudioFilePause()
        }

        override fun onAudioFilePlayEnd() {
            super.onAudioFilePlayEnd()
            Logger.tag(TAG)
                .d("onAudioFilePlayEnd")
            isPlaying = false
            outPlayerCallback?.onAudioFilePlayEnd()
        }

        override fun onAudioFilePlayError(errorCode: Int) {
            super.onAudioFilePlayError(errorCode)
            Logger.tag(TAG)
                .d("onAudioFilePlayError: $errorCode")
            // An error clears any pending switch, so a later playing event does not seek or pause
            // on stale flags.
            isPlaying = false
            switchNeedLoad = false
            switchNeedPlay = false
            outPlayerCallback?.onAudioFilePlayError(errorCode)
        }
    }

    /**
     * YYEngine receives the platform callback object from innerPlayerCallback, while AgoraEngine
     * takes the callback itself. The stored mix volume is applied without being saved again.
     */
    init {
        if (engine is YYEngine) {
            yyEngine = engine
            filePlayer = yyEngine?.createAudioFilePlayer()
            filePlayer?.setPlayerNotify(innerPlayerCallback.getPlayerCallback() as ThunderAudioFilePlayer.IThunderAudioFilePlayerCallback)
        } else if (engine is AgoraEngine) {
            agoraEngine = engine
            agoraEngine?.setPlayCallback(innerPlayerCallback)
        }

        setPlayVolume(AppState.mixVoice.get(), false)
    }

    //需要切换播放器
    fun needSwitch() {
        // A null or empty path records nothing. switchNeedPlayMS is only refreshed while playing;
        // otherwise switchNeedPlay stays false and the old value is ignored.
        if (!TextUtils.isEmpty(path)) {
            switchNeedLoad = true
            if (isPlaying) {
                switchNeedPlay = true
                // This must run before switchEngine, because the position is read from the engine
                // that is still bound.
                switchNeedPlayMS = getCurrentPlayTimeMS()
            }
        }

        Logger.tag(TAG)
            .d("needSwitch: switchNeedLoad:$switchNeedLoad, switchNeedPlay:$switchNeedPlay")
    }

    //切换播放器
    fun switchEngine(engine: IEngine?) {
        Logger.tag(TAG)
            .d("switchEngine")

        if (engine == null) {
            return
        }

        if (engine is YYEngine) {
            // Rebinding an engine of the type already bound returns at once, leaving any recorded
            // switch flags set.
            if (yyEngine != null) {
                return
            }
            //移除AgoraEngine
            destroy(false)
            //创建YYEngine
            yyEngine = engine
            // destroy(false) has already released the old engine's player but kept
            // outPlayerCallback, so events from the new player still reach the same listener.
            filePlayer = yyEngine?.createAudioFilePlayer()
            filePlayer?.setPlayerNotify(innerPlayerCallback.getPlayerCallback() as ThunderAudioFilePlayer.IThunderAudioFilePlayerCallback)
            Logger.tag(TAG)
                .d("switch to YYEngine")
        } else if (engine is AgoraEngine) {
            if (agoraEngine != null) {
                return
            }
            //移除YYEngine
            destroy(false)
            //创建AgoraEngine
            agoraEngine = engine
            agoraEngine?.setPlayCallback(innerPlayerCallback)
            Logger.tag(TAG)
                .d("switch to AgoraEngine")
            //通知销毁原唱播放器
            if (tag == TAG_SING_MIX) {
                // Only the TAG_SING_MIX player asks the outside to tear down the original-song
                // player when moving to AgoraEngine.
                outPlayerCallback?.onDestroySingOriginPlayer()
            }
        }

        Logger.tag(TAG)
            .d("need load: $switchNeedLoad")
        Logger.tag(TAG)
            .d("need play: $switchNeedPlay")
        // The new engine starts with its own volume, so the stored mix volume is applied again
        // without saving.
        setPlayVolume(AppState.mixVoice.get(), false)
        // Only a switch recorded by needSwitch reloads; a player with no file is only rebound.
        if (!switchNeedLoad) {
            return
        }
        // Reload and start; restoring the position or pausing happens later in
        // innerPlayerCallback.onAudioFilePlaying.
        open(path)
        play()
    }

    private var outPlayerCallback: SimplePlayerCallback? = null

    fun setPlayerNotify(callback: SimplePlayerCallback?) {
        this.outPlayerCallback = callback
    }

    /**
     * 加载文件， 注意文件路径的值
     */
    fun open(path: String?) {
        Logger.tag(TAG)
            .d("open: $path")
        this.path = path
        // Under AgoraEngine nothing is opened here; the stored path is handed to startAudioMixing
        // in play().
        filePlayer?.open(path)
    }

    /**
     * 关闭文件，把文件关闭，释放资源
     */
    fun close() {
        Logger.tag(TAG)
            .d("close")
        filePlayer?.close()
        agoraEngine?.engine()?.stopAudioMixing()
    }

    /**
     * 播放加载的文件，需要播放的时候调用
     */
    fun play() {
        Logger.tag(TAG)
            .d("play")

        //当播放音乐的时候,自动打开麦克风
        if (KitoAudioEngine.instance.localAudioIsStop()) {
            // If the local audio stream is stopped, it is unmuted and the recording signal volume
            // is updated before playback starts.
            KitoAudioEngine.instance.muteLocalAudioStream(false)
            OpenCallManager.getInstance().updateRecordingSignalVolume(true)
        }

        filePlayer?.play()
        agoraEngine?.engine()
            .let {
                val result = it?.startAudioMixing(path, false, false, 1)
                // result is null when no Agora engine is available. A nonzero code is sent to the
                // play callback as an error, which clears isPlaying and the switch flags.
                if (result != null && result != 0) {
                    agoraEngine?.getPlayCallback()?.onAudioFilePlayError(result)
                }
            }
    }

    /**
     * 停止播放,并初始化文件
     */
    fun stop() {
        Logger.tag(TAG)
            .d("stop")
        filePlayer?.stop()
        agoraEngine?.engine()?.stopAudioMixing()
        // Resetting the switch state and clearing path means a later needSwitch records nothing
        // for this player.
        switchNeedLoad = false
        switchNeedPlay = false
        switchNeedPlayMS = 0
        path = ""
    }

    /**
     * 暂停播放
     */
    fun pause() {
        Logger.tag(TAG)
            .d("pause")
        filePlayer?.pause()
        agoraEngine?.engine()?.pauseAudioMixing()
    }

    /**
     * 从暂停位置恢复播放
     */
    fun resume() {
        Logger.tag(TAG)
            .d("resume")
        filePlayer?.resume()
        agoraEngine?.engine()?.resumeAudioMixing()
    }

    /**
     * 定位到需要播放的位置
     *
     * @param ms 播放位置，单位是毫秒
     */
    fun seek(ms: Long) {
        Logger.tag(TAG)
            .d("seek: $ms")
        filePlayer?.seek(ms)
        // The mixing API takes the position as an Int in milliseconds, so the Long is converted.
        agoraEngine?.engine()?.setAudioMixingPosition(ms.toInt())
    }

    /**
     * 获取播放文件的总时长,建议在open接口调用成功之后调用
     *
     * @return 返回文件总时长，单位是毫秒
     */
    fun getTotalPlayTimeMS(): Long? {
        // Returns 0 when no engine is bound. Under AgoraEngine it can be null if engine() returns
        // null.
        var result: Long? = 0
        if (yyEngine != null) {
            result = filePlayer?.getTotalPlayTimeMS() ?: 0
        } else if (agoraEngine != null) {
            result = agoraEngine?.engine()?.audioMixingDuration?.toLong()
        }
        Logger.tag(TAG)
            .d("getTotalPlayTimeMS: $result")
        return result
    }

    /**
     * 获取文件当前的播放位置
     *
     * @return 返回当前播放位置，单位是毫秒
     */
    fun getCurrentPlayTimeMS(): Long {
        // Returns 0 when no engine is bound or the bound engine gives no value.
        var result: Long = 0
        if (yyEngine != null) {
            result = filePlayer?.getCurrentPlayTimeMS() ?: 0
        } else if (agoraEngine != null) {
            result = agoraEngine?.engine()?.audioMixingCurrentPosition?.toLong() ?: 0
        }
        Logger.tag(TAG)
            .d("getCurrentPlayTimeMS: $result")
        return result
    }

    /**
     * 设置文件的播放音量
     *
     * @param volume 音量值
     */
    fun setPlayVolume(volume: Int) {
        // This public overload saves the value to AppState.mixVoice, so later players and engine
        // switches pick it up.
        setPlayVolume(volume, true)
    }

    /**
     * 设置文件的播放音量
     *
     * @param volume 音量值
     */
    private fun setPlayVolume(volume: Int, save: Boolean) {
        filePlayer?.setPlayVolume(volume)
        agoraEngine?.engine()?.adjustAudioMixingVolume(volume)
        if (save) {
            AppState.mixVoice.set(volume)
        }
    }

    /**
     * 设置音频文件对本地对端用户可听
     * @param enable true，对方也可听到,
     * false,对方不可听到
     */
    fun enablePublish(enable: Boolean) {
        // Only the ThunderAudioFilePlayer path acts here; under AgoraEngine this call does
        // nothing.
        filePlayer?.enablePublish(enable)
    }

    /**
     * 销毁
     */
    fun destroy() {
        destroy(true)
    }

    /**
     * Releases the engine-specific player and clears both engine references. With needRemovePlayer
     * true, it also drops the listener and unregisters this player from KitoAudioEngine.instance.
     */
    private fun destroy(needRemovePlayer: Boolean) {
        Logger.tag(TAG)
            .d("destroy")
        if (yyEngine != null) {
            yyEngine?.destroyAudioFilePlayer(filePlayer)
        }
        filePlayer = null
        yyEngine = null

        if (agoraEngine != null) {
            agoraEngine?.destroyPlayer()
        }
        agoraEngine = null

        if (needRemovePlayer) {
            // An engine switch keeps the caller's callback for the new engine's events.
            outPlayerCallback = null
            KitoAudioEngine.instance.destroyPlayer(this)
        }
    }
}
