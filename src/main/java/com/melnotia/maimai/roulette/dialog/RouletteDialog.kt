/*
 * Draws the room's lucky wheel from RouletteMaster's shared state: the entry amount, the player
 * count, the nicknames, and the winner once the wheel is finished. Each button sends one request
 * through send, which redraws on success, and wheel pushes also redraw. Which buttons show is
 * worked out in render from three things: whether a wheel is waiting, whether the user is among
 * its players, and whether the user owns the room.
 */
package com.melnotia.maimai.roulette.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.melnotia.maimai.UserSessionHelper
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.roulette.R
import com.melnotia.maimai.roulette.api.RouletteRepository
import com.melnotia.maimai.roulette.bean.RouletteInfo
import com.melnotia.maimai.roulette.master.RouletteMaster
import com.melnotia.maimai.utils.ToastUtils2
import com.melnotia.maimai.utils.roomManager.RoomManager
import io.reactivex.Observable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The lucky wheel: its entry and players, and where the wheel stopped. The room's owner creates
 * it (at the first entry amount, taking part), starts and cancels it; users join and leave.
 */
class RouletteDialog : BaseDialog() {
    override fun getLayoutId(): Int = R.layout.roulette_dialog

    override fun bindMessages(): Boolean = true

    override fun getWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    override fun setupLayoutParams(lp: WindowManager.LayoutParams?) {
        super.setupLayoutParams(lp)
        lp?.gravity = Gravity.BOTTOM
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val master = RouletteMaster.getInstance()
        view?.findViewById<View>(R.id.btn_roulette_create)?.setOnClickListener {
            // The wheel is created at the first amount the master holds, with gold as the entry
            // type and the owner taking part. Without amounts the click does nothing. The answer
            // replaces the master's wheel before render runs.
            val amount = master.amounts?.firstOrNull() ?: return@setOnClickListener
            send(RouletteRepository.createRoulette(CONSUME_GOLD, amount, true)) { master.setGame(it as RouletteInfo?) }
        }
        view?.findViewById<View>(R.id.btn_roulette_join)?.setOnClickListener { send(RouletteRepository.applyRoulette(gameId())) }
        view?.findViewById<View>(R.id.btn_roulette_leave)?.setOnClickListener { send(RouletteRepository.leaveRoulette(gameId())) }
        view?.findViewById<View>(R.id.btn_roulette_start)?.setOnClickListener { send(RouletteRepository.startRoulette(gameId())) }
        view?.findViewById<View>(R.id.btn_roulette_cancel)?.setOnClickListener { send(RouletteRepository.cancelRoulette(gameId())) }
        render()
    }

    /**
     * With no wheel loaded, the requests below are sent with game id 0.
     */
    private fun gameId(): Long = RouletteMaster.getInstance().game?.gameId ?: 0

    /**
     * On success, the answer's data is passed to done before redrawing, so render sees done's
     * change; done does nothing by default. Error code 11000 gets the not-enough-pay toast, and
     * any other failure gets the server's message.
     */
    private fun <T> send(call: Observable<HttpResponse<T>>, done: (Any?) -> Unit = {}) {
        addObserver(call.subscribeWith(object : ResponseCallback<HttpResponse<T>>() {
            override fun onSuccess(data: HttpResponse<T>?) {
                done(data?.data)
                render()
            }

            override fun onFailure(e: BaseException?) {
                if (e?.getmErrCode() == 11000) ToastUtils2.show(R.string.not_enough_pay) else e?.showServerMsg()
            }
        }))
    }

    /**
     * RouletteMaster's handler for the same event has priority 1, so EventBus runs it first and
     * the master's wheel is already updated when this one renders. The info argument is not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRouletteState(info: RouletteInfo) {
        render()
    }

    /**
     * Does nothing once the view is gone. With a waiting wheel, an owner who has not joined sees
     * join, start and cancel, while a user who has joined sees leave. With no wheel or a finished
     * one, only the owner sees a button, create.
     */
    private fun render() {
        val root = view ?: return
        val game = RouletteMaster.getInstance().game
        val players = game?.players.orEmpty()
        val joined = players.any { it.uid == UserSessionHelper.getUid() }
        val waiting = game?.status == RouletteInfo.WAITING
        val owner = RoomManager.isRoomOwner()
        root.findViewById<TextView>(R.id.tv_roulette_state).text = if (game == null) ResourceUtils.getString(R.string.roulette_none)
            else ResourceUtils.getString(R.string.roulette_entry, game.consumeAmount.toString(), players.size.toString())
        root.findViewById<TextView>(R.id.tv_roulette_players).text = players.joinToString(", ") { it.nickname.orEmpty() }
        // The winner's nickname is found among the players by uid, and is empty when no player
        // matches.
        root.findViewById<TextView>(R.id.tv_roulette_result).text = if (game?.status != RouletteInfo.FINISHED) ""
            else ResourceUtils.getString(R.string.roulette_result, players.firstOrNull { it.uid == game.winner }?.nickname.orEmpty(), game.amount.toString())
        root.findViewById<View>(R.id.btn_roulette_create).visibility = if (owner && !waiting) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.btn_roulette_join).visibility = if (waiting && !joined) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.btn_roulette_leave).visibility = if (waiting && joined) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.btn_roulette_start).visibility = if (owner && waiting) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.btn_roulette_cancel).visibility = if (owner && waiting) View.VISIBLE else View.GONE
    }

    companion object {
        private const val TAG = "RouletteDialog"
        private const val CONSUME_GOLD = 1

        /**
         * A new dialog is shown unless one with this tag is found and visible. Allowing state loss
         * lets it be shown after the activity's state is saved.
         */
        @JvmStatic
        fun show(manager: FragmentManager?) {
            val dialog = manager?.findFragmentByTag(TAG) as? RouletteDialog
            if (dialog == null || !dialog.isVisible) RouletteDialog().showAllowingStateLoss(manager, TAG)
        }

        @JvmStatic
        fun dismiss(manager: FragmentManager?) {
            (manager?.findFragmentByTag(TAG) as? RouletteDialog)?.dismissAllowingStateLoss()
        }
    }
}
