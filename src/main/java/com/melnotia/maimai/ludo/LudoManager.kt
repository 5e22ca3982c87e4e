package com.melnotia.maimai.ludo

import androidx.fragment.app.FragmentActivity
import com.melnotia.log.Logger
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.floatingview.FloatingMagnetView
import com.melnotia.maimai.floatingview.MagnetViewListener
import com.melnotia.maimai.ludo.api.LudoApi
import com.melnotia.maimai.ludo.bean.LudoInfo
import com.melnotia.maimai.ludo.bean.LudoState
import com.melnotia.maimai.ludo.floatview.LudoFloatView
import com.melnotia.maimai.ludo.notify.LudoAutoNotify
import com.melnotia.maimai.ludo.notify.LudoBeginNotify
import com.melnotia.maimai.ludo.notify.LudoEndNotify
import com.melnotia.maimai.ludo.notify.LudoMoveNotify
import com.melnotia.maimai.ludo.notify.LudoPlayerNotify
import com.melnotia.maimai.ludo.notify.LudoResultNotify
import com.melnotia.maimai.ludo.notify.LudoShakeNotify
import com.melnotia.maimai.ludo.utils.LudoEvent
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.notify.NotifyIds
import com.melnotia.maimai.notify.NotifyRegistry
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference

/**
 * The room's Ludo game on this client: the game's info from the server, kept up to date by the
 * game's pushes, the board on the room's top layer, and the float the board is minimised to.
 * Opening it in a room without a game opens one at the first entry of gold.
 */
class LudoManager private constructor() {
    private var activity: WeakReference<FragmentActivity>? = null
    private var board: LudoFragment? = null
    private var current: LudoInfo? = null
    private var noRemind = false

    val info: LudoInfo? get() = current

    /** The reminder before paying to join is switched off. */
    val isGoldEnough: Boolean get() = noRemind

    fun markNoRemind() {
        noRemind = true
    }

    /** The info changed: the board shows it again, and a float stays only for a game this user still plays in. */
    fun setInfo(info: LudoInfo?) {
        current = info
        // an exit's answer can come before the push that the user has left: the float it left is taken off here
        if (info?.isInGameWithMe() != true) LudoFloatView.instance.remove()
        EventBus.getDefault().post(LudoEvent.UpdateMainEvent())
    }

    fun log(message: String) {
        Logger.tag(TAG).log(message)
    }

    fun initialize(activity: FragmentActivity) {
        this.activity = WeakReference(activity)
        EventBusHelper.register(this)
        LudoFloatView.instance.listener(object : MagnetViewListener {
            override fun onRemove(magnetView: FloatingMagnetView?) {
            }

            override fun onClick(magnetView: FloatingMagnetView?) {
                open()
            }
        })
    }

    /** Loads the room's game and shows the board. */
    fun open() {
        activity?.get() ?: return
        LudoApi.getInfo(0).subscribe(object : ResponseCallback<HttpResponse<LudoInfo>>() {
            override fun onSuccess(data: HttpResponse<LudoInfo>?) {
                setInfo(data?.data)
                show()
                if (data?.data?.state == LudoState.STATE_CREATE) {
                    data?.data?.config?.goldList?.firstOrNull()?.let { create(it) }
                }
            }

            override fun onFailure(e: BaseException?) {
                e?.showServerMsg()
            }
        })
    }

    private fun create(amount: Int) {
        LudoApi.createLudo(amount).subscribe(object : ResponseCallback<HttpResponse<LudoInfo>>() {
            override fun onSuccess(data: HttpResponse<LudoInfo>?) {
                setInfo(data?.data)
            }

            override fun onFailure(e: BaseException?) {
                e?.showServerMsg()
            }
        })
    }

    private fun show() {
        val activity = activity?.get() ?: return
        LudoFloatView.instance.remove()
        if (board != null) return
        val page = LudoFragment()
        board = page
        activity.supportFragmentManager.beginTransaction().add(R.id.fl_room_toplayout, page).commitAllowingStateLoss()
    }

    private fun removeBoard() {
        val page = board ?: return
        board = null
        activity?.get()?.supportFragmentManager?.beginTransaction()?.remove(page)?.commitAllowingStateLoss()
    }

    /** Minimises the board: a game this user plays in stays as a float on the room. */
    fun hide() {
        removeBoard()
        val info = current
        val activity = activity?.get() ?: return
        if (info != null && info.gameId > 0 && info.state != LudoState.STATE_END && info.isInGameWithMe()) {
            LudoFloatView.instance.attach(activity).add()
        }
    }

    /** Takes the board and the float off the room. */
    fun close() {
        removeBoard()
        LudoFloatView.instance.remove()
    }

    /** Leaving the room: the game is forgotten. */
    fun clear() {
        close()
        activity?.get()?.let { LudoFloatView.instance.detach(it) }
        EventBusHelper.unregister(this)
        current = null
        activity = null
    }

    private fun update(gameId: Long, change: (LudoInfo) -> Unit) {
        val info = current ?: return
        if (info.gameId != gameId) return
        change(info)
        setInfo(info)
    }

    /** A pushed game keeps this user's balance, which the room's pushes leave out. */
    private fun replace(game: LudoInfo?) {
        if (game == null) return
        game.balance = current?.balance ?: 0
        game.ticketBalance = current?.ticketBalance ?: 0
        setInfo(game)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlayer(notify: LudoPlayerNotify) = replace(notify.ludoGame)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBegin(notify: LudoBeginNotify) = update(notify.gameId) { it.state = LudoState.STATE_SHAKE }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAuto(notify: LudoAutoNotify) = update(notify.gameId) { it.getUserFromUid(notify.uid)?.hosting = notify.hosting }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShake(notify: LudoShakeNotify) = update(notify.gameId) {
        it.state = LudoState.STATE_SHAKE
        it.roundUid = notify.uid
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResult(notify: LudoResultNotify) = update(notify.gameId) {
        it.state = LudoState.STATE_SELECT_MOVE
        it.dice = notify.dice
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMove(notify: LudoMoveNotify) = update(notify.gameId) { info ->
        for (piece in notify.chessList.orEmpty()) {
            info.userList()?.forEach { user ->
                val index = user.chessList?.indexOf(piece) ?: -1
                if (index >= 0) user.chessList[index] = piece
            }
        }
        notify.winPlayer?.let { info.getUserFromUid(it.uid)?.rank = it.rank }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEnd(notify: LudoEndNotify) = replace(notify.ludoGame)

    companion object {
        private const val TAG = "Ludo"

        @get:JvmName("instance")
        val instance = LudoManager()

        fun getInstance(): LudoManager = instance

        init {
            NotifyRegistry.register(NotifyIds.LUDO_BEGIN, LudoBeginNotify::class.java)
            NotifyRegistry.register(NotifyIds.LUDO_PLAYER, LudoPlayerNotify::class.java)
            NotifyRegistry.register(NotifyIds.LUDO_AUTO, LudoAutoNotify::class.java)
            NotifyRegistry.register(NotifyIds.LUDO_SHAKE, LudoShakeNotify::class.java)
            NotifyRegistry.register(NotifyIds.LUDO_MOVE, LudoMoveNotify::class.java)
            NotifyRegistry.register(NotifyIds.LUDO_END, LudoEndNotify::class.java)
            NotifyRegistry.register(NotifyIds.LUDO_RESULT, LudoResultNotify::class.java)
        }
    }
}
