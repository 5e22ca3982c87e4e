/*
 * Base class for file-player listeners: subclasses override only the events they need.
 * getPlayerCallback wraps this object in a Thunder player callback that maps each Thunder event to
 * one of these methods, and AgoraEngine calls the same methods from its audio-mixing states.
 */
package io.agora.openacall

import com.pelmezo.livesdk.ThunderAudioFilePlayer

/** A file player's events, each empty until overridden; getPlayerCallback hands the Thunder player's events to them. */
open class SimplePlayerCallback {
    open fun onAudioFilePlaying() {}
    open fun onAudioFileResume() {}
    open fun onAudioFilePause() {}
    open fun onAudioFilePlayEnd() {}
    open fun onAudioFilePlayError(errorCode: Int) {}
    /**
     * Neither this nor onDestroySingOriginPlayer is reached from getPlayerCallback's mapping; only
     * direct callers fire them.
     */
    open fun onRestoreSingOriginPlayer() {}
    open fun onDestroySingOriginPlayer() {}

    /**
     * Returned as Any, so callers cast it where the Thunder type is expected; unlisted events are
     * ignored, and errorCode is used only for EVENT_ERROR.
     */
    fun getPlayerCallback(): Any = ThunderAudioFilePlayer.IThunderAudioFilePlayerCallback { event, errorCode ->
        when (event) {
            ThunderAudioFilePlayer.EVENT_PLAY -> onAudioFilePlaying()
            ThunderAudioFilePlayer.EVENT_RESUME -> onAudioFileResume()
            ThunderAudioFilePlayer.EVENT_PAUSE -> onAudioFilePause()
            ThunderAudioFilePlayer.EVENT_END -> onAudioFilePlayEnd()
            ThunderAudioFilePlayer.EVENT_ERROR -> onAudioFilePlayError(errorCode)
        }
    }
}
