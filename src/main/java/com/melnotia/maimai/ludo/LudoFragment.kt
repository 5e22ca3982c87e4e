/*
 * Shows the room's Ludo game from LudoManager's info: a title child fragment, a join child
 * fragment and a text board. It repaints on creation and on each UpdateMainEvent, which
 * LudoManager posts whenever its info changes. While there is no info, or the game is waiting or
 * being created, the join area shows and the text is empty. Otherwise the join area hides and the
 * text lists players, pieces and the die, or the ranked results once the game has ended.
 */
package com.melnotia.maimai.ludo

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.ludo.bean.LudoInfo
import com.melnotia.maimai.ludo.bean.LudoState
import com.melnotia.maimai.ludo.fragment.LudoJoinFragment
import com.melnotia.maimai.ludo.fragment.LudoTitleFragment
import com.melnotia.maimai.ludo.utils.LudoEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The Ludo board on the room's top layer: its title bar, the seats while the game waits for
 * players, and the game as plain text (each player's pieces as steps gone, the die, the result);
 * the drawn board of the game is not rebuilt.
 */
class LudoFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.ludo_fragment_board

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The children are added only on first creation; after recreation the fragment manager
        // restores them.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.fl_ludo_title, LudoTitleFragment())
                .replace(R.id.fl_ludo_join, LudoJoinFragment())
                .commitNow()
        }
        showGame()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateMainEvent(event: LudoEvent.UpdateMainEvent) {
        showGame()
    }

    private fun showGame() {
        val info = LudoManager.getInstance().info
        val waiting = info == null || info.state == LudoState.STATE_WAIT || info.state == LudoState.STATE_CREATE
        view?.findViewById<View>(R.id.fl_ludo_join)?.visibility = if (waiting) View.VISIBLE else View.GONE
        view?.findViewById<TextView>(R.id.tv_ludo_board)?.text = if (info == null || waiting) "" else board(info)
    }

    private fun board(info: LudoInfo): String {
        // Players are ordered by camp so the lines keep the same order between repaints.
        val users = info.userList().orEmpty().sortedBy { it.camp }
        // Once the game has ended, only the results are listed, ordered by rank.
        if (info.state == LudoState.STATE_END) {
            return users.sortedBy { it.rank }.joinToString("\n") {
                getString(R.string.ludo_board_result, it.rank, it.nick, it.winGold)
            }
        }
        val lines = users.map { user ->
            val steps = user.chessList.orEmpty().joinToString(" ") { it.row.toString() }
            val hosted = if (user.hosting) " " + getString(R.string.ludo_board_hosted) else ""
            getString(R.string.ludo_board_player, user.nick, steps) + hosted
        }
        // The die line appears only when roundUid matches a player in the game; otherwise it is
        // left out.
        val turn = info.getUserFromUid(info.roundUid)?.let { getString(R.string.ludo_board_dice, it.nick, info.dice) }
        return (lines + listOfNotNull(turn)).joinToString("\n")
    }
}
