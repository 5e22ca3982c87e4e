/*
 * Draws the ludo game's title bar and wires its minimize, close, rank and rule buttons from the
 * state in LudoManager.instance.info. The layout is redrawn whenever an UpdateMainEvent arrives on
 * the main thread. A click either hides the game, opens another screen, or shows a confirm dialog
 * that sends a close or exit request through LudoApi. The isRequesting flag is shared between
 * requestInfo and RequestObserver, so only one such request runs at a time; when it finishes, the
 * flag is cleared and the game is hidden.
 */
package com.melnotia.maimai.ludo.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.melnotia.maimai.UserSessionHelper as UserSession
import com.melnotia.maimai.components.AppRouter as ProfileNavigator
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.BaseObserver
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.ludo.LudoManager
import com.melnotia.maimai.ludo.R
import com.melnotia.maimai.ludo.api.LudoApi
import com.melnotia.maimai.ludo.utils.LudoEvent
import com.melnotia.maimai.ludo.bean.LudoInfo
import com.melnotia.maimai.ludo.square.LudoSquareActivity
import com.melnotia.maimai.net.http.HttpResponse
import io.reactivex.Observable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 标题栏
 */
class LudoTitleFragment : BaseFragment() {

    /**
     * Set in requestInfo before subscribing and cleared only in RequestObserver.onFinish; while it
     * is true, confirmed closes or exits start nothing.
     */
    private var isRequesting: Boolean = false

    /////////////////// life cycle ///////////////////////////

    override fun getLayoutId(): Int {
        return R.layout.ludo_fragment_title
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both this method and the event handler use initView; any event that arrives before the
        // view exists is ignored by the null check there.
        initView()
    }

    /////////////////// life cycle ///////////////////////////
    ///////////////////  event  ///////////////////////////////

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateMainEvent(updateMainEvent: LudoEvent.UpdateMainEvent) {
        // Runs the whole layout pass again so button visibility follows the latest info; the click
        // listeners are set again too, replacing the earlier ones.
        initView()
    }

    /////////////////// event ///////////////////////////////


    /////////////////// body ///////////////////////////

    private fun initView() {
        // The event can arrive while the fragment has no view; in that case nothing is changed.
        val view = view ?: return
        val info = LudoManager.instance.info

        // 最小化按钮
        val smlBtn = view.findViewById<ImageView>(R.id.title_small_btn)
        // State 5 hides minimize, and state 1 hides it only when isInGameWithMe is false. A null
        // info makes both checks false, so the button is shown: with info null, null == 5 is false
        // and null == false is false.
        if (info?.state == 5) {
            smlBtn?.visibility = View.GONE
        } else if (info?.state == 1 && LudoManager.instance.info?.isInGameWithMe() == false) {
            smlBtn?.visibility = View.GONE
        } else {
            smlBtn?.visibility = View.VISIBLE
        }

        // 关闭按钮
        val finishBtn = view.findViewById<ImageView>(R.id.title_close_btn)
        // Close is shown only in states 5 and 1; a null info hides it.
        if (info?.state == 5 || info?.state == 1) {
            finishBtn?.visibility = View.VISIBLE
        } else {
            finishBtn?.visibility = View.GONE
        }

        // 事件绑定
        smlBtn?.setOnClickListener { onMinimizeClick(it) }
        finishBtn?.setOnClickListener { onCloseClick(this, it) }

        // 排行榜
        val rankBtn = view.findViewById<ImageView>(R.id.title_rank_btn)
        rankBtn?.setOnClickListener { onRankClick(this, it) }

        // 规则
        val ruleBtn = view.findViewById<ImageView>(R.id.title_rule_btn)
        // The rule button is made visible only once. After that, later passes skip this block and
        // keep the first listener and the ruleUrl it captured.
        if (ruleBtn?.visibility == View.GONE) {
            val ruleUrl = info?.config?.ruleUrl
            if (!TextUtils.isEmpty(ruleUrl)) {
                ruleBtn.visibility = View.VISIBLE
                ruleBtn.setOnClickListener { onRuleClick(this, ruleUrl, it) }
            }
        }
    }

    /////////////////// body ///////////////////////////////
    /////////////////// on click ///////////////////////////

    /**
     * 最小化按钮
     */
    private fun onMinimizeClick(view: View) {
        LudoManager.instance.hide()
    }

    /**
     * 关闭按钮
     */
    private fun onCloseClick(fragment: LudoTitleFragment, view: View) {
        val info = LudoManager.instance.info
        // In state 5, close just hides the game, with no dialog and no request.
        if (info?.state == 5) {
            LudoManager.instance.hide()
        }
        // 自己发起的游戏
        else if (LudoManager.instance.info?.starterUid == UserSession.getUid()) {
            PTPowerDialog.create(activity).setContent(R.string.ludo_if_close_game)
                    .setCancelText(R.string.cancel)
                    .setSureButton(R.string.ok) { v ->
                        onConfirmCloseLudo(this, v)
                    }
                    .showDialog()
        } else if (LudoManager.instance.info?.isInGameWithMe() == true) {
            // A null amount counts as 0 and picks the plain exit text; both confirm paths call
            // exitLudo, so only the dialog text differs.
            if ((LudoManager.instance.info?.amount ?: 0) > 0) {
                PTPowerDialog.create(activity)
                        .setContent(R.string.ludo_exit_game_gold_return)
                        .setCancelText(R.string.cancel)
                        .setSureButton(R.string.ok) { v ->
                            onConfirmExitWithReturn(this, v)
                        }
                        .showDialog()
            } else {
                PTPowerDialog.create(activity).setContent(R.string.ludo_if_exit_game)
                        .setCancelText(R.string.cancel)
                        .setSureButton(R.string.ok) { v ->
                            onConfirmExit(this, v)
                        }
                        .showDialog()
            }
        } else {
            // Anyone not in the game, or a null info, only hides the game.
            LudoManager.instance.hide()
        }
    }

    private fun onConfirmCloseLudo(fragment: LudoTitleFragment, view: View) {
        fragment.closeLudo()
    }

    private fun onConfirmExitWithReturn(fragment: LudoTitleFragment, view: View) {
        fragment.exitLudo()
    }

    private fun onConfirmExit(fragment: LudoTitleFragment, view: View) {
        fragment.exitLudo()
    }

    /**
     * 排行榜
     */
    private fun onRankClick(fragment: LudoTitleFragment, view: View) {
        LudoSquareActivity.start(fragment.activity, 1)
    }

    /**
     * 规则
     */
    private fun onRuleClick(fragment: LudoTitleFragment, ruleUrl: String?, view: View) {
        ProfileNavigator.openWebPage(fragment.context, "", ruleUrl)
    }

    /////////////////// on click ///////////////////////////
    /////////////////// on requst ///////////////////////////

    /**
     * 关闭游戏
     */
    private fun closeLudo() {
        val ob = LudoApi.closeLudo()
        requestInfo(ob)
    }

    /**
     * 退出游戏
     */
    private fun exitLudo() {
        val ob = LudoApi.exitLudo()
        requestInfo(ob)
    }

    private fun requestInfo(observable: Observable<HttpResponse<LudoInfo>>) {
        // A confirmed close or exit starts no request while another is in flight.
        if (isRequesting) return
        isRequesting = true
        // The subscription is handed to addObserver from BaseFragment rather than kept in this
        // class.
        addObserver(observable.subscribeWith(RequestObserver()))
    }

    /////////////////// on requst ///////////////////////////

    private inner class RequestObserver : BaseObserver<HttpResponse<LudoInfo>>() {
        override fun onFailure(e: BaseException?) {
            super.onFailure(e)
            // A null exception shows no server message here.
            e?.showServerMsg()
        }

        override fun onFinish() {
            super.onFinish()
            // The flag is cleared before hiding so a later request can start. onSuccess is not
            // overridden, so the returned LudoInfo is not read here.
            isRequesting = false
            LudoManager.instance.hide()
        }
    }
}
