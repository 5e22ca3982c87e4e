/*
 * Keeps one process-wide PK state and drives the box dialog from it. showPkingBox fixes which PK
 * is current. After that, update refreshes it from accept answers, gift answers and the pushes
 * that reach onPkNotify; each refresh posts EventPkStatus and restarts a one-second countdown that
 * posts EventPkLeftTime. A PkResult push stops the countdown, marks the result as in and posts the
 * final status with EventPkOverStatus. Gift events from the bus become send requests against the
 * current PK, and the box and square are held by weak references so the manager does not keep them
 * alive.
 */
package com.melnotia.maimai.pk

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.components.AppRouter
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.events.EventGiftUnlimited
import com.melnotia.maimai.events.EventPkLeftTime
import com.melnotia.maimai.events.EventPkOverStatus
import com.melnotia.maimai.events.EventPkStatus
import com.melnotia.maimai.events.EventSendGift
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.model.jce.UserInfo
import com.melnotia.maimai.net.model.pk.GameInfo
import com.melnotia.maimai.net.model.pk.PkResult
import com.melnotia.maimai.pk.net.PKRequests
import com.melnotia.maimai.utils.Callback
import com.melnotia.maimai.utils.ToastUtils
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference

/**
 * The PK shown on this device: the box over the square or the room, the seat and camp being taken,
 * the pushes of its changes and result turned into the box's events, and its clock.
 */
class PKManager private constructor() {

    /**
     * The camp and seat sent by the first acceptPk overload; the gameId overload sends 0 for both
     * instead.
     */
    var seat: Int = 0
    var campCode: Int = 0
    var giftUrl: String? = null
    /**
     * Set when a PkResult push arrives and cleared by showPkingBox; while it is set, tick posts no
     * time left.
     */
    var isCalPkResult: Boolean = false
    /** The multi-seat PK (pk2, with a chosen duration) is the version this build runs. */
    var isV2: Boolean = true
    /**
     * pkGameInfo is the PK that update and the pushes follow; newPkGameInfo, set to the same game
     * by showPkingBox, is the one acceptPk prefers when joining.
     */
    var pkGameInfo: GameInfo? = null
    var newPkGameInfo: GameInfo? = null

    /**
     * Once the dialog or activity is gone, get() returns null and the close calls below do
     * nothing.
     */
    private var box: WeakReference<PKingbox2Dialog>? = null
    private var square: WeakReference<Activity>? = null
    /**
     * Holds send's requests, and accept's when the caller passes no CompositeDisposable of its
     * own.
     */
    private val disposables = CompositeDisposable()
    /**
     * Bound to the main looper, so tick runs on the UI thread like the MAIN-mode subscribers that
     * call update.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Wall-clock time of the last update, so tick can add the seconds passed since the server's
     * playingSeconds arrived.
     */
    private var receivedAt = 0L
    private val tick = object : Runnable {
        override fun run() {
            val game = pkGameInfo ?: return
            if (!game.isPking || isCalPkResult) return
            // Example: playingSeconds 30 received 12.5 s ago gives passed = 30 + 12 = 42, since
            // integer division drops the half second; with gameTotalSeconds 300 the event carries
            // 258, and it stays at 0 once time is up.
            val passed = game.playingSeconds + ((System.currentTimeMillis() - receivedAt) / 1000).toInt()
            EventBusHelper.post(EventPkLeftTime(Math.max(game.gameTotalSeconds - passed, 0)))
            // Reschedules itself each second until the PK is no longer being fought, a result is
            // in, or update or onPkNotify removes it.
            handler.postDelayed(this, 1000)
        }
    }

    init {
        // Registers once, when the singleton is first built, so the subscriber methods below
        // receive gift events and PK pushes.
        EventBusHelper.register(this)
    }

    /**
     * A null user maps to uid 0, which the overload below treats as not the owner.
     */
    fun isAdmin(user: UserInfo?): Boolean = isAdmin(user?.lUid ?: 0L)

    /** The owner of the room the user is in. */
    fun isAdmin(uid: Long): Boolean = uid != 0L && uid == AppState.roomOwnerId

    fun onSquareOpened(activity: Activity) {
        square = WeakReference(activity)
    }

    fun closePKSquareActivity() {
        // Finishes the square recorded by onSquareOpened if it is still alive, then drops the
        // reference.
        square?.get()?.finish()
        square = null
    }

    /** Shows the box of this PK over the screen, the one PK that the pushes then update. */
    fun showPkingBox(activity: FragmentActivity?, game: GameInfo) {
        activity ?: return
        // Dismisses any box already up, so only one PK's box is shown at a time.
        closePkingBox()
        // The flag is cleared and the game made current before update, because update ignores a
        // game whose id differs from a non-null pkGameInfo.
        isCalPkResult = false
        pkGameInfo = game
        newPkGameInfo = game
        // Posts the status and starts the countdown for the new game.
        update(game)
        val dialog = PKingbox2Dialog.newInstance(game)
        dialog.show(activity.supportFragmentManager, "PKingbox2Dialog")
        box = WeakReference(dialog)
    }

    fun closePkingBox() {
        // dismissAllowingStateLoss lets the box close even after the activity has saved its state.
        box?.get()?.dismissAllowingStateLoss()
        box = null
    }

    /** Takes the chosen seat of the chosen camp in the PK being joined; the callback hears 200 or the error's code. */
    fun acceptPk(activity: BaseActivity?, disposable: CompositeDisposable?, callback: Callback<Int, String>?) {
        // Falls back to pkGameInfo when newPkGameInfo is null; with neither set, no request is
        // sent and the callback is never called.
        val game = newPkGameInfo ?: pkGameInfo ?: return
        accept(game.gameId, campCode, seat, disposable, callback)
    }

    /** The chat row's accept: no camp or seat, so the server picks them; any refusal is shown. */
    fun acceptPk(gameId: Long, disposable: CompositeDisposable?) = accept(gameId, 0, 0, disposable, null)

    private fun accept(gameId: Long, camp: Int, seat: Int, disposable: CompositeDisposable?, callback: Callback<Int, String>?) {
        (disposable ?: disposables).add(PKRequests.accept(gameId, camp, seat)
                .subscribeWith(object : ResponseCallback<HttpResponse<GameInfo>>() {
                    override fun onSuccess(data: HttpResponse<GameInfo>?) {
                        super.onSuccess(data)
                        // An answer for a PK other than the current one is dropped inside update.
                        data?.data?.let { update(it) }
                        callback?.onCallback(200, data?.message)
                    }

                    override fun onFailure(e: BaseException?) {
                        super.onFailure(e)
                        // A toast appears only when the exception is non-null, its server message
                        // was not shown, and no callback will handle the error.
                        if (e?.showServerMsg() == false && callback == null) ToastUtils.showText(e.message)
                        // A null exception reports code -1.
                        callback?.onCallback(e?.getmErrCode() ?: -1, e?.message)
                    }
                }))
    }

    private fun update(game: GameInfo) {
        // While a PK is current, a game with another id is ignored; with no current PK, any game
        // is taken.
        if (pkGameInfo != null && pkGameInfo?.gameId != game.gameId) return
        pkGameInfo = game
        receivedAt = System.currentTimeMillis()
        EventBusHelper.post(EventPkStatus(game))
        // Removing the pending tick before running a new one keeps two chains from posting twice a
        // second.
        handler.removeCallbacks(tick)
        tick.run()
    }

    private fun send(uid: Long, giftId: Long) {
        // With no current PK the gift is dropped and no request is made.
        val game = pkGameInfo ?: return
        disposables.add(PKRequests.sendGift(game.gameId, uid, giftId)
                .subscribeWith(object : ResponseCallback<HttpResponse<GameInfo>>() {
                    override fun onSuccess(data: HttpResponse<GameInfo>?) {
                        super.onSuccess(data)
                        data?.data?.let { update(it) }
                    }

                    override fun onFailure(e: BaseException?) {
                        super.onFailure(e)
                        // Error code 11000 opens a recharge prompt over the box's activity; any
                        // other error shows the server's message.
                        if (e?.getmErrCode() == 11000) {
                            val activity = box?.get()?.activity
                            PTPowerDialog.get(activity).setContent(R.string.insufficient_golds_recharge_now)
                                .setCancelText(R.string.cancel).setSureButton(R.string.recharge) { AppRouter.goRecharge(activity) }.showDialog()
                        } else {
                            e?.showServerMsg()
                        }
                    }
                }))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendGift(event: EventSendGift) = send(event.player.uid, event.giftId)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGiftUnlimited(event: EventGiftUnlimited) = send(event.uid, 0L)

    /** The pushes of the PK shown: its changes, and its end with the final scores. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPkNotify(game: GameInfo) {
        // Pushes for another PK, or any push while no PK is current, are ignored.
        if (pkGameInfo?.gameId != game.gameId) return
        // A result bypasses update: the countdown stops for good, and the flag stays set until the
        // next showPkingBox.
        if (game is PkResult) {
            isCalPkResult = true
            handler.removeCallbacks(tick)
            pkGameInfo = game
            EventBusHelper.post(EventPkStatus(game))
            EventBusHelper.post(EventPkOverStatus(game))
        } else {
            update(game)
        }
    }

    companion object {
        /**
         * Lazy in its default synchronized mode, so the first getInstance from any thread creates
         * the single instance.
         */
        private val INSTANCE by lazy { PKManager() }

        @JvmStatic
        fun getInstance(): PKManager = INSTANCE
    }
}
