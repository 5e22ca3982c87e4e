/*
 * A FrameLayout that shows the jukebox singing room: it inflates its layout once, then looks up
 * its child views and wires click handlers each time it is attached to a window, and registers
 * itself with SingManager. Each onUpdate picks the top-level state from whether the jukebox has a
 * singer track, then updateContentView fills the pane for that track's state and may start a
 * countdown runnable that moves the progress bar and ends the song. Network calls (start song,
 * lyrics) are collected in one CompositeDisposable, which is disposed on detach along with the
 * countdown and the SingManager listener. Lyrics are cached per song id.
 */
package com.melnotia.maimai.sing.widget

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.sing.R
import com.melnotia.maimai.sing.SingManager
import com.melnotia.maimai.sing.api.SingApi
import com.melnotia.maimai.sing.api.SingNetListener
import com.melnotia.maimai.sing.bean.Jukebox
import com.melnotia.maimai.sing.bean.SongLyrics
import com.melnotia.maimai.sing.dialog.SongCountryDialog
import com.melnotia.maimai.sing.dialog.SongListDialog
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.BGAProgressBar
import com.melnotia.maimai.ui.widget.MultiStateView
import com.melnotia.maimai.ui.widget.SingMusicView
import com.melnotia.maimai.ui.widget.powerful.PowerImageView
import com.melnotia.maimai.utils.ToastUtils2
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class SingRoomView(context: Context) : FrameLayout(context), SingManager.SingListener {


    /**
     * Inflating in init means the child views exist before attach, so the lookups in initView can
     * find them.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.sing_room, this)
    }

    private var settingView: SettingPopupWindow? = null

    private var settingBtn: View? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // initView must run before initListener, because initListener sets click listeners on
        // settingBtn and mainStateView through safe calls and would silently skip them while they
        // are still null.
        initView()
        initListener()
    }

    private fun initView() {
        settingView = findViewById(R.id.layout_sing_setting)
        mainStateView = findViewById(R.id.msv_room_sing)
        settingBtn = findViewById(R.id.btn_sing_setting)
        songNumTv = findViewById(R.id.tv_sing_content_num)
        contentStateView = findViewById(R.id.msv_room_sing_content)
        emptyAvatarIv = findViewById(R.id.iv_sing_empty_avatar)
        emptySongNameTv = findViewById(R.id.tv_sing_empty_songname)
        emptyAuthorTv = findViewById(R.id.tv_sing_empty_author)
        contentBgaBar = findViewById(R.id.bga_sing_content_content)
        contentSongNameTv = findViewById(R.id.tv_sing_content_songname)
        contentAvatarIv = findViewById(R.id.iv_sing_content_avatar)
        contentAvatarLayout = findViewById(R.id.layout_sing_content_avatar)
        musicView1 = findViewById(R.id.view_sing_music1)
        musicView2 = findViewById(R.id.view_sing_music2)
        errorBgaBar = findViewById(R.id.bga_sing_error)

        errorSongNameTv = findViewById(R.id.tv_sing_error_songname)
        errorAuthorTv = findViewById(R.id.tv_sing_error_author)
        errorAvatarIv = findViewById(R.id.iv_sing_error_avatar)
    }

    private var mainStateView: MultiStateView? = null

    private var songNumTv: TextView? = null

    private var contentStateView: MultiStateView? = null

    private var emptyAvatarIv: ImageView? = null

    private var emptySongNameTv: TextView? = null

    private var emptyAuthorTv: TextView? = null

    private var contentBgaBar: BGAProgressBar? = null

    private var contentSongNameTv: TextView? = null

    private var contentAvatarIv: ImageView? = null

    private var contentAvatarLayout: View? = null

    private var musicView1: SingMusicView? = null

    private var musicView2: SingMusicView? = null

    private var errorBgaBar: BGAProgressBar? = null

    private var errorAvatarIv: ImageView? = null

    private var errorAuthorTv: TextView? = null

    private var errorSongNameTv: TextView? = null

    //Room数据更新时调用 参数的变动
    private fun updateContentView() {
        val jukeBox = SingManager.instance.getJukebox()
        val track = jukeBox?.singerTrack
        val isEmpty = ListUtils.isEmpty(jukeBox?.tracks)
        if (!isEmpty) {
            songNumTv?.visibility = View.VISIBLE
            songNumTv?.text = jukeBox?.tracks?.size.toString()
        } else {
            songNumTv?.visibility = View.GONE
        }

        // The host always sees the settings button. Anyone else sees it only while a song is being
        // sung and they hold a mic.
        if (SingManager.isHost()) {
            settingBtn?.visibility = View.VISIBLE
        } else {
            //如果正在唱歌 并且有主播权限
            if (SingManager.instance.isSinging() && SingManager.hasMic()) {
                settingBtn?.visibility = View.VISIBLE
            } else {
                settingBtn?.visibility = View.GONE
            }
        }
        findViewById<PowerImageView>(R.id.btn_sing_lyrics)?.let {
            val visiable = if (SingManager.instance.hasLyrics()) View.VISIBLE else View.GONE
            it.visibility = visiable
            // Clicking the open lyrics panel runs hideLyrics, which closes it and brings the main
            // state view back when lyrics are no longer available.
            if (visiable == View.GONE) {
                if(findViewById<View>(R.id.layout_lyrics)?.visibility == View.VISIBLE) {
                    findViewById<View>(R.id.layout_lyrics)?.performClick()
                }
            } else if (findViewById<View>(R.id.layout_lyrics)?.visibility == View.VISIBLE
                && lyricsSongId != SingManager.instance.getJukebox()?.singerTrack?.song?.songId) {
                // the track changed under the open panel: the new song's lyrics are shown
                showLyrics(it)
            }
        }

        // The listener forwards the content view's state to onPlayStateChanged, so state 0 starts
        // the playing animations and any other state stops them.
        contentStateView?.setStateListener {
            onPlayStateChanged(it)
        }

        // Track states other than 1, 2 and 3 leave the content pane as it was.
        track?.let {
            when (it.state) {
                1 -> {//等待唱歌
                    // While waiting, the singer's avatar, nickname and song name go into the
                    // empty-state views if SingManager reports singing, otherwise into the error
                    // views with the bar reset to 0.
                    if (SingManager.instance.isSinging()) {
                        contentStateView?.viewState = 2
                        ImageLoader2.loadCircle(context, emptyAvatarIv, track.user?.avatar)
                        emptySongNameTv?.text = track.user?.nickname
                        emptyAuthorTv?.text = track.song?.songName
                    } else {
                        contentStateView?.viewState = 1
                        errorBgaBar?.progress = 0
                        errorSongNameTv?.text = track.user?.nickname
                        errorAuthorTv?.text = track.song?.songName
                        errorAuthorTv?.setTextColor(Color.parseColor("#D9D8E0"))
                        ImageLoader2.loadCircle(context, errorAvatarIv, track.user?.avatar)
                    }
                }

                2 -> {//正在唱歌
                    ImageLoader2.loadCircleWithPlaceholder(context, contentAvatarIv, track.user?.avatar, R.drawable.ic_mine_avatar)
                    contentSongNameTv?.text = track.user?.nickname
                    contentStateView?.viewState = 0
                    //开始自动刷新时间条

                    val remainTime = track.remaining.toFloat()
                    // The duration falls back to 1 when the song or its duration is null.
                    val allTime = track.song?.songDuration ?: 1
                    // Only onUpdate calls this method, and it removes the previous runnable first,
                    // so only one countdown is ticking at a time.
                    playProgressRunnable = PlayProgressRunnable(remainTime, allTime)
                    post(playProgressRunnable)
                }

                3 -> {//暂停唱歌
                    contentStateView?.viewState = 1
                    val remainTime = track.remaining.toFloat()
                    val allTime = track.song?.songDuration ?: 1
                    // Example: 30 s remaining of a 120 s song gives (1 - 30/120) * 100 = 75.
                    val progress = (1 - remainTime / allTime) * 100
                    errorBgaBar?.progress = progress.toInt()
                    errorSongNameTv?.text = track.user?.nickname
                    errorAuthorTv?.text = ResourceUtils.getString(R.string.song_paused)
                    errorAuthorTv?.setTextColor(Color.parseColor("#FF5977"))
                    ImageLoader2.loadCircle(context, errorAvatarIv, track.user?.avatar)
                }

            }

        }

    }

    /**
     * Kept so onUpdate and onDetachedFromWindow can cancel the pending countdown with
     * removeCallbacks.
     */
    private var playProgressRunnable: SingRoomView.PlayProgressRunnable? = null

    /**
     * Cancelling the countdown here stops it from calling onSingEnd after the view has left the
     * window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(playProgressRunnable)
        SingManager.instance.removeListener(this)
        disposeComposite()
    }

    private fun addObserver(disposable: Disposable) {
        // A disposed CompositeDisposable disposes anything added to it at once, so a fresh one is
        // made after a detach, and requests made after re-attaching still run.
        if (compositeDisposable == null || compositeDisposable!!.isDisposed) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable?.add(disposable)
    }

    private fun disposeComposite() {
        compositeDisposable?.dispose()
    }

    private var compositeDisposable: CompositeDisposable? = null

    private fun initListener() {
        // Paired with removeListener in onDetachedFromWindow, so each attach registers exactly
        // once.
        SingManager.instance.addListener(this)
        findViewById<View>(R.id.btn_sing_empty_select)?.setOnClickListener {
            showCountryDialog(it)
        }
        findViewById<View>(R.id.btn_sing_content_sing)?.setOnClickListener {
            showCountryDialogFromSing(it)
        }
        findViewById<View>(R.id.btn_sing_content_list)?.setOnClickListener {
            showSongListDialog(it)
        }
        findViewById<View>(R.id.btn_sing_empty_startsing)?.setOnClickListener {
            startSing(it)
        }
        settingBtn?.setOnClickListener { openSettingWindow(it) }

        mainStateView?.setOnClickListener { onMainStateClick(it) }
        findViewById<PowerImageView>(R.id.btn_sing_lyrics)?.setOnClickListener { showLyrics(it) }
        findViewById<View>(R.id.layout_lyrics)?.setOnClickListener { hideLyrics(it) }

    }

    //每200毫秒刷新一次播放进度条 剩余时间用完后结束唱歌
    inner class PlayProgressRunnable(time: Float, allTime: Int) : Runnable {

        //单位毫秒
        private var remainTime: Float = time * 1000
        private val allTimeMs = allTime * 1000

        /**
         * It runs on the UI thread through View.postDelayed. Example: 30 s remaining of a 120 s
         * song gives remainTime 30000 and allTimeMs 120000, so the first tick sets the bar to (1 -
         * 0.25) * 1000 = 750. After 150 ticks of 200 ms it reaches 0 and calls onSingEnd instead
         * of posting again.
         */
        override fun run() {
            if (remainTime <= 0) {
                SingManager.instance.onSingEnd()
            } else {
                val progress = (1 - (remainTime / allTimeMs)) * 1000
                contentBgaBar?.progress = progress.toInt()
                remainTime -= 200
                postDelayed(this, 200)
            }

        }

    }

    override fun onTimeout() {

    }

    override fun onUpdate(room: Jukebox?) {
        // The countdown from the previous update is stopped before updateContentView may post a
        // new one.
        removeCallbacks(playProgressRunnable)
        val track = room?.singerTrack

        if (track != null) {
            mainStateView?.viewState = 0
            updateContentView()
        } else {
            mainStateView?.viewState = 2
            // Without a singer track an open lyrics panel is closed through its click handler.
            if(findViewById<View>(R.id.layout_lyrics)?.visibility == View.VISIBLE) {
                findViewById<View>(R.id.layout_lyrics)?.performClick()
            }
        }
    }

    private fun startPlayAnim() {
        musicView1?.visibility = View.VISIBLE
        musicView2?.visibility = View.VISIBLE
        musicView1?.start()
        musicView2?.start(1500L)

        // Clearing first keeps a restart from stacking a second rotation. The new one turns the
        // avatar a full circle around its centre every 6000 ms, forever.
        contentAvatarLayout?.clearAnimation()
        val rotateAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.duration = 6000
        rotateAnimation.repeatCount = Animation.INFINITE
        contentAvatarLayout?.startAnimation(rotateAnimation)

    }

    private fun pausePlayAnim() {

        musicView1?.pause()
        musicView2?.pause()
        musicView1?.visibility = View.GONE
        musicView2?.visibility = View.GONE
        contentAvatarLayout?.clearAnimation()
        // clearAnimation leaves the layout's own rotation untouched, so it is set back to 0
        // explicitly.
        contentAvatarLayout?.rotation = 0f
    }


    private fun onPlayStateChanged(state: Int) {
        if (state == 0) {
            startPlayAnim()
        } else {
            pausePlayAnim()
        }

    }

    companion object {


        /**
         * These open dialogs on the fragment manager of the activity that SingManager returns.
         */
        private fun showCountryDialog(view: View) {
            SongCountryDialog.show(SingManager.instance.getActivity()?.supportFragmentManager)

        }

        private fun showCountryDialogFromSing(view: View) {
            SongCountryDialog.show(SingManager.instance.getActivity()?.supportFragmentManager)
        }

        private fun showSongListDialog(view: View) {
            SongListDialog.show(SingManager.instance.getActivity()?.supportFragmentManager, true)
        }
    }

    private fun startSing(view: View) {
        if (SingManager.hasMic()) {
            val jukeBox = SingManager.instance.getJukebox()
            // Without a singer track the request is sent with track id 0.
            val trackId = jukeBox?.singerTrack?.trackId ?: 0L
            SingApi.startSong(trackId).subscribeWith(SingNetListener()).run {
                addObserver(this)
            }
        } else {
            ToastUtils2.show(R.string.take_mic_first)
        }
    }

    private fun openSettingWindow(view: View) {
        // The main state view stays hidden while the settings panel is open and comes back through
        // the close callback.
        mainStateView?.visibility = View.GONE
        settingView?.setOnCloseListener(object : SettingPopupWindow.OnCloseListener {
            override fun onClose() {
                mainStateView?.visibility = View.VISIBLE
            }

        })
        settingView?.show()
    }

    private fun onMainStateClick(view: View) {
        // A tap on the main area while it is in state 0 acts like a tap on the settings button,
        // but only if that button is shown.
        if (mainStateView?.viewState == 0) {
            if (settingBtn?.visibility == View.VISIBLE) {
                settingBtn?.performClick()
            }
        }
    }

    /**
     * Lyrics by song id, filled by showLyrics responses. Entries are only added here and are kept
     * for the view's lifetime.
     */
    private val lyricsMap = LinkedHashMap<Long, com.melnotia.maimai.sing.bean.SongLyrics>()

    /** The song whose lyrics the panel shows. */
    private var lyricsSongId: Long? = null

    /**
     * The text is cleared first so the previous song's lyrics do not stay on screen while the new
     * ones load. lyricsSongId is recorded before the request, so a response for a song that is no
     * longer current is cached but not shown.
     */
    private fun showLyrics(view: View) {
        (findViewById<TextView>(R.id.tv_lyrics_content))?.text = ""

        val jukeBox = SingManager.instance.getJukebox()
        val songId = jukeBox?.singerTrack?.song?.songId
        lyricsSongId = songId
        if (songId != null && lyricsMap.containsKey(songId)) {
            val lyrics = lyricsMap[songId]
            findViewById<TextView>(R.id.tv_lyrics_content)?.text = lyrics?.lyrics
        } else {
            SingApi.getLyrics(songId ?: 0L).subscribeWith(object : ResponseCallback<HttpResponse<SongLyrics>>() {
                override fun onSuccess(t: HttpResponse<SongLyrics>?) {
                    super.onSuccess(t)
                    lyricsMap[songId!!] = t?.data!!
                    if (songId == lyricsSongId) findViewById<TextView>(R.id.tv_lyrics_content)?.text = t.data?.lyrics
                }
            }).run {
                addObserver(this)
            }
        }
        // Opening the panel hides the settings panel and the main state view. hideLyrics reverses
        // this.
        findViewById<View>(R.id.layout_lyrics)?.visibility = View.VISIBLE
        settingView?.hide()
        mainStateView?.visibility = View.GONE
    }


    private fun hideLyrics(view: View) {
        findViewById<View>(R.id.layout_lyrics)?.visibility = View.GONE
        settingView?.hide()
        mainStateView?.visibility = View.VISIBLE
    }


}
