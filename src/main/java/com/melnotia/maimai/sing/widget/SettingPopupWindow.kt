/*
 * Inflates sing_setting into itself, starts hidden, and wires three buttons to the current track
 * in SingManager's jukebox. Requests are answered through SingNetListener, so the jukebox is
 * updated from the server's reply. Closing hides the panel and tells the listener.
 */
package com.melnotia.maimai.sing.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.melnotia.maimai.sing.R
import com.melnotia.maimai.sing.SingManager
import com.melnotia.maimai.sing.api.SingApi
import com.melnotia.maimai.sing.api.SingNetListener
import com.melnotia.maimai.sing.bean.SingerTrack

/**
 * The singing room's control panel, shown in place of the room view: pause or resume the current
 * track, cut it, close the panel.
 */
class SettingPopupWindow(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface OnCloseListener {
        fun onClose()
    }

    private var onCloseListener: OnCloseListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.sing_setting, this)
        visibility = View.GONE
        findViewById<View>(R.id.btn_sing_setting_pause).setOnClickListener {
            val track = SingManager.instance.getJukeBox()?.singerTrack ?: return@setOnClickListener
            // Pause toggles: a suspended track is resumed with play, and a track in any other
            // state is suspended. With no track the tap does nothing.
            val request = if (track.state == SingerTrack.STATE_SUSPEND) SingApi.play(track.trackId) else SingApi.suspend(track.trackId)
            request.subscribe(SingNetListener())
        }
        findViewById<View>(R.id.btn_sing_setting_cut).setOnClickListener {
            val track = SingManager.instance.getJukeBox()?.singerTrack ?: return@setOnClickListener
            SingApi.cut(track.trackId).subscribe(SingNetListener())
            // The panel closes right after the cut request is sent, without waiting for its
            // answer.
            close()
        }
        findViewById<View>(R.id.btn_sing_setting_close).setOnClickListener { close() }
    }

    fun setOnCloseListener(listener: OnCloseListener?) {
        onCloseListener = listener
    }

    fun show() {
        visibility = View.VISIBLE
    }

    /**
     * hide only changes visibility; unlike close, it does not call the listener.
     */
    fun hide() {
        visibility = View.GONE
    }

    private fun close() {
        hide()
        onCloseListener?.onClose()
    }
}
