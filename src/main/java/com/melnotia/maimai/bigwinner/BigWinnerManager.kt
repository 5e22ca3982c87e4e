package com.melnotia.maimai.bigwinner

import androidx.fragment.app.FragmentActivity
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.bigwinner.api.BigWinnerRequests
import com.melnotia.maimai.bigwinner.bean.BigWinnerGame
import com.melnotia.maimai.bigwinner.bean.BigWinnerInfo
import com.melnotia.maimai.bigwinner.dialog.BigWinnerDialog
import com.melnotia.maimai.bigwinner.notify.RoundNotify
import com.melnotia.maimai.bigwinner.notify.StateNotify
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.notify.NotifyIds
import com.melnotia.maimai.notify.NotifyRegistry
import com.melnotia.maimai.UserSessionHelper
import com.melnotia.maimai.utils.roomManager.RoomManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference

/**
 * The room's big-winner game on this client: the game and its entry levels from the server, kept
 * up to date by the game's pushes, and the game dialog. The room's owner opening it with no game
 * creates one at the first level.
 */
class BigWinnerManager private constructor() {
    private var activity: WeakReference<FragmentActivity>? = null
    private var dialog: BaseDialog? = null
    private var reminderHidden = false
    var game: BigWinnerGame? = null
    /** The entry levels on offer. */
    var players: List<Int>? = null
    /** A round's result is playing; pushed states wait for its end. */
    var isInGame = false

    fun init(activity: FragmentActivity) {
        this.activity = WeakReference(activity)
        EventBusHelper.register(this)
    }

    /** Loads the room's game and shows it. */
    fun open() {
        BigWinnerRequests.getInfo().subscribe(object : ResponseCallback<HttpResponse<BigWinnerInfo>>() {
            override fun onSuccess(data: HttpResponse<BigWinnerInfo>?) {
                players = data?.data?.levelAmount
                if (!isInGame) game = data?.data?.game
                val level = players?.firstOrNull()
                if (game == null && RoomManager.isRoomOwner() && level != null) {
                    create(level)
                } else {
                    showDialog()
                }
            }

            override fun onFailure(e: BaseException?) {
                e?.showServerMsg()
            }
        })
    }

    private fun create(level: Int) {
        BigWinnerRequests.createGame(level).subscribe(object : ResponseCallback<HttpResponse<BigWinnerGame>>() {
            override fun onSuccess(data: HttpResponse<BigWinnerGame>?) {
                game = data?.data
                showDialog()
            }

            override fun onFailure(e: BaseException?) {
                e?.showServerMsg()
            }
        })
    }

    private fun showDialog() {
        dialog = BigWinnerDialog.show(activity?.get()?.supportFragmentManager) ?: dialog
    }

    fun getCurrentGame(): BigWinnerGame? = game

    fun isJoined(): Boolean = game?.players?.any { it.uid == UserSessionHelper.getUid() } == true

    fun isJoinReminderHidden(): Boolean = reminderHidden

    fun hideJoinReminder() {
        reminderHidden = true
    }

    /** The owner cancelled the game: it is gone and its dialog closes. */
    fun onGameClosed() {
        game = null
        close()
    }

    fun close() {
        dialog?.dismissAllowingStateLoss()
        dialog = null
    }

    /** Leaving the room: the game is forgotten. */
    fun clear() {
        close()
        game = null
        isInGame = false
    }

    /** The dialog has gone from the screen. */
    fun release() {
        dialog = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    fun onStateNotify(notify: StateNotify) {
        if (!isInGame) game = notify.game?.takeIf { !it.isClose }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    fun onRoundNotify(notify: RoundNotify) {
        isInGame = dialog != null
    }

    companion object {
        private val instance = BigWinnerManager()

        init {
            NotifyRegistry.register(NotifyIds.BIGWINNER_STATE, StateNotify::class.java)
            NotifyRegistry.register(NotifyIds.BIGWINNER_ROUND, RoundNotify::class.java)
        }

        @JvmStatic
        fun getInstance(): BigWinnerManager = instance

        @JvmStatic
        fun getManager(): BigWinnerManager = instance
    }
}
