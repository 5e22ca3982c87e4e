/*
 * Plays a sing song as up to two aligned audio tracks: a mix track and an original track. Both
 * players come from KitoAudioEngine, open files found by SingPermissionChecker, and publish.
 * Pause, resume, seek and volume calls go to whichever players exist. A stop destroys and nulls
 * both players. Callbacks registered on the mix player drop or restore the original track while
 * the song plays, then re-apply the manager's current jukebox.
 */
package com.melnotia.maimai.sing

import com.melnotia.maimai.AppGlobals
import com.melnotia.maimai.sing.bean.SingSong
import io.agora.openacall.AudioFilePlayer
import io.agora.openacall.KitoAudioEngine
import io.agora.openacall.SimplePlayerCallback
import kotlin.LazyThreadSafetyMode

class SingPlayer {

    /**
     * Created by the first start that finds a mix file and reused by later starts. Only stop sets
     * it back to null.
     */
    var mixPlayer: AudioFilePlayer? = null

    private var originPlayer: AudioFilePlayer? = null

    /**
     * The pause, resume and stop methods set this flag whether or not any player exists. The
     * restoreOriginPlayer method reads it to decide whether the rebuilt track should start.
     */
    var isPlaying = false
        get() = field
        set(value) {
            field = value
        }

    /**
     * Kept from the last start so restoreOriginPlayer can find the original file again. A stop
     * does not clear it.
     */
    private var singSong: SingSong? = null

    companion object {
        val instance: SingPlayer by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SingPlayer() }
    }

    /**
     * A null song still overwrites the stored one, but nothing starts.
     */
    fun start(singSong: SingSong?){

        this.singSong = singSong

        singSong?.let {
            val mixFile = SingPermissionChecker.instance.mixFile(it)
            if (mixFile.exists()){
                if (mixPlayer == null) {
                    mixPlayer = KitoAudioEngine.instance.createPlayer("sing_mix")
                }
                // Each start registers a new callback object on the mix player. Both handlers pass
                // the current jukebox back to setJukeBox with true after the track set changes.
                mixPlayer?.setPlayerNotify(object :SimplePlayerCallback(){
                    override fun onDestroySingOriginPlayer() {
                        super.onDestroySingOriginPlayer()
                        destroyOriginPlayer()
                        SingManager.instance.setJukeBox(SingManager.instance.getJukeBox(), true)
                    }

                    override fun onRestoreSingOriginPlayer() {
                        super.onRestoreSingOriginPlayer()
                        restoreOriginPlayer()
                        SingManager.instance.setJukeBox(SingManager.instance.getJukeBox(), true)
                    }
                })
                mixPlayer?.open(mixFile.absolutePath)
                mixPlayer?.play()
                mixPlayer?.enablePublish(true)
                isPlaying = true
            }

            val originFile = SingPermissionChecker.instance.originFile(it)
            // The original track needs both its file and the isYYEngine flag. Without either, only
            // the mix track plays.
            if (originFile.exists() && KitoAudioEngine.instance.isYYEngine){
                if (originPlayer == null) {
                    originPlayer = KitoAudioEngine.instance.createPlayer("sing_origin")
                    // The stored original-voice volume is applied only when a player is created. A
                    // reused player keeps its current volume.
                    setOriginVolume(AppGlobals.originVoiceProperty.get())
                }
                originPlayer?.open(originFile.absolutePath)
                originPlayer?.play()
                originPlayer?.enablePublish(true)
                isPlaying = true
            }
        }
    }

    fun pause(){
        isPlaying = false
        mixPlayer?.pause()
        originPlayer?.pause()
    }

    fun resume(){
        isPlaying = true
        mixPlayer?.resume()
        originPlayer?.resume()
    }

    /**
     * A null time is ignored. Otherwise both tracks seek to the same position.
     */
    fun seekTo(timeMS: Long?) {
        timeMS?.let {
            mixPlayer?.seek(it)
            originPlayer?.seek(it)
        }
    }

    fun setMixVolume(volume: Int?){
        volume?.let {
            mixPlayer?.setPlayVolume(it)
        }
    }

    fun setOriginVolume(volume: Int?){
        volume?.let {
            originPlayer?.setPlayVolume(it)
        }
    }

    /**
     * Both players are released and nulled, so a later start or restore must create them again.
     */
    fun stop(){
        isPlaying = false
        stop(mixPlayer)
        mixPlayer = null
        stop(originPlayer)
        originPlayer = null
    }

    fun destroy(){
        stop()
    }

    /**
     * Each player is stopped, unpublished and then destroyed in that order. A null player is
     * skipped.
     */
    private fun stop(player: AudioFilePlayer?){
        player?.also {
            it.stop()
            it.enablePublish(false)
            it.destroy()
        }
    }

    /**
     * Only the original track is dropped. The mix keeps playing and isPlaying is unchanged.
     */
    private fun destroyOriginPlayer(){
        stop(originPlayer)
        originPlayer = null
    }

    private fun restoreOriginPlayer(){
        singSong?.let {

            val originFile = SingPermissionChecker.instance.originFile(it)

            if (originFile.exists() && KitoAudioEngine.instance.isYYEngine){
                if (originPlayer == null) {
                    originPlayer = KitoAudioEngine.instance.createPlayer("sing_origin")
                    setOriginVolume(AppGlobals.originVoiceProperty.get())
                }
                originPlayer?.open(originFile.absolutePath)

                // When paused, the rebuilt player is opened but neither played nor published.
                if (isPlaying){
                    originPlayer?.play()
                    originPlayer?.enablePublish(true)
                    // keep the original track in step with the mix track
                    originPlayer?.seek(mixPlayer?.getCurrentPlayTimeMS() ?: 0)
                }
            }

        }
    }

}
