/*
 * Routes the lottery's component-bus calls to the LotteryManager singleton. Init and toggle act
 * only when the caller's context is a FragmentActivity and read an int parameter; close and clear
 * take none.
 */
package com.melnotia.maimai.lottery

import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent
import com.melnotia.maimai.lottery.manager.LotteryManager

/** The lottery's entry on the component bus (ModuleLauncher's init, toggle, close and clear). */
class LotteryComponent : IComponent {
    override fun getName(): String = "LotteryComponent"

    override fun onCall(cc: CC?): Boolean {
        val context = cc?.getContext()
        when (cc?.getActionName()) {
            "LotteryInit" -> if (context is FragmentActivity) {
                // The tab comes from the parameter keyed by the action name itself, and defaults
                // to 0 when absent.
                LotteryManager.getInstance().init(context, cc.getParamItem("LotteryInit", 0))
            }
            "LotteryToggle" -> if (context is FragmentActivity) {
                LotteryManager.getInstance().toggle(context, cc.getParamItem("tab", 0))
            }
            "LotteryClose" -> LotteryManager.getInstance().close()
            "LotteryClear" -> LotteryManager.getInstance().clear()
        }
        // Every call gets a success result, even one with an unknown action or a null cc.
        // Returning false tells CC that the result was already sent.
        CC.sendCCResult(cc?.getCallId(), CCResult.success())
        return false
    }
}
