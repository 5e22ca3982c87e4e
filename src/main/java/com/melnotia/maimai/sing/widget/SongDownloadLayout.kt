/*
 * Shows one bound song as either a sing button, once the song is downloaded, or a download
 * progress bar, and turns taps into download or sing requests. The constructors inflate the
 * layout. bindSong must then run to look up the child views, store the song, paint the current
 * state and set the click handler. While the view is attached it listens on the event bus, and
 * each download event for the same song repaints it through refreshButton. Singing needs a mic.
 * Without one, a dialog offers to take an empty seat first, and the sing request is sent only
 * after the seat is granted.
 */
package com.melnotia.maimai.sing.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.NetworkUtils
import com.melnotia.maimai.UserSessionHelper as UserSession
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.event.EventBusHelper as EventBusUtils
import com.melnotia.maimai.common.AppGlobals.AppContext
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.events.EventSeatChanged
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.jce.OnRoomSeatRsp
import com.melnotia.maimai.sing.api.SingApi
import com.melnotia.maimai.sing.api.SingNetListener
import com.melnotia.maimai.sing.SingManager
import com.melnotia.maimai.sing.R
import com.melnotia.maimai.sing.SongDownloadManager
import com.melnotia.maimai.sing.bean.SingSong
import com.melnotia.maimai.sing.event.SongDownloadEvent
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.ToastUtils2
import com.melnotia.maimai.utils.roomManager.RoomManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SongDownloadLayout : FrameLayout {

    /**
     * Set in bindSong; onDownloadUpdate compares it with each event's song to decide whether to
     * repaint.
     */
    private var singSong: SingSong? = null
    /**
     * These two views stay null until bindSong finds them, so refreshButton's null-checked calls
     * do nothing before then.
     */
    private var singBtn: PowerTextView? = null
    private var progressView: RectProgressView? = null

    /**
     * Every constructor inflates the same layout into this frame, so the children exist before
     * bindSong looks them up.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.sing_layout_down_song, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.sing_layout_down_song, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.sing_layout_down_song, this)
    }

    fun bindSong(song: SingSong?) {
        progressView = findViewById(R.id.progress_item_download)
        singBtn = findViewById(R.id.btn_layout_sing)
        this.singSong = song
        refreshButton()

        // The listener sits on the whole layout and uses the song argument captured here. A
        // visible sing button means the song is downloaded; otherwise the tap asks for a download.
        setOnClickListener {
            if (singBtn != null && singBtn?.visibility == VISIBLE) {
                // A tap on a song already being sung does nothing, so the sing request is not sent
                // twice.
                if (song != null && !SingManager.get().isSongSinging(song)) {
                    if (SingManager.isMicOn()) {
                        SingApi.sing(song.songId)
                            .subscribe(SingNetListener())
                    } else {
                        PTPowerDialog.newInstance(AppContext.getActivity(context) as FragmentActivity)
                            .setTitle(R.string.take_mic_first)
                            .setSureButton(R.string.ok) { _ ->
                                takeMicSeat(song)
                            }
                            .setCancelText(R.string.cancel)
                            .showDialog()
                    }
                }
            } else {
                // Returns early while a download for this song is running, so taps cannot start
                // duplicate downloads.
                if (SongDownloadManager.get().isDownloading(song)) return@setOnClickListener
                // When NetworkUtils.isWifiConnected() is true the download starts at once; otherwise the
                // user must confirm first.
                if (NetworkUtils.isWifiConnected()) {
                    SongDownloadManager.get().download(song)
                    ToastUtils2.show(R.string.song_loading)
                } else {
                    PTPowerDialog.newInstance(AppContext.getActivity(context) as FragmentActivity)
                        .setContent(R.string.song_will_download_if_confirm)
                        .setCancelText(R.string.cancel)
                        .setSureButton(R.string.ok) { _ ->
                            downloadSong(song)
                        }
                        .showDialog()
                }
            }
        }
    }

    private fun takeMicSeat(song: SingSong) {
        var seatId = RoomManager.getEmptySeatIndex()
        // Any index of -1 or below means no free seat, so the user only gets a toast.
        if (seatId <= -1) {
            ToastUtils2.show(R.string.no_empty_seats)
            return
        }
        // Passes the current user id as both of the first two arguments, together with the seat
        // index found above.
        MaiMaiAgent.roomSeatMemberUpdate(UserSession.getUserId(), UserSession.getUserId(), seatId, 1)
            .subscribe(object : ResponseCallback<Any>() {
                override fun onSuccess(t: Any) {
                    // Casts the untyped result without a check before handling it.
                    onSeatResponse(t as HttpResponse<OnRoomSeatRsp>)
                }

                override fun onFailure(e: BaseException) {
                    // Shows the exception's own message only when showServerMsg returns false.
                    if (!e.showServerMsg()) {
                        ToastUtils2.show(e.message)
                    }
                }

                fun onSeatResponse(t: HttpResponse<OnRoomSeatRsp>) {
                    // Posts the seat change before the sing request, so singing starts only after
                    // the seat is held.
                    EventSeatChanged.post(true)
                    SingApi.sing(song.songId)
                        .subscribe(SingNetListener())
                }
            })
    }

    /**
     * Runs from the confirm button of the non-Wi-Fi dialog and repeats the Wi-Fi branch's two
     * steps.
     */
    private fun downloadSong(song: SingSong?) {
        SongDownloadManager.get().download(song)
        ToastUtils2.show(R.string.song_loading)
    }

    /**
     * Downloaded songs show the sing button, with a white background and grey text while this song
     * is being sung and fixed accent colours otherwise. Songs not yet downloaded hide the button
     * and fill the progress view with the manager's current progress.
     */
    private fun refreshButton() {
        if (SongDownloadManager.get().isDownloaded(singSong)) {
            singBtn?.run {
                visibility = VISIBLE
            }
            if (SingManager.get().isSongSinging(this.singSong)) {
                singBtn?.run {
                    setBgColor(ResourceUtils.getColor(R.color.white))
                }
                singBtn?.run {
                    setTextColor(Color.parseColor("#B2B2B2"))
                }
            } else {
                singBtn?.run {
                    setBgColor(Color.parseColor("#FF5977"))
                }
                singBtn?.run {
                    setTextColor(ResourceUtils.getColor(R.color.white))
                }
            }
        } else {
            singBtn?.run {
                visibility = GONE
            }
            //通知进度
            progressView?.run {
                // this@SongDownloadLayout is needed because inside run, this refers to the
                // progress view.
                setProgress(Color.parseColor("#44D7A3"), SongDownloadManager.get().getProgress(this@SongDownloadLayout.singSong))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadUpdate(downloadEvent: SongDownloadEvent) {
        // Ignores events for other songs, and the null check stops an unbound view from reacting.
        if (singSong != null && singSong == downloadEvent.singSong) {
            refreshButton()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with the unregister in onDetachedFromWindow, so only attached views receive
        // download events.
        EventBusUtils.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBusUtils.unregister(this)
    }

}
