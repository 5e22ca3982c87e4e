/*
 * Routes the race actions that arrive on the component bus to the shared CarDataHub. The caller's
 * context is passed to init only when it is a FragmentActivity.
 */
package com.melnotia.maimai.car

import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent

/** The race on the component bus: CarInit (with the room's activity), CarOpen, CarClose, CarClear. */
class CarComponent : IComponent {

    override fun getName(): String = "CarComponent"

    override fun onCall(cc: CC?): Boolean {
        when (cc?.getActionName()) {
            "CarInit" -> (cc.getContext() as? FragmentActivity)?.let { CarDataHub.getInstance().init(it) }
            "CarOpen" -> CarDataHub.getInstance().open()
            "CarClose" -> CarDataHub.getInstance().close()
            "CarClear" -> CarDataHub.getInstance().clear()
        }
        // Each call gets a success answer before returning, whatever its action name, so an
        // unknown name is not reported as an error.
        CC.sendCCResult(cc?.getCallId(), CCResult.success())
        return false
    }
}
