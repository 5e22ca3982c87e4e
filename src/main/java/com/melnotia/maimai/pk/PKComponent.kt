package com.melnotia.maimai.pk

import android.app.Activity
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent

/** The PK's entry on the component bus: the square (its tab under "tab"), and the box's result page signals. */
class PKComponent : IComponent {

    override fun getName(): String = "PKComponent"

    override fun onCall(cc: CC?): Boolean {
        when (cc?.getActionName()) {
            "ANAME_Pk_openPkSquare" -> PKSquareActivity.open(cc.getContext() as? Activity, cc.getParamItem("tab", 0))
            "ANAME_Pk_closePkSquare" -> PKManager.getInstance().closePKSquareActivity()
        }
        CC.sendCCResult(cc?.getCallId(), CCResult.success())
        return false
    }
}
