/*
 * Implements IEngine by forwarding each call to one RtcEngine made when the object is built; a
 * null engine turns calls into no-ops, and join and leave then return 1. Engine events come back
 * through one handler: a successful join notifies KitoAudioEngine and posts a JoinSuccess chat
 * event, errors and volume reports go to OpenCallManager's extra callback, and audio-mixing state
 * changes drive the SimplePlayerCallback that is set. joinChannel reapplies the volume reporting
 * before each join, and long user ids are turned into Agora's int ids through
 * KitoAudioEngine.uidToInt.
 */
package io.agora.openacall

import com.melnotia.maimai.common.AppGlobals.AppContext
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.events.ChatEvent
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine

/** Agora RTC as an IEngine; it also plays a player's file through Agora's audio mixing. */
class AgoraEngine : IEngine {
    /**
     * Receives mixing events only while set; destroyPlayer clears it right after stopping the mix.
     */
    private var playCallback: SimplePlayerCallback? = null

    private val handler = object : IRtcEngineEventHandler() {
        override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
            KitoAudioEngine.instance.onJoinChannelSuccess()
            EventBusHelper.post(ChatEvent.JoinSuccess(channel, uid.toString(), elapsed))
        }

        override fun onError(err: Int) {
            // The raw Agora error code is passed on both as a number and in the message text.
            OpenCallManager.getInstance().onExtraCallback(9, err, "error code = $err")
        }

        // Delivered only while volume indication is on, which reSetConfig enables before each
        // join.
        override fun onAudioVolumeIndication(speakers: Array<out AudioVolumeInfo>, totalVolume: Int) {
            // uid 0 is the local user, as OpenCallManager expects
            OpenCallManager.getInstance().onExtraCallback(8, speakers.map { VolumeInfo(it.uid.toString(), it.volume) })
        }

        override fun onAudioMixingStateChanged(state: Int, reason: Int) {
            when (state) {
                RtcEngine.MIXING_PLAYING -> playCallback?.onAudioFilePlaying()
                RtcEngine.MIXING_PAUSED -> playCallback?.onAudioFilePause()
                RtcEngine.MIXING_STOPPED -> playCallback?.onAudioFilePlayEnd()
                RtcEngine.MIXING_FAILED -> playCallback?.onAudioFilePlayError(reason)
            }
        }
    }

    /**
     * Nullable, so every call below is guarded and degrades to nothing when no engine exists.
     */
    private val rtc: RtcEngine? = RtcEngine.create(AppContext.get(), "", handler)

    fun engine(): RtcEngine? = rtc

    fun setPlayCallback(callback: SimplePlayerCallback?) {
        playCallback = callback
    }

    fun getPlayCallback(): SimplePlayerCallback? = playCallback

    fun destroyPlayer() {
        // The callback is cleared after stopping, so later mixing events reach no player.
        rtc?.stopAudioMixing()
        playCallback = null
    }

    override fun switchChannel(rtcToken: String?, channel: String?) {
        rtc?.switchChannel(rtcToken, channel)
    }

    override fun logPath(): String? = null

    override fun reSetConfig() {
        // Volume reports every 250 ms with smoothing 3, without local voice detection.
        rtc?.enableAudioVolumeIndication(250, 3, false)
    }

    override fun enableLocalAudio(enable: Boolean) {
        rtc?.enableLocalAudio(enable)
    }

    override fun joinChannel(rtcToken: String?, channel: String?, uid: Long): Int {
        reSetConfig()
        // 1 stands for failure when there is no engine; Agora's 0 means the join started, matching
        // IEngine's contract.
        return rtc?.joinChannel(rtcToken, channel, null, KitoAudioEngine.instance.uidToInt(uid)) ?: 1
    }

    /**
     * The channel argument is not used; Agora leaves whatever channel the engine is in.
     */
    override fun leaveChannel(channel: String?): Int = rtc?.leaveChannel() ?: 1

    override fun enableEngine() {
        rtc?.enableAudio()
    }

    override fun disableEngine() {
        rtc?.disableAudio()
    }

    /**
     * Agora needs no source type here, so the call does nothing.
     */
    override fun setAudioSourceType(sourceType: Int) {
    }

    override fun muteLocalAudioStream(mute: Boolean) {
        rtc?.muteLocalAudioStream(mute)
    }

    override fun adjustPlaybackSignalVolume(volume: Int) {
        rtc?.adjustPlaybackSignalVolume(volume)
    }

    override fun adjustMicVolume(volume: Int) {
        rtc?.adjustRecordingSignalVolume(volume)
    }

    override fun setAudioProfile(profile: Int, scenario: Int) {
        rtc?.setAudioProfile(profile, scenario)
    }

    override fun muteRemoteAudioStream(uid: Long, muted: Boolean) {
        rtc?.muteRemoteAudioStream(KitoAudioEngine.instance.uidToInt(uid), muted)
    }

    override fun setEnableSpeakerphone(enable: Boolean) {
        rtc?.setEnableSpeakerphone(enable)
    }

    override fun setEnableInEarMonitor(enable: Boolean) {
        rtc?.enableInEarMonitoring(enable)
    }

    override fun switchSoundEffectStyle(style: Int) {
        // The style number is passed to Agora unchanged.
        rtc?.setLocalVoiceChanger(style)
    }
}
