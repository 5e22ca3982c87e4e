package com.melnotia.maimai.sing

import com.melnotia.maimai.common.AppGlobals.AppContext
import com.melnotia.maimai.sing.bean.SingSong
import java.io.File

/**
 * Where a song's two files live once downloaded, and whether the singer may play it: only a song
 * whose accompaniment is on this device can be sung.
 */
class SingPermissionChecker private constructor() {

    private fun dir(): File = File(AppContext.getContext().filesDir, "sing")

    /** The accompaniment, from the song's songUrl. */
    fun mixFile(song: SingSong): File = File(dir(), "${song.songId}_mix.mp3")

    /** The original vocals, from the song's originalUrl. */
    fun originFile(song: SingSong): File = File(dir(), "${song.songId}_origin.mp3")

    fun canPlay(song: SingSong?): Boolean = song != null && mixFile(song).exists()

    companion object {
        val instance: SingPermissionChecker by lazy { SingPermissionChecker() }
    }
}
