package com.melnotia.maimai.tarot

import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent

/** The room tarot's entry on the component bus: init with the room, toggle its panel, close, clear. */
class TarotComponent : IComponent {
    override fun getName() = "TarotComponent"

    override fun onCall(cc: CC?): Boolean {
        val manager = TarotManager.instance
        when (cc?.actionName) {
            "TarotInit" -> (cc.context as? FragmentActivity)?.let { manager.init(it) }
            "TarotToggle" -> manager.toggle()
            "TarotClose" -> manager.close()
            "TarotClear" -> manager.clear()
        }
        CC.sendCCResult(cc?.callId, CCResult.success())
        return false
    }
}
