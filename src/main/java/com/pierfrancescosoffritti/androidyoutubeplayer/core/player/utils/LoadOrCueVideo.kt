/*
 * Two YouTubePlayer extensions choose between loading and cueing a video; the lifecycle overload
 * sets canLoad from the lifecycle state and passes it to the Boolean overload.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils

import androidx.lifecycle.Lifecycle
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer

/**
 * Only the RESUMED state allows loading, so a lifecycle that is only STARTED or CREATED gets the
 * video cued instead.
 */
fun YouTubePlayer.loadOrCueVideo(lifecycle: Lifecycle, videoId: String, startSeconds: Float) {
    this.loadOrCueVideo(
            canLoad = (lifecycle.currentState == Lifecycle.State.RESUMED),
            videoId = videoId,
            startSeconds = startSeconds
    )
}

// Starts playback right away only when allowed, otherwise just cues the video.
fun YouTubePlayer.loadOrCueVideo(canLoad: Boolean, videoId: String, startSeconds: Float) {
    if (canLoad) loadVideo(videoId, startSeconds)
    else cueVideo(videoId, startSeconds)
}
