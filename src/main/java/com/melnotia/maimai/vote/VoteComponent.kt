/*
 * Exposes the vote feature as a CC component, where onCall maps each action name to a VoteManager
 * or VoteFloatView call and reports the outcome under the call id. VoteRect answers with the float
 * view's rect and returns early; every other action ends in a plain success result.
 */
package com.melnotia.maimai.vote

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent
import com.melnotia.maimai.vote.float_.VoteFloatView

/**
 * 组件化VoteComponent
 */
class VoteComponent : IComponent {
    override fun getName(): String {
        return "VoteComponent"
    }

    override fun onCall(cc: CC?): Boolean {
        val context = cc?.context
        when (cc?.actionName) {
            "VoteInit" -> if (context is FragmentActivity) {
                VoteManager.getInstance().init(context)
            }
            "VoteRect" -> {
                val result = CCResult.success()
                result.addData("VoteRect",VoteFloatView.getInstance().getRect())
                CC.sendCCResult(cc.callId,result)
                return true
            }


            "VoteClear" -> VoteManager.getInstance().clear()

            "VoteOpen" -> VoteManager.getInstance().open()

            "VoteClose" -> {

            }

        }
        // This runs even for unknown actions and when init was skipped.
        CC.sendCCResult(cc?.callId, CCResult.success())
        return false
    }

    companion object {
        private const val TAG = "VoteManager-VoteComponent"
    }
}
