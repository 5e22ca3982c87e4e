/*
 * Routes each component-bus action to the SingleChatManager singleton and replies with a success
 * result, which gets data only for the two query actions. Each call, including one with an unknown
 * or null action, gets one result sent before onCall returns. Returning false tells the bus that
 * no reply is still to come.
 */
package com.melnotia.maimai.singlechat

import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent
import com.melnotia.maimai.singlechat.activity.SingleChatActivity

/** The one-to-one call's entry on the component bus: init, call, whether a call runs, hang-up, whether its page is shown. */
class SingleChatComponent : IComponent {
    override fun getName() = "SingleChatComponent"

    override fun onCall(cc: CC?): Boolean {
        val manager = SingleChatManager.instance
        val result = CCResult.success()
        // An unknown or null action matches no branch and still gets the empty success result.
        // Call params that are missing fall back to 0 or an empty name.
        when (cc?.actionName) {
            "SingleChatInit" -> manager.init()
            "SingleChatCall" -> manager.call(cc.context, cc.getParamItem("SingleChatUid", 0L),
                    cc.getParamItem("SingleChatName", ""), cc.getParamItem("SingleChatPrice", 0L))
            "SingleChatChatting" -> result.addData("SingleChatIsChatting", manager.orderDetails?.status == 2)
            "SingleChatClose" -> if (manager.orderDetails?.status.let { it == 1 || it == 2 }) manager.closeChatRequest()
            "SingleChatInPage" -> result.addData("SingleChatInPage", manager.curActivity?.get() is SingleChatActivity)
        }
        CC.sendCCResult(cc?.callId, result)
        return false
    }
}
