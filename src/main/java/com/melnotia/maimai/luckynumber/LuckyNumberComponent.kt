/*
 * Routes "LuckyNumberComponent" bus calls to the LuckyNumberRepository singleton; init is skipped
 * unless the context is a FragmentActivity.
 */
package com.melnotia.maimai.luckynumber

import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent

/** "LuckyNumberComponent" on the component bus: the room's init, open, close and clear of the game. */
class LuckyNumberComponent : IComponent {

    override fun onCall(cc: CC?): Boolean {
        when (cc?.actionName) {
            "LuckyNumberInit" -> (cc.context as? FragmentActivity)?.let { LuckyNumberRepository.instance.init(it) }
            "LuckyNumberOpen" -> LuckyNumberRepository.instance.open()
            "LuckyNumberClose" -> LuckyNumberRepository.instance.close()
            "LuckyNumberClear" -> LuckyNumberRepository.instance.clear()
        }
        // Every call, known or not, gets a success result, and returning false marks it as already
        // sent.
        CC.sendCCResult(cc?.callId, CCResult.success())
        return false
    }

    override fun getName(): String = "LuckyNumberComponent"
}
