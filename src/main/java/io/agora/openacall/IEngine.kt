package io.agora.openacall

/** A voice engine under KitoAudioEngine: the Thunder SDK's (YYEngine) or Agora's (AgoraEngine). */
interface IEngine {
    fun switchChannel(rtcToken: String?, channel: String?)
    fun logPath(): String?
    fun reSetConfig()
    fun enableLocalAudio(enable: Boolean)

    /** 0 when the join was started. */
    fun joinChannel(rtcToken: String?, channel: String?, uid: Long): Int
    fun leaveChannel(channel: String?): Int
    fun enableEngine()
    fun disableEngine()
    fun setAudioSourceType(sourceType: Int)
    fun muteLocalAudioStream(mute: Boolean)
    fun adjustPlaybackSignalVolume(volume: Int)
    fun adjustMicVolume(volume: Int)
    fun setAudioProfile(profile: Int, scenario: Int)
    fun muteRemoteAudioStream(uid: Long, muted: Boolean)
    fun setEnableSpeakerphone(enable: Boolean)
    fun setEnableInEarMonitor(enable: Boolean)
    fun switchSoundEffectStyle(style: Int)
}
