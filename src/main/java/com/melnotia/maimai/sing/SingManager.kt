/*
 * Keeps one shared jukebox snapshot for a singing room and turns it into local playback and
 * listener callbacks. Snapshots come from a first network fetch, from polling and from event-bus
 * notifications, and each one goes through setJukeBox. setJukeBox drops snapshots older than the
 * current one, posts an update to the handler, and starts, seeks, resumes, pauses or stops
 * SingPlayer when the current song is the user's own and the user holds a seat. init must run
 * first: it attaches the room view, registers for notifications, fetches state and then starts
 * polling. destroy undoes all of it and clears the snapshot.
 */
package com.melnotia.maimai.sing

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Message
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.melnotia.log.Logger
import com.melnotia.maimai.UserSessionHelper
import com.melnotia.maimai.notify.NotifyRegistry
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.common.AppGlobals.AppContext
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeNotify
import com.melnotia.maimai.net.model.jce.RoomSeatUserNotify
import com.melnotia.maimai.sing.bean.Jukebox
import com.melnotia.maimai.sing.bean.SingSong
import com.melnotia.maimai.sing.api.SingApi as SingNetAgent
import com.melnotia.maimai.sing.api.SingNetListener
import com.melnotia.maimai.sing.notify.SingNotify
import com.melnotia.maimai.sing.notify.SingStateNotify
import com.melnotia.maimai.sing.widget.SingRoomView
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.roomManager.RoomManager
import com.melnotia.maimai.utils.roomManager.RoomManagerHelper
import io.agora.openacall.OpenCallManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlin.LazyThreadSafetyMode
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 唱见房间管理类
 * 1、管理SingNotify，SingStateNotify
 * 2、初始化布局
 */
class SingManager private constructor() {

    /**
     * Activity the room view was built for; init sets it and clearView sets it back to null.
     */
    var fragmentActivity: FragmentActivity? = null

    /**
     * Latest accepted snapshot, null before the first one arrives and after destroy; listeners,
     * playback and the role checks all read this one value.
     */
    private var jukebox: Jukebox? = null
        private set
    /**
     * Created by the first init call and reused by later ones, which only replace its listener.
     */
    private var pollingTask: SingPollingTask? = null

    /**
     * Track state seen by the previous setJukeBox call while the user was singing their own song;
     * it tells a fresh start apart from a resume, so state 3 followed by 2 resumes instead of
     * restarting.
     */
    private var lastSingerTrackState: Int? = null

    private var singRoomView: SingRoomView? = null
    private var roomView: FrameLayout? = null

    /**
     * Holds network subscriptions; clearView disposes it and addObserver makes a new one when it
     * is needed.
     */
    private var compositeDisposable: CompositeDisposable? = null

    //点歌列表相关
    private val listenerHandler = ListenerHandler()
    /**
     * Adds and removes go through listenerHandler messages, so a listener that removes itself
     * inside onUpdate changes the list only after the current loop over it has finished.
     */
    private val singListeners: MutableList<SingListener> = ArrayList()
    /**
     * Non-null while registered, which stops registerHeadsetPlugReceiver from registering twice.
     */
    private var headsetPlugReceiver: HeadsetPlugReceiver? = null

    /**
     * 监听点歌台更新

     */
    interface SingListener {
        /**
         * 点歌台信息更新

         * @param jukeBox 点歌台
         */
        fun onUpdate(jukeBox: Jukebox?)

        /**
         * Called when the polling task reports a timeout, passed on through a WHAT_TIMEOUT
         * message.
         */
        fun onTimeout()
    }


    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * first creates the manager.
     */
    private inner class ListenerHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // A new listener gets the current snapshot at once, if there is one, instead of
                // waiting for the next update; adding the same listener twice keeps a single
                // entry.
                WHAT_ADD -> if (msg.obj !is SingListener) {
                    return
                } else {
                    val singListener = msg.obj as SingListener
                    if (!singListeners.contains(singListener)) {
                        singListeners.add(singListener)
                    }
                    val jukeBox = jukebox
                    if (jukeBox != null) {
                        singListener.onUpdate(jukeBox)
                    }
                }
                WHAT_REMOVE -> if (msg.obj !is SingListener) {
                    return
                } else {
                    singListeners.remove(msg.obj as SingListener)
                }
                // No listener is called while the snapshot is null, for example before the first
                // fetch.
                WHAT_UPDATE -> {
                    val jukeBox = jukebox
                    if (jukeBox != null) {
                        for (listener in singListeners) {
                            listener.onUpdate(jukeBox)
                        }
                    }
                }
                // Timeouts go to every listener, whether or not a snapshot exists.
                WHAT_TIMEOUT -> {
                    for (listener in singListeners) {
                        listener.onTimeout()
                    }
                }
            }
        }
    }

    fun getJukeBox(): Jukebox? {
        return jukebox
    }

    fun getJukebox(): Jukebox? = jukebox

    fun getActivity(): FragmentActivity? = fragmentActivity

    val currentActivity: FragmentActivity? get() = fragmentActivity

    fun isSinging(): Boolean = songIsMine()

    fun hasLyrics(): Boolean = songHaveLyrics()

    fun isSongSinging(singSong: SingSong?): Boolean = meHaveSingInList(singSong)

    fun isAdmin(): Boolean = isManager()

    /** The room view's countdown ran out: the server's state is fetched again. */
    fun onSingEnd() = fetchSingInfo()

    /**
     * A snapshot is accepted when its lastUpdateTime is not older than the current one, and a
     * missing time on either side counts as 0. Equal times pass, so the same snapshot can be
     * applied again. With isNew the whole snapshot is replaced; otherwise only the track, room id
     * and time are copied into the existing one, which does nothing while there is none.
     */
    fun setJukeBox(jukebox: Jukebox?, isNew: Boolean) {
        val lastUpdateTime = jukebox?.lastUpdateTime ?: 0L
        val oldTime = this.jukebox?.lastUpdateTime ?: 0L
        if (lastUpdateTime >= oldTime) {
            if (isNew) {
                this.jukebox = jukebox
            } else {
                this.jukebox?.singerTrack = jukebox?.singerTrack
                this.jukebox?.roomId = jukebox?.roomId ?: 0L
                this.jukebox?.lastUpdateTime = jukebox?.lastUpdateTime ?: 0L
            }
            Logger.tag(TAG).info("JukeBox: " + this.jukebox?.toString())
            listenerHandler.sendEmptyMessage(WHAT_UPDATE)
            val track = this.jukebox?.singerTrack

            // In every other case the player is stopped and in-ear monitoring is switched off.
            if (track != null && songIsMine() && isInMic()) {//在麦上，并且歌属于自己，唱歌状态
                when (track.state) {
                    1 -> SingPlayer.instance.stop()
                    // State 2 acts only when nothing is playing, so repeated snapshots with the
                    // same state do not restart the song.
                    2 -> if (!SingPlayer.instance.isPlaying) {
                        val hasPermission = SingPermissionChecker.instance.canPlay(track.song)
                        if (hasPermission) {
                            // Starts fresh unless the previous state was 3 and the mix player
                            // still exists; if the player is gone after a pause, the song starts
                            // over and is seeked to the right point.
                            if (lastSingerTrackState != 3 || SingPlayer.instance.mixPlayer == null) {
                                SingPlayer.instance.start(track.song)
                                //设置中途开始必选
                                if (track.remaining < (track.song?.songDuration ?: 0)) {
                                    // Elapsed part of the song: with songDuration 240 and
                                    // remaining 180 this is 60, and seekTo receives 60000.
                                    val seekTime = (track.song?.songDuration ?: 0) - track.remaining
                                    SingPlayer.instance.seekTo((seekTime * 1000).toLong())
                                }
                            } else { //通知用户暂停后，又重新开始的情况下必选resume
                                SingPlayer.instance.resume()
                            }
                        } else {
                            ToastUtils.show(R.string.song_play_error)
                        }
                    }
                    3 -> SingPlayer.instance.pause()
                }

                // Stored only in this branch, so it holds the last state seen while the user was
                // singing.
                lastSingerTrackState = track.state
            } else {    //非主持人，未在麦上，始终stop
                SingPlayer.instance.stop()
                //本地关闭『耳返』
                OpenCallManager.getInstance().enableInEar(false)
            }
        } else {
            Logger.tag(TAG).info("JukeBox: not new")
        }
    }

    /**
     * 完成布局的add和onCreate方法内初始化
     */
    fun init(activity: FragmentActivity?, frameLayout: FrameLayout?) {
        //进入Sing房间，注册消息
        if (RoomManager.getRoomInfo().eType == 20) {
            //状态记录
            fragmentActivity = activity
            //初始化ui
            if (singRoomView == null && activity != null) {
                // Created once and kept across init calls until clearView drops it.
                singRoomView = SingRoomView(activity)
            }
            //添加布局
            if (frameLayout?.indexOfChild(singRoomView) == -1 && frameLayout != null) {
                // indexOfChild returns -1 only when the view is not yet a child, so repeated init
                // calls add it once.
                frameLayout.addView(singRoomView)
            }
            roomView = frameLayout
            registerNotify()

            if (pollingTask == null) {
                pollingTask = SingPollingTask()
            }
            // Polling results are wrapped as SingNotify so they take the same path as pushed
            // notifications and are always applied as full snapshots.
            pollingTask?.pollingListener = (object: SingPollingTask.PollingListener {
                override fun onPolling(jukeBoxBean: Jukebox?) {
                    //转为消息
                    val singNotify = SingNotify()
                    singNotify.jukebox = jukeBoxBean
                    onSingNotify(singNotify)

                }

                override fun onTimeout() {
                    listenerHandler.sendEmptyMessage(WHAT_TIMEOUT)
                }

            })
            // Polling starts when the first fetch's listener reaches onFinish, so the interval can
            // come from intervalSeconds; a missing or non-positive value keeps the current
            // POLLING_LOOP_TIME.
            fetchSingInfo(object : SingNetListener() {
                override fun onFinish() {
                    super.onFinish()
                    //设置轮询时间
                    val timeout = jukebox?.intervalSeconds ?: 0
                    if (timeout > 0) {
                        SingPollingTask.POLLING_LOOP_TIME = timeout
                    }
                    startPolling()
                }
            })
            //监听耳机插拔
            registerHeadsetPlugReceiver()
        } else {
            // Any other room type removes the view and undoes every registration.
            clearView()
            destroy()
        }
    }

    fun fetchSingInfo() {
        fetchSingInfo(SingNetListener())
    }

    fun fetchSingInfo(singNetListener: SingNetListener) {
        // Adds the subscription to compositeDisposable, so clearView or destroy can cancel it.
        addObserver(SingNetAgent.getSingInfo().subscribeWith(singNetListener))
    }

    //region sing Notify
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSingNotify(singNotify : SingNotify) {
        Logger.tag(TAG).info("JukeBox: from SingNotify")
        setJukeBox(singNotify.jukebox, true)
    }
    /**
     * 点歌状态notify
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSingStateNotify(singStateNotify: SingStateNotify)  {
        // State notifications carry only the track, time and room id, so they are merged into the
        // existing snapshot instead of replacing it.
        val jukeBox = Jukebox()
        jukeBox.singerTrack = singStateNotify.track
        jukeBox.lastUpdateTime = singStateNotify.lastUpdateTime
        jukeBox.roomId = singStateNotify.roomId
        Logger.tag(TAG).info("JukeBox: from SingStateNotify")
        setJukeBox(jukeBox, false)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeRoomTypeNotify (changeRoomTypeNotify: ChangeRoomTypeNotify) {
        // Any room type other than the one init checks for ends the singing room.
        if (changeRoomTypeNotify.eType != 20) {
            clearView()
            destroy()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomSeatUserNotify(roomSeatUserNotify: RoomSeatUserNotify) {
        val info = roomSeatUserNotify.tInfo ?: return
        if (info.lUid == UserSessionHelper.getUid()) {
            // When the user's own seat changes, the current snapshot is applied again so the seat
            // check in setJukeBox runs again; its equal time passes the age check.
            setJukeBox(jukebox, true)
        }
    }

    private fun startPolling() {
        pollingTask?.startPolling()
    }

    private fun stopPolling() {
        pollingTask?.stopPolling()
    }

    private fun registerNotify() {
        // Maps both notify ids to their classes, then subscribes this object to the event bus so
        // the @Subscribe methods receive them.
        NotifyRegistry.register(NOTIFY_Sing, SingNotify::class.java)
        NotifyRegistry.register(NOTIFY_Sing_State, SingStateNotify::class.java)
        EventBusHelper.register(this)
    }
    //endregion sing Notify

    fun clearView() {
        // Cancels pending network subscriptions before the view and activity references are
        // dropped.
        disposeComposite()

        roomView?.removeView(singRoomView)
        roomView = null

        singRoomView = null

        fragmentActivity = null
    }

    fun destroy() {
        // Unregisters first so no further notifications reach setJukeBox during teardown.
        EventBusHelper.unregister(this)

        stopPolling()

        clearView()

        singListeners.clear()
        // Drops queued add, remove, update and timeout messages so none of them run against the
        // cleared list.
        listenerHandler.removeCallbacksAndMessages(null)

        SingPlayer.instance.destroy()

        unRegisterHeadsetPlugReceiver()

        // The next snapshot then compares against a time of 0.
        jukebox = null
    }

    /**
     * Posted instead of added directly, so changes to the list happen on the handler's thread in
     * message order.
     */
    fun addListener(singListener: SingListener) {
        val message = Message.obtain()
        message.obj = singListener
        message.what = WHAT_ADD
        listenerHandler.sendMessage(message)
    }

    fun removeListener(singListener: SingListener) {
        val message = Message.obtain()
        message.obj = singListener
        message.what = WHAT_REMOVE
        listenerHandler.sendMessage(message)
    }


    fun songIsMine(): Boolean {
        // False when there is no track or no user; otherwise compares the singer's uid with the
        // logged-in uid.
        return jukebox?.singerTrack?.user != null && jukebox?.singerTrack?.user?.uid == UserSessionHelper.getUid()
    }

    fun songHaveLyrics(): Boolean {
        return jukebox?.singerTrack?.song?.hasLyric?: false
    }

    fun meHaveSingInList(singSong: SingSong?): Boolean {
        // True when the song is the one the user is singing now, or when a queued track has the
        // same song id and the user's uid. Two null song ids compare as equal here.
        if (jukebox?.singerTrack?.song?.songId == singSong?.songId && jukebox?.singerTrack?.user != null && jukebox?.singerTrack?.user?.uid == UserSessionHelper.getUid()) {
            return true
        }
        for (songTrack in jukebox?.tracks?: listOf()) {
            if (songTrack.song?.songId == singSong?.songId && songTrack.user?.uid == UserSessionHelper.getUid()) {
                return true
            }
        }
        return false
    }

    private fun addObserver(observer: Disposable) {
        // An RxJava CompositeDisposable that is already disposed disposes anything added to it, so
        // a new one is made after clearView.
        if (compositeDisposable == null || compositeDisposable!!.isDisposed) {
            compositeDisposable = CompositeDisposable()//初始化
        }
        compositeDisposable!!.add(observer)
    }

    private fun disposeComposite() {
        if (compositeDisposable != null) {
            compositeDisposable!!.dispose()
        }
    }


    private inner class HeadsetPlugReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED -> {//蓝牙耳机插拔
                    val mBTAdapter = BluetoothAdapter.getDefaultAdapter()
                    // 获取blue ToothProfile状态
                    val bluetoothProfileConnectionState = mBTAdapter
                            .getProfileConnectionState(BluetoothProfile.HEADSET)
                    // 判断bluetooth headset是否断开连接
                    if (bluetoothProfileConnectionState == BluetoothProfile.STATE_DISCONNECTED) {
                        //本地关闭『耳返』
                        OpenCallManager.getInstance().enableInEar(false)
                    }
                    // Only the connected and disconnected states trigger an update; transitional
                    // profile states are ignored.
                    if (bluetoothProfileConnectionState == BluetoothProfile.STATE_DISCONNECTED
                            || bluetoothProfileConnectionState == BluetoothProfile.STATE_CONNECTED) {
                        listenerHandler.sendEmptyMessage(WHAT_UPDATE)
                    }
                }
                // Android's wired-headset broadcast reports state 0 on unplug; every plug event
                // sends listeners an update.
                Intent.ACTION_HEADSET_PLUG -> if (intent != null && intent.hasExtra("state")) {//判断耳机状态
                    if (intent.getIntExtra("state", 0) == 0) {
                        //本地关闭『耳返』
                        OpenCallManager.getInstance().enableInEar(false)
                    }
                    listenerHandler.sendEmptyMessage(WHAT_UPDATE)
                }
            }
        }
    }

    private fun registerHeadsetPlugReceiver() {
        if (headsetPlugReceiver != null) return

        headsetPlugReceiver = HeadsetPlugReceiver()
        val receiverFilter = IntentFilter()
        receiverFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
        receiverFilter.addAction(Intent.ACTION_HEADSET_PLUG)
        // Registered on the application context, which unRegisterHeadsetPlugReceiver also uses.
        AppContext.getContext().registerReceiver(headsetPlugReceiver, receiverFilter)
    }

    private fun unRegisterHeadsetPlugReceiver() {
        if (headsetPlugReceiver != null) {
            AppContext.getContext().unregisterReceiver(headsetPlugReceiver)
        }
        headsetPlugReceiver = null
    }

    companion object {
        const val TAG = "SingManager"

        private const val NOTIFY_Sing: Long = 120026
        private const val NOTIFY_Sing_State: Long = 120028

        private const val WHAT_ADD = 1
        private const val WHAT_REMOVE = 2
        private const val WHAT_UPDATE = 3
        private const val WHAT_TIMEOUT = 4

        /**
         * Single shared instance, created on first access under a lock.
         */
        val instance: SingManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SingManager() }

        fun get(): SingManager = instance

        @JvmName("instanceOf")
        fun getInstance(): SingManager = instance

        fun hasMic(): Boolean = isInMic()

        fun isMicOn(): Boolean = isInMic()

        fun isHost(): Boolean = isManager()

        fun isInMic(): Boolean {
            // A user counts as on a mic when seat info exists for their uid.
            return RoomManager.getSeatInfo(UserSessionHelper.getUid()) != null
        }

        fun isManager(): Boolean {
            // Room managers always get true. Otherwise the owner result stands only while nobody
            // is singing or the singer is neither a manager nor an owner, so an owner is not
            // treated as admin while a manager sings.
            if(RoomManager.isManager()) {//如果自己是房管，立即返回true
                return true
            }
            val ownerUser = instance.jukebox?.singerTrack?.user
            // 本人是房主或创建者时为true，但当前演唱者是房管、房主或创建者时为false
            var result = RoomManager.isRoomOwner() || RoomManager.isRoomOwner()
            // 如果点歌台上没有人演唱，则直接返回结果
            if(ownerUser == null) {
                return result
            }
            // 判断当前麦上的人是不是房管、房主、创建者
            val room = RoomManager.getRoomInfo()
            if (RoomManager.isManager(ownerUser.uid)
                    || RoomManagerHelper.isRoomOwner(room, ownerUser.uid)
                    || RoomManagerHelper.isRoomOwner(room, ownerUser.uid)) {
                result = false
            }
            return result
        }
    }
}
