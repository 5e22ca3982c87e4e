/*
 * Wraps one swappable voice engine, either YYEngine or AgoraEngine, behind a single process-wide
 * facade, and chooses between them from the room config's token provider. Callers join and leave
 * channels here; before each join, initEngine makes sure the right engine is live. Switching
 * engines marks every registered AudioFilePlayer with needSwitch. Those players get the new engine
 * only in onJoinChannelSuccess. The current channel name, the retry counters, the in-ear flag and
 * the local-audio-stopped flag are shared state that these calls keep up to date.
 */
package io.agora.openacall

import android.text.TextUtils
import com.melnotia.log.Logger
import com.melnotia.maimai.AppState
import com.melnotia.maimai.UserSessionHelper as UserSession
import com.melnotia.maimai.utils.roomManager.RoomManager
import io.agora.rtc.RtcEngine
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Every IEngine call is passed to the current engine and does nothing while no engine has been
 * built yet.
 */
class KitoAudioEngine private constructor() : IEngine {

    companion object {

        private const val TAG = "KitoAudioEngine"
        private var sInstance: KitoAudioEngine? = null
        /**
         * Lazy singleton: the null check is repeated inside the class lock, so two threads racing
         * on first access build only one instance.
         */
        val instance: KitoAudioEngine
            get() {
                if (sInstance == null) {
                    synchronized(KitoAudioEngine::class.java) {
                        if (sInstance == null) {
                            sInstance = KitoAudioEngine()
                        }
                    }
                }
                return sInstance!!
            }
    }

    /**
     * Stays null until initEngine or reInitEngine runs, so calls made before that return defaults
     * such as 1 or null.
     */
    private var engine: IEngine? = null

    /**
     * Any token provider other than exactly "agora", including null, selects the YY engine.
     */
    val isYYEngine: Boolean
        get() = !TextUtils.equals(RoomManager.currentConfig().tokenProvider, "agora")

    private var compositeDisposable: CompositeDisposable? = null

    // 是否开启耳返
    var isInEar = false
        private set

    /**
     * Holds the channel the engine has joined, and is empty after a successful leave or an engine
     * swap; leaveChannel treats empty as not in a room.
     */
    var channel: String? = null
        private set

    // 本地音频是否已停止
    private var localAudioIsStop = true

    /**
     * Players created through createPlayer, kept here so that engine swaps can reach them until
     * destroyPlayer removes them.
     */
    private val players: MutableList<AudioFilePlayer> = arrayListOf()

    /**
     * Rebuilds only when RoomManager reports that a switch is needed; initEngine then also skips
     * the rebuild if the engine already has the right type.
     */
    fun switchEngine() {
        if (!RoomManager.isEngineSwitchNeeded()) {
            // Stay unchanged
            return
        }
        initEngine()
    }

    /**
     * Channel switching is passed on only for the Agora path; on the YY path the call is dropped.
     */
    override fun switchChannel(rtcToken: String?, channel: String?) {
        if (isYYEngine) return
        engine?.switchChannel(rtcToken, channel)
    }
    override fun logPath(): String? {
        return engine?.logPath()
    }

    override fun reSetConfig() {
        engine?.reSetConfig()
    }

    override fun enableLocalAudio(enable: Boolean) {
        engine?.enableLocalAudio(enable)
    }

    /**
     * Returns early when the live engine already matches the config. Otherwise it marks the
     * players, leaves the channel on the old engine, and only then replaces it.
     */
    fun initEngine() {
        if (isYYEngine) {
            Logger.trace("$TAG::isYYEngine")
            if (engine is YYEngine) return
            // 切换底层SDK
            players.forEach {
                it.needSwitch()
            }
            engine?.let {
                it.leaveChannel(channel)
                // Only the YY branch destroys the Agora RtcEngine after leaving, since the Agora
                // branch keeps using that SDK.
                RtcEngine.destroy()
            }
            Logger.t(TAG).d("switchEngine to YYEngine")
            // Clears the channel without going through leaveChannel, so the next joinChannel sees
            // no current room.
            channel = ""
            engine = YYEngine()
        } else {
            Logger.trace("$TAG::isAgoraEngine")
            if (engine is AgoraEngine) return
            // 切换底层SDK，
            players.forEach {
                it.needSwitch()
            }
            engine?.let {
                it.leaveChannel(channel)
            }
            Logger.t(TAG).d("switchEngine to AgoraEngine")
            channel = ""
            engine = AgoraEngine()
        }
    }

    /**
     * Same steps as initEngine but without the type check, so it always builds a fresh engine even
     * when the type is unchanged.
     */
    fun reInitEngine() {
        if (isYYEngine) {
            Logger.trace("$TAG::isYYEngine")
            // 切换底层SDK
            players.forEach {
                it.needSwitch()
            }
            engine?.let {
                it.leaveChannel(channel)
                RtcEngine.destroy()
            }
            Logger.t(TAG).d("switchEngine to YYEngine")
            channel = ""
            engine = YYEngine()
        } else {
            Logger.trace("$TAG::isAgoraEngine")
            // 切换底层SDK，
            players.forEach {
                it.needSwitch()
            }
            engine?.let {
                it.leaveChannel(channel)
            }
            Logger.t(TAG).d("switchEngine to AgoraEngine")
            channel = ""
            engine = AgoraEngine()
        }
    }

    /**
     * Gives the live engine to each player previously marked by needSwitch; it is meant to run
     * after a join succeeds.
     */
    fun onJoinChannelSuccess() {
        AppState.joinStartTime = 0
        Logger.t(TAG).d("onJoinChannelSuccess.加入房间成功uid：${UserSession.uid()}，roomId:${AppState.roomId},channelId:${AppState.channelId}")
        val switchEngine = engine
        if (switchEngine != null) {
            players.forEach { it.switchEngine(switchEngine) }
        }
    }

    //无符号 int类型 转 有符号int类型
    fun uidToInt(uid: Long): Int {
        var uid = uid
        // Keeps the low 32 bits and folds negative ints to positive: 0xFFFFFFFF becomes -1 as an
        // Int, and is returned as 1.
        uid = uid and 0xFFFFFFFFL
        //如果是负数，转为正数
        return if (uid.toInt() < 0) Math.abs(uid.toInt()) else uid.toInt()
    }

    /**
     * Throws if uidB is null or is not a decimal number.
     */
    fun equalsUid(uidA: Long, uidB: String?): Boolean {
        val uid2L = uidB!!.toLong()
        return equalsUid(uidA, uid2L)
    }

    //比较两个uid是否相等，显示为负数的转化为正数再进行比较
    fun equalsUid(uidA: Long, uidB: Long): Boolean {
        // Compares folded values, so 0xFFFFFFFF and 1 count as equal because both fold to 1.
        return uidToInt(uidA) == uidToInt(uidB)
    }

    /**
     * Shared across recursive calls; it is reset to 0 once a join either succeeds or runs out of
     * retries.
     */
    private var joinTryCount = 0
    /**
     * Returns 0 when the engine accepted the join. It returns 1 when already in that channel or
     * when no engine exists, and otherwise returns the engine's error code.
     */
    override fun joinChannel(rtcToken: String?, channel: String?, uid: Long): Int {
        Logger.t(TAG)
            .d("joinChannel: rtcToken -> " + (if (rtcToken.isNullOrEmpty()) rtcToken else "***") + " , channel -> " + channel + " , uid -> " + uid + " , curChannel -> " + this.channel)
        // 初始化切换SDK
        initEngine()
        // 如果加入房间ID变化，先退出房间
        if (!TextUtils.equals(this.channel, channel)) {
            // A different channel is left first; if the leave succeeds, this.channel becomes empty
            // and the join below goes ahead.
            leaveChannel(channel)
        }
        // Reached with equal channels only when already joined to the requested one, or when a
        // failed leave kept the same name.
        if (TextUtils.equals(this.channel, channel)) {
            Logger.t(TAG).d("joinChannel has in channel")
            return 1
        }
        // A missing engine counts as a failure with code 1.
        val result = engine?.joinChannel(rtcToken, channel, uid) ?: 1

        //加入房间失败，重试3次
        if ((result != 0 && joinTryCount < 3)) {
            // Each retry re-runs the whole method, engine check included, so there are at most
            // four attempts in total.
            joinTryCount ++
            Logger.t(TAG)
                .d("joinChannel: 加入房间重试uid：" + uid + "，roomId:" + channel + ",channelId:" + AppState.channelId)
            return joinChannel(rtcToken, channel, uid)
        }
        //已经重试三次加入房间失败
        if (result != 0 && joinTryCount >= 3) {
            // Resets the counter so the next join gets a fresh set of retries; this.channel stays
            // unchanged.
            joinTryCount = 0
            AppState.joinStartTime = 0
            Logger.t(TAG).d("joinChannel: 加入房间失败uid：" + uid + "，roomId:" + channel + ",channelId:" + AppState.channelId)
        } else {
            Logger.t(TAG)
                .d("joinChannel: 加入房间成功uid：" + uid + "，roomId:" + channel + ",channelId:" + AppState.channelId)
            joinTryCount = 0
            // only a started join holds the channel, so a failed one can be tried again
            this.channel = channel
        }
        return result
    }

    var leaveTryCount = 0

    /**
     * Returns 1 without touching the engine when no channel is held. The given channel, not
     * this.channel, is the one passed to the engine.
     */
    override fun leaveChannel(channel: String?): Int {
        Logger.t(TAG).d("leaveChannel: channel -> " + channel + " , curChannel -> " + this.channel)
        // 如果不在房间中则忽略该命令
        if (TextUtils.isEmpty(this.channel)) return 1

        // 关闭耳返
        setEnableInEarMonitor(false)
        // In-ear monitoring is switched off before leaving, so isInEar reads false afterward even
        // if the leave fails.
        val result = engine?.leaveChannel(channel) ?: 1
        //退出房间失败，重试
        if (result != 0 && leaveTryCount < 3) {
            // Up to three recursive retries, as in joinChannel; the counter is reset on both exit
            // paths.
            leaveTryCount++
            val retryResult = leaveChannel(channel)
            Logger.t(TAG)
                .d("leaveChannel: 退出房间重试uid：" + UserSession.uid() + "，roomId:" + channel + ",channelId:" + AppState.channelId)
            return retryResult
        }
        //已经重试三次退出房间失败
        if (result != 0 && leaveTryCount >= 3) {
            leaveTryCount = 0
            Logger.t(TAG)
                .d("leaveChannel: 退出房间失败uid：" + UserSession.uid() + "，roomId:" + channel + ",channelId:" + AppState.channelId)
        } else {
            // Only a successful leave empties the channel, which lets a later join proceed.
            leaveTryCount = 0
            this.channel = ""
            Logger.t(TAG)
                .d("leaveChannel: 退出房间成功uid：" + UserSession.uid() + "，roomId:" + channel + ",channelId:" + AppState.channelId)
        }
        return result
    }

    private fun addObserver(disposable: Disposable) {
        // An RxJava CompositeDisposable that has been disposed disposes anything added to it, so a
        // new one is created instead.
        if (compositeDisposable == null || compositeDisposable!!.isDisposed) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable?.add(disposable)
    }

    private fun disposeComposite() {
        compositeDisposable?.dispose()
    }

    override fun enableEngine() {
        Logger.t(TAG).d("enableEngine")
        engine?.enableEngine()
        // Set after the engine call, so the flag reflects the request even when no engine exists.
        localAudioIsStop = false
    }

    override fun disableEngine() {
        Logger.t(TAG).d("disableEngine")
        engine?.disableEngine()
        localAudioIsStop = true
    }

    override fun setAudioSourceType(sourceType: Int) {
        Logger.t(TAG).d("setAudioSourceType -> $sourceType")
        engine?.setAudioSourceType(sourceType)
    }

    override fun muteLocalAudioStream(mute: Boolean) {
        Logger.t(TAG).d("muteLocalAudioStream -> $mute")
        engine?.muteLocalAudioStream(mute)
        // Muting and disabling both count as stopped local audio; the flag starts out true.
        localAudioIsStop = mute

    }

    fun localAudioIsStop(): Boolean {
        return localAudioIsStop
    }

    override fun adjustPlaybackSignalVolume(volume: Int) {
        Logger.t(TAG).d("adjustPlaybackSignalVolume -> $volume")
        engine?.adjustPlaybackSignalVolume(volume)
    }

    /**
     * Returns null when no engine exists yet, and throws if tag is null. Only players created here
     * receive engine swaps.
     */
    fun createPlayer(tag: String?): AudioFilePlayer? {
        return engine?.let {
            AudioFilePlayer(it, tag!!).also { player ->
                players.add(player)
            }
        }
    }

    /**
     * Only unregisters the player, so later engine swaps no longer reach it.
     */
    fun destroyPlayer(filePlayer: AudioFilePlayer?) {
        players.remove(filePlayer)
    }

    override fun adjustMicVolume(volume: Int) {
        Logger.t(TAG).d("adjustRecordingSignalVolume -> $volume")
        engine?.adjustMicVolume(volume)
    }

    override fun setAudioProfile(profile: Int, scenario: Int) {
        Logger.t(TAG)
            .d("setAudioProfile：profile -> " + profile + " , scenario-> " + scenario)
        engine?.setAudioProfile(profile, scenario)
    }

    override fun muteRemoteAudioStream(uid: Long, muted: Boolean) {
        Logger.t(TAG)
            .d("muteRemoteAudioStream：uid -> " + uid + " , muted-> " + muted)
        engine?.muteRemoteAudioStream(uid, muted)
    }

    override fun setEnableSpeakerphone(enable: Boolean) {
        Logger.t(TAG).d("setEnableSpeakerphone: enable -> $enable")
        engine?.setEnableSpeakerphone(enable)
    }

    override fun setEnableInEarMonitor(enable: Boolean) {
        Logger.t(TAG).d("setEnableInEarMonitor: enable -> $enable")
        // Recorded before the engine call, so isInEar tracks the last request even without an
        // engine.
        isInEar = enable
        engine?.setEnableInEarMonitor(enable)
    }

    override fun switchSoundEffectStyle(
        style: Int,
    ) {
        Logger.t(TAG).d("switchSoundEffectStyle: style -> $style")
        engine?.switchSoundEffectStyle(style)
    }

}
