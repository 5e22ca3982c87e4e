/*
 * Drives the waiting-stage screen of a game round. The buttons shown depend on whether the user
 * owns the room and whether they have joined, and each button sends a join, leave, cancel or start
 * request for the current game. onActivityCreated sets the button states and wires the click
 * listeners once. Afterwards, each StateNotify event re-runs updateView, so the buttons follow the
 * state read from BigWinnerManager and RoomManager. Every request is passed to addObserver. A
 * failure shows the server message, except a join that fails with code 11000, which offers a
 * recharge dialog instead.
 */
package com.melnotia.maimai.bigwinner.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.bigwinner.R
import com.melnotia.maimai.bigwinner.api.BigWinnerRequests
import com.melnotia.maimai.bigwinner.BigWinnerManager
import com.melnotia.maimai.bigwinner.notify.StateNotify
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.components.AppRouter as ProfileNavigator
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.ToastUtils2
import com.melnotia.maimai.utils.roomManager.RoomManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

// 大玩家模式 用户处于等待模式，还在参与游戏
class GameNormalFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.bigwin_fragment_normal
    }

    /**
     * updateView and initListener look buttons up through the fragment's view, so they run here,
     * once that view exists; initData currently does nothing.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        updateView()

        initListener()

        initData()
    }

    /**
     * Runs at creation and again on every StateNotify, so it must set visibility each time rather
     * than assume earlier state.
     */
    private fun updateView() {

        // 拥有者状态
        if (RoomManager.isRoomOwner()) {
            // The owner branch only ever makes the close and start buttons visible; nothing in
            // this method hides them again.
            view?.findViewById<ImageView>(R.id.btn_off)?.visibility = VISIBLE
            view?.findViewById<PowerTextView>(R.id.btn_start)?.visibility = VISIBLE
            val game = BigWinnerManager.getInstance().getCurrentGame()
            // A missing game counts as 0 players. For example, 1 player gives the start_no
            // background and 2 give start_yes; only the image changes, not the click listener.
            val playerSize = game?.players?.size ?: 0
            if (playerSize >= 2) {
                view?.findViewById<PowerTextView>(R.id.btn_start)?.setBackgroundResource(R.mipmap.bigwin_btn_start_yes)
            } else {
                view?.findViewById<PowerTextView>(R.id.btn_start)?.setBackgroundResource(R.mipmap.bigwin_btn_start_no)
            }
        }

        // 普通玩家状态
        if (BigWinnerManager.getInstance().isJoined()) {
            // Join and exit are kept mutually exclusive: exactly one of them is visible after
            // either branch.
            view?.findViewById<PowerTextView>(R.id.btn_exit)?.visibility = VISIBLE
            view?.findViewById<PowerTextView>(R.id.btn_join)?.visibility = GONE
        } else {
            view?.findViewById<PowerTextView>(R.id.btn_join)?.visibility = VISIBLE
            view?.findViewById<PowerTextView>(R.id.btn_exit)?.visibility = GONE
        }
    }

    private fun initListener() {
        // Each listener passes this fragment and the clicked view into the handler.
        view?.findViewById<PowerTextView>(R.id.btn_join)?.setOnClickListener { onJoinClicked(this, it) }
        view?.findViewById<PowerTextView>(R.id.btn_exit)?.setOnClickListener { onExitClicked(this, it) }
        view?.findViewById<ImageView>(R.id.btn_off)?.setOnClickListener { onCloseClicked(this, it) }
        view?.findViewById<PowerTextView>(R.id.btn_start)?.setOnClickListener { onStartClicked(this, it) }
    }

    // 参与游戏
    private fun onJoinClicked(fragment: GameNormalFragment, view: View) {
        // Once the reminder has been hidden, joining skips the confirmation dialog entirely.
        if (BigWinnerManager.getInstance().isJoinReminderHidden()) {
            fragment.join()
        } else {
            // The dialog text is filled with the current game's consumeAmount as a string.
            val content =
                ResourceUtils.getString(
                    R.string.bigwin_spend_join,
                    BigWinnerManager.getInstance().getCurrentGame()?.consumeAmount.toString()
                )
            PTPowerDialog.create(fragment.activity)
                .setContent(content)
                .setCheckBox(R.string.dice_hide_reminder, true, object : PTPowerDialog.OnCheckBoxListener {
                    // When the checkbox value b is true, the choice is stored so later taps join
                    // directly. join is called whatever b is.
                    override fun onCheck(b: Boolean?) {
                        if (b == true) {
                            BigWinnerManager.getInstance().hideJoinReminder()
                        }
                        fragment.join()
                    }
                })
                .setCancelText(R.string.cancel)
                .setSureText(R.string.ok)
                .showDialog()
        }
    }

    // 退出游戏
    private fun onExitClicked(fragment: GameNormalFragment, view: View) {
        // Only failure is handled; a successful leave changes nothing on screen from this
        // callback.
        fragment.addObserver(BigWinnerRequests.leaveGame(fragment.gameId())
            .subscribeWith(object : ResponseCallback<HttpResponse<Any>>() {

                override fun onFailure(e: BaseException?) {
                    super.onFailure(e)
                    e?.showServerMsg()
                }
            }))
    }

    //关闭游戏
    private fun onCloseClicked(fragment: GameNormalFragment, view: View) {
        // The cancel request goes out only after the user confirms with the sure button.
        PTPowerDialog.create(fragment.activity)
            .setTitle(R.string.bigwin_if_close_tips)
            .setSureButton(R.string.ok, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    fragment.addObserver(BigWinnerRequests.cancelGame(fragment.gameId())
                        .subscribeWith(object : ResponseCallback<Any>() {
                            override fun onSuccess(o: Any?) {
                                // The success value is cast to HttpResponse and passed to
                                // onResponse, which hands it to the base onSuccess before telling
                                // the manager the game closed.
                                onResponse(o as HttpResponse<Any>?)
                            }

                            fun onResponse(response: HttpResponse<Any>?) {
                                super.onSuccess(response)
                                BigWinnerManager.getInstance().onGameClosed()
                            }

                            override fun onFailure(e: BaseException?) {
                                super.onFailure(e)
                                e?.showServerMsg()
                            }

                        }))
                }
            })
            .setCancelText(R.string.cancel)
            .showDialog()
    }

    // 开始游戏
    private fun onStartClicked(fragment: GameNormalFragment, view: View) {
        // Sent whatever the player count is; only failure is handled here, by showing the server
        // message.
        fragment.addObserver(BigWinnerRequests.startGame(fragment.gameId())
            .subscribeWith(object : ResponseCallback<HttpResponse<Any>>() {

                override fun onFailure(e: BaseException?) {
                    super.onFailure(e)
                    e?.showServerMsg()
                }
            }))
    }


    private fun join() {
        addObserver(
            BigWinnerRequests.applyGame(gameId())
                .subscribeWith(
                    object : ResponseCallback<HttpResponse<Any>>() {
                        override fun onFailure(e: BaseException?) {
                            super.onFailure(e)
                            // Code 11000 gets a dialog whose recharge button opens the recharge
                            // screen. Any other error with a non-empty message is toasted, and an
                            // empty message adds nothing beyond the base handling.
                            if (e?.getmErrCode() == 11000) {
                                PTPowerDialog.create(activity)
                                    .setContent(R.string.not_enough_pay)
                                    .setCancelText(R.string.cancel)
                                    .setSureButton(R.string.recharge, View.OnClickListener {
                                        ProfileNavigator.toRecharge(activity)
                                    })
                                    .showDialog()
                            } else if (!TextUtils.isEmpty(e?.message)) {
                                ToastUtils2.show(e?.message)
                            }
                        }
                    }
                )
        )
    }

    private fun initData() {
    }

    /**
     * Runs on the main thread because updateView touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStateNotify(stateNotify: StateNotify) {
        updateView()
    }

    private fun gameId(): Long {
        // Falls back to 0 when there is no current game, so the requests above are then sent with
        // id 0.
        return BigWinnerManager.getInstance().getCurrentGame()?.gameId ?: 0
    }
}
