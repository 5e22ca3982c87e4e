/*
 * Draws the tarot panel from TarotManager.info and keeps it in step with pushes. Views are bound
 * in onActivityCreated, and the first render is posted to the board. Taps and the start button
 * send requests whose successful replies are ignored here, so the board changes only when a
 * TarotNotify arrives. A push with a revealed player plays that round's reveal and updates only
 * the text; any other push redraws every seat.
 */
package com.melnotia.maimai.tarot.dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.tarot.R
import com.melnotia.maimai.tarot.TarotManager
import com.melnotia.maimai.tarot.api.TarotApi
import com.melnotia.maimai.tarot.bean.TarotInfo
import com.melnotia.maimai.tarot.notify.TarotNotify
import com.melnotia.maimai.tarot.widget.TarotLayoutView
import com.melnotia.maimai.utils.ToastUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The tarot panel: the nine seats (a free card is taken by a tap), the start, each round's reveal and the winner. */
class TarotDialog : BaseDialog() {
    private var board: TarotLayoutView? = null
    private var stateText: TextView? = null

    override fun getLayoutId() = R.layout.dialog_tarot

    override fun getWidth() = ViewGroup.LayoutParams.MATCH_PARENT

    override fun bindMessages() = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        board = findViewById(R.id.tarot_layout)
        stateText = findViewById(R.id.tv_tarot_state)
        board?.setOnItemClickListener { view, position ->
            val info = TarotManager.instance.info
            // Joins only on an empty seat and only while no game is playing. If no game has been
            // fetched yet, the join is still tried.
            if (view.userInfo == null && (info == null || info.state != TarotInfo.STATE_PLAYING)) {
                // Positions are 0-based and seats are sent 1-based, so tapping the first card asks
                // for seat 1.
                TarotApi.join(position + 1).subscribe(answer())
            }
        }
        findViewById<View>(R.id.btn_tarot_start)?.setOnClickListener { TarotApi.start().subscribe(answer()) }
        // Posted to the board's queue, so the first render runs once the board is attached rather
        // than inside onActivityCreated.
        board?.post { render(TarotManager.instance.info) }
    }

    /**
     * A new callback for each request. Only failures are handled; on success the seats change
     * through onTarotNotify.
     */
    private fun answer() = object : ResponseCallback<HttpResponse<TarotInfo>>() {
        override fun onFailure(e: BaseException?) {
            if (e != null && !e.showServerMsg()) ToastUtils.show(e.message)
        }
    }

    private fun render(info: TarotInfo?) {
        // With no game, the board gets an empty player list and the created state.
        board?.bindSeats(info?.players ?: emptyList(), info?.state ?: TarotInfo.STATE_CREATED)
        showState(info)
    }

    private fun showState(info: TarotInfo?) {
        stateText?.text = when {
            // && binds tighter than ||, so this reads as no game, or a state that is neither
            // playing nor ended. The waiting text then shows the player count, which is 0 with no
            // game.
            info == null || info.state != TarotInfo.STATE_PLAYING && info.state != TarotInfo.STATE_END ->
                ResourceUtils.getString(R.string.tarot_waiting, info?.players?.size ?: 0)
            info.state == TarotInfo.STATE_PLAYING -> ResourceUtils.getString(R.string.tarot_round, info.round)
            else -> ResourceUtils.getString(R.string.tarot_winner, info.winner?.nickname ?: "")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTarotNotify(notify: TarotNotify) {
        // A revealed player runs the reveal animation on the board instead of rebinding the seats,
        // so only the text is refreshed here.
        if (notify.revealed != null) {
            board?.playRevealRound(notify.revealed)
            showState(notify.info)
        } else {
            render(notify.info)
        }
    }

    companion object {
        const val TAG = "TarotDialog"

        fun show(fm: FragmentManager?) {
            TarotDialog().showAllowingStateLoss(fm, TAG)
        }
    }
}
