/*
 * A full-width Big Winner game dialog: a header with the consumption amount and level, a seat
 * layout, and a state pane that switches between a normal fragment and a result fragment.
 * Main-thread EventBus handlers drive it. State notifications refresh the seats while no round is
 * playing and are held while one is. Round notifications show the result fragment, and its
 * animation end restores the normal pane, applies the held state and refreshes the header.
 * Stopping the dialog releases the shared BigWinnerManager.
 */
package com.melnotia.maimai.bigwinner.dialog

import android.animation.Animator
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.bigwinner.BigWinnerManager
import com.melnotia.maimai.bigwinner.R
import com.melnotia.maimai.bigwinner.fragment.GameNormalFragment
import com.melnotia.maimai.bigwinner.fragment.GameResultFragment
import com.melnotia.maimai.bigwinner.notify.RoundNotify
import com.melnotia.maimai.bigwinner.notify.StateNotify
import com.melnotia.maimai.bigwinner.widget.SeatLayout
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.SimpleAnimatorListener
import com.melnotia.maimai.utils.ToastUtils2
import com.melnotia.maimai.utils.roomManager.RoomManager

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BigWinnerDialog : BaseDialog() {
    // State updates that arrive while a round is playing; applied once the result animation ends.
    private var lastStateNotify: StateNotify? = null
    /**
     * The fragment currently in the state pane, as returned by setFragment; initView checks its
     * type so a GameNormalFragment already in place is not replaced again.
     */
    private var curFragment: Fragment? = null

    private var isFromCreate: Boolean = true
    override fun getLayoutId(): Int {
        return R.layout.dialog_bigwin_info
    }

    override fun bindMessages(): Boolean {
        return true
    }

    override fun canceledOnTouchOutside(): Boolean {
        return false
    }
    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isFromCreate = true
    }

    /**
     * Views are looked up through view, so setup runs here, after the view hierarchy exists.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initListener()
    }

    private fun initView() {
        view?.findViewById<IconTextLayout>(R.id.itl_consume)?.apply {
            // When the manager has no game, the amount shows as 0.
            val contributionValue: Int =
                BigWinnerManager.getManager().game?.consumeAmount ?: 0
            setText(contributionValue.toString())
        }

        view?.findViewById<PowerTextView>(R.id.tv_level)?.apply {
            // The level is the index of the game's consumeAmount in the manager's players, plus
            // one: index 2 shows "3", a value not in the list (indexOf gives -1) shows "0", and a
            // null players list (falls back to 0) shows "1".
            this.text = ResourceUtils.getString(
                R.string.bigwin_levelx,
                (BigWinnerManager.getManager().players?.indexOf(BigWinnerManager.getManager().game?.consumeAmount) ?: 0).plus(1).toString()
            )
        }
        
        view?.findViewById<SeatLayout>(R.id.layout_seat)?.apply {
            setUser(BigWinnerManager.getManager().game?.playerMap())
        }

        if (curFragment !is GameNormalFragment) {
            curFragment = setFragment(GameNormalFragment::class.java, R.id.layout_state, "GameNormalFragment")
        }
    }

    private fun initListener() {
        view?.findViewById<ImageView>(R.id.btn_close)?.apply {
            setOnClickListener(::onCloseClick)
        }
        view?.findViewById<ImageView>(R.id.btn_record)?.apply {
            setOnClickListener(::onRecordClick)
        }
        view?.findViewById<ImageView>(R.id.btn_rank)?.apply {
            setOnClickListener(::onRankClick)
        }
    }

    /**
     * Dismissing with state loss allowed means a click after the host saved its state does not
     * throw.
     */
    private fun onCloseClick(view: View) {
        dismissAllowingStateLoss()
    }

    private fun onRecordClick(view: View) {
        RecordDialog.show(activity?.supportFragmentManager)
    }

    private fun onRankClick(view: View) {
        RankDialog.show(activity?.supportFragmentManager)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStateNotify(stateNotify: StateNotify) {
        // While a round is playing, only the newest state is kept, because each notification
        // overwrites the previous one; the result animation's end handler applies it.
        if (BigWinnerManager.getManager().isInGame) {
            lastStateNotify = stateNotify
        } else {
            // A closed game shows a non-cancelable notice only outside a room, and its OK releases
            // the manager; a toast is added if the seats report ready.
            if (stateNotify.game?.isClose == true) {
                if (!RoomManager.isInRoom() ) {
                    PTPowerDialog.newInstance(activity)
                        .setTitle(R.string.bigwin_game_is_cancel)
                        .setDialogCancelable(false)
                        .setSureButton(R.string.ok, this::onOkClick)
                        .showDialog()
                }
                view?.findViewById<SeatLayout>(R.id.layout_seat)?.apply {
                    if (isReady()) {
                        ToastUtils2.show(R.string.bigwin_close_tips)
                    }
                }
            }

            // Seats are rebuilt from the manager's game, not from the notification's game.
            view?.findViewById<SeatLayout>(R.id.layout_seat)?.apply {
                setUser(BigWinnerManager.getManager().game?.playerMap())
            }
        }
    }

    private fun onOkClick(view: View) {
        BigWinnerManager.getManager().release()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoundNotify(roundNotify: RoundNotify) {
        // Round results are ignored unless the manager reports a game in progress.
        if (BigWinnerManager.getManager().isInGame) {
            curFragment = setFragment(GameResultFragment::class.java, R.id.layout_state, "GameResultFragment",
                GameResultFragment.createArguments(roundNotify.game?.winner)
            )
            // The listener is attached to the new result fragment right after it is placed, so its
            // animation end drives the return to the normal pane.
            if (curFragment is GameResultFragment) {
                (curFragment as GameResultFragment).finishListener = (object :
                    SimpleAnimatorListener() {
                    // Order matters: the normal pane returns first, and isInGame is then cleared
                    // so later state notifications update the seats directly instead of being
                    // held.
                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        curFragment = setFragment(GameNormalFragment::class.java, R.id.layout_state, "GameNormalFragment")
                        BigWinnerManager.getManager().isInGame = false
                        // A held, still-open state becomes the manager's game and the holder is
                        // cleared; with nothing held or a closed game, the players are cleared and
                        // a non-cancelable notice appears whose OK dismisses this dialog.
                        if (lastStateNotify != null && lastStateNotify?.game?.isClose != true) {
                            BigWinnerManager.getManager().game = lastStateNotify?.game
                            lastStateNotify = null
                        } else {
                            BigWinnerManager.getManager().game?.players = null
                            PTPowerDialog.newInstance(activity)
                                .setTitle(R.string.bigwin_game_is_cancel)
                                .setDialogCancelable(false)
                                .setSureButton(R.string.ok, ::onCloseClick)
                                .showDialog()
                        }
                        // Header and seats are refreshed with the same logic as initView, now
                        // reading the game that was just applied.
                        view?.findViewById<IconTextLayout>(R.id.itl_consume)?.apply {
                            val contributionValue: Int =
                                BigWinnerManager.getManager().game?.consumeAmount ?: 0
                            setText(contributionValue.toString())
                        }

                        view?.findViewById<PowerTextView>(R.id.tv_level)?.apply {
                            this.text = ResourceUtils.getString(
                                R.string.bigwin_levelx,
                                (BigWinnerManager.getManager().players?.indexOf(BigWinnerManager.getManager().game?.consumeAmount)
                                    ?: 0).plus(1).toString()
                            )
                        }

                        view?.findViewById<SeatLayout>(R.id.layout_seat)?.apply {
                            setUser(BigWinnerManager.getManager().game?.playerMap())
                        }
                    }
                })
            }
            // Results are drawn on the seats immediately, while the result animation is still
            // running.
            view?.findViewById<SeatLayout>(R.id.layout_seat)?.apply {
                setResult(roundNotify.game?.resultMap())
            }
        }
    }

    /**
     * Any stop, including the app going to the background, releases the manager, not only closing
     * the dialog.
     */
    override fun onStop() {
        super.onStop()
        BigWinnerManager.getManager().release()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TAG: String = "BigWinnerDialog"
        /**
         * Returns null without showing anything when a dialog with this tag is already visible;
         * otherwise it shows a new instance with empty arguments under TAG, allowing state loss,
         * and returns it.
         */
        fun show(fragmentManager: FragmentManager?): BaseDialog? {
            val fragment = fragmentManager?.findFragmentByTag(TAG)
            if ((fragment as? BigWinnerDialog)?.isVisible == true) return null
            return BigWinnerDialog().apply {
                arguments = Bundle()
                showAllowingStateLoss(fragmentManager, TAG)
            }
        }
    }

}
