/*
 * Adapts a ThunderEngine audio-room SDK to the app's IEngine interface. The init block builds one
 * engine with a fixed configuration, and each IEngine call forwards to it through null-safe calls.
 * SDK events come back through yyEventHandler, which turns them into OpenCallManager extra
 * callbacks keyed by numeric codes, records the joined channel in AppState and posts a join event
 * on the EventBus. AppState.channelId is set by onJoinRoomSuccess and cleared by onLeaveRoom, so
 * it follows SDK events rather than the join and leave calls. reSetConfig replays the settings
 * applied in init.
 */
package io.agora.openacall

import android.os.Looper
import com.melnotia.maimai.AppState
import com.melnotia.maimai.UserSessionHelper as UserSession
import com.melnotia.maimai.event.EventBusHelper as EventBus
import com.melnotia.maimai.common.AppGlobals.AppContext
import com.melnotia.maimai.common.AppGlobals.AppEnvironment
import com.melnotia.maimai.events.ChatEvent
import com.pelmezo.livesdk.ThunderAudioFilePlayer
import com.pelmezo.livesdk.ThunderEngine
import com.pelmezo.livesdk.ThunderEventHandler

class YYEngine : IEngine {

    /**
     * Handler given to the engine at creation; only error, volume, network, join, leave,
     * connection and audio-route events are forwarded, and the other overrides do nothing.
     */
    private val yyEventHandler = object : ThunderEventHandler() {
        override fun onError(error: Int) {
            OpenCallManager.getInstance().onExtraCallback(
                9, error, "error code = $error"
            )
        }

        override fun onPlayVolumeIndication(
            speakers: Array<out ThunderEventHandler.AudioVolumeInfo>, totalVolume: Int
        ) {
            // Converts each remote speaker's numeric uid to a string to fit VolumeInfo; an empty
            // speakers array still reports an empty list.
            val volumeInfoList = mutableListOf<VolumeInfo>()
            speakers.forEach {
                volumeInfoList.add(VolumeInfo(it.uid.toString(), it.volume))
            }
            OpenCallManager.getInstance()
                .onExtraCallback(
                    8, volumeInfoList
                )
        }

        override fun onCaptureVolumeIndication(totalVolume: Int, cpt: Int, micVolume: Int) {
            // Local capture volume uses the same code 8 as remote playback volume, sent as a
            // one-element list under the current session uid, so the receiver gets local and
            // remote levels through one path; totalVolume and cpt are dropped.
            OpenCallManager.getInstance()
                .onExtraCallback(
                    8,
                    listOf(VolumeInfo(UserSession.currentUid().toString(), micVolume))
                )
        }

        override fun onNetworkQuality(userID: String, upQuality: Int, downQuality: Int) {
            OpenCallManager.getInstance().onNetworkQuality(userID, upQuality, downQuality)
        }

        override fun onJoinRoomSuccess(channel: String, uid: String, elapsed: Int) {
            AppState.channelId = channel
            // KitoAudioEngine is notified before the EventBus post, so its state is updated by the
            // time subscribers see JoinSuccess.
            KitoAudioEngine.instance.onJoinChannelSuccess()
            EventBus.post(ChatEvent.JoinSuccess(channel, uid, elapsed))
        }

        override fun onLeaveRoom(stats: ThunderEventHandler.RoomStats) {
            AppState.channelId = ""
        }

        override fun onConnectionLost() {
            // Lost and interrupted connections both report code 13 with value 3, so the receiver
            // cannot tell them apart.
            OpenCallManager.getInstance().onExtraCallback(
                13, 3
            )
        }

        override fun onConnectionInterrupted() {
            OpenCallManager.getInstance().onExtraCallback(
                13, 3
            )
        }

        override fun onAudioRouteChanged(routing: Int) {
            OpenCallManager.getInstance().onExtraCallback(18, routing)
        }

        override fun onUserJoined(uid: String, elapsed: Int) {
        }

        override fun onTokenWillExpire(token: ByteArray) {
        }

        override fun onSendAppMsgDataFailedStatus(status: Int) {
        }

        override fun onUserOffline(uid: String, reason: Int) {
        }

        override fun onAudioPlaySpectrumData(data: ByteArray) {
        }

        override fun onAudioRenderPcmData(data: ByteArray, dataSize: Int, duration: Long, sampleRate: Int, channel: Int) {
        }

        override fun onRecvUserAppMsgData(data: ByteArray, uid: String) {
        }

        override fun onAudioCapturePcmData(data: ByteArray, dataSize: Int, sampleRate: Int, channel: Int) {
        }

        override fun onAudioPlayData(data: ByteArray, cpt: Long, pts: Long, uid: String, duration: Long) {
        }

        override fun onSdkAuthResult(result: Int) {
        }

        override fun onRemoteAudioStopped(uid: String, stop: Boolean) {
        }

        override fun onBizAuthResult(bPublish: Boolean, result: Int) {
        }

        override fun onUserBanned(status: Boolean) {
        }

    }

    companion object {
        private const val TAG = "YYEngine"
        private const val TAG_HANDLER = "YYEngineEventHandler"
    }

    /**
     * Nullable, so every call goes through ?.; if creation yields null, setters do nothing and
     * join/leave return 1.
     */
    private var yyEngine: ThunderEngine? = null

    init {
        val appId = if (AppEnvironment.isDebug()) "YOUR_DEBUG_APP_ID" else "YOUR_RELEASE_APP_ID"
        yyEngine = ThunderEngine.createWithLoop(
            AppContext.context(), appId, 0, yyEventHandler, Looper.getMainLooper()
        )
        yyEngine?.setAudioVolumeIndication(250, 3, 0, 0)
        yyEngine?.enableCaptureVolumeIndication(250, 3, 0, 0)
        yyEngine?.setArea(1)
        // 64-bit uids are enabled because joinChannel and muteRemoteAudioStream pass Long uids as
        // decimal strings.
        yyEngine?.setUse64bitUid(true)
        yyEngine?.setMediaMode(2)
        yyEngine?.setRoomMode(4)


        // SDK log output is ignored
        ThunderEngine.setLogCallback { level, message, size -> }
    }

    fun createAudioFilePlayer(): ThunderAudioFilePlayer? = yyEngine?.createAudioFilePlayer()

    fun destroyAudioFilePlayer(audioFilePlayer: ThunderAudioFilePlayer?) {
        yyEngine?.destroyAudioFilePlayer(audioFilePlayer)
    }

    override fun logPath(): String? {
        return null
    }

    override fun setAudioSourceType(sourceType: Int) {
        yyEngine?.setAudioSourceType(sourceType)
    }

    override fun setAudioProfile(profile: Int, scenario: Int) {
        // The middle argument of setAudioConfig is always 0; only profile and scenario come from
        // the caller.
        yyEngine?.setAudioConfig(profile, 0, scenario)
    }

    override fun joinChannel(rtcToken: String?, channelId: String?, uid: Long): Int {
        // The loudspeaker is switched on before every join, overriding an earlier
        // setEnableSpeakerphone(false).
        yyEngine?.enableLoudspeaker(true)
        // A null token is passed as a null byte array; the uid goes as its decimal string, e.g.
        // 42L as "42".
        return yyEngine?.joinRoom(rtcToken?.toByteArray(Charsets.UTF_8), channelId, uid.toString())
            ?: 1
    }

    override fun leaveChannel(channelId: String?): Int {
        // The channelId argument is ignored; the engine leaves whatever room it is in.
        return yyEngine?.leaveRoom() ?: 1
    }

    override fun switchChannel(rtcToken: String?, channelId: String?) {

    }

    override fun enableEngine() {
        // enableEngine, disableEngine and muteLocalAudioStream all drive stopLocalAudioStream
        // alone, so disableEngine equals muteLocalAudioStream(true).
        yyEngine?.stopLocalAudioStream(false)
    }

    override fun disableEngine() {
        yyEngine?.stopLocalAudioStream(true)
    }

    override fun muteLocalAudioStream(mute: Boolean) {
        yyEngine?.stopLocalAudioStream(mute)
    }

    override fun enableLocalAudio(enable: Boolean) {

    }

    override fun adjustPlaybackSignalVolume(volume: Int) {
        yyEngine?.setLoudSpeakerVolume(volume)
    }

    override fun adjustMicVolume(volume: Int) {
        yyEngine?.setMicVolume(volume)
    }

    override fun muteRemoteAudioStream(audienceUid: Long, muted: Boolean) {
        yyEngine?.stopRemoteAudioStream(audienceUid.toString(), muted)
    }

    override fun setEnableSpeakerphone(enableSpeaker: Boolean) {
        yyEngine?.enableLoudspeaker(enableSpeaker)
    }

    override fun setEnableInEarMonitor(enableInEarMonitor: Boolean) {
        yyEngine?.setEnableInEarMonitor(enableInEarMonitor)
    }

    // Styles above 100 select a sound effect (style % 100), other non-zero styles a voice changer
    override fun switchSoundEffectStyle(style: Int) {
        // Each branch clears the other setting first so only one is active: 105 sets voice changer
        // 0 then effect 5; 100 is not above 100 and becomes voice changer 100; 7 clears the effect
        // and sets voice changer 7.
        when {
            style > 100 -> {
                yyEngine?.setVoiceChanger(0)
                yyEngine?.setSoundEffect(style % 100)
            }

            style == 0 -> {
                yyEngine?.setVoiceChanger(0)
                yyEngine?.setSoundEffect(0)
            }

            else -> {
                yyEngine?.setSoundEffect(0)
                yyEngine?.setVoiceChanger(style)
            }
        }
    }

    override fun reSetConfig() {
        // Repeats the init configuration argument for argument; a change to one needs the same
        // change in the other.
        yyEngine?.setAudioVolumeIndication(250, 3, 0, 0)
        yyEngine?.enableCaptureVolumeIndication(250, 3, 0, 0)
        yyEngine?.setArea(1)
        yyEngine?.setUse64bitUid(true)
        yyEngine?.setMediaMode(2)
        yyEngine?.setRoomMode(4)
    }

}
