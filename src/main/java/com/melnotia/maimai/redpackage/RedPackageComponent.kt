/*
 * Acts as a CC component that turns action-name calls into operations on the RedPackageManager
 * singleton: init, which needs a FragmentActivity and a container view, create, and clear. The
 * reply is sent with CC.sendCCResult inside each branch of onCall. No branch checks what the
 * manager calls did, so the caller always gets a success reply.
 */
package com.melnotia.maimai.redpackage

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.IComponent
import com.billy.cc.core.component.CCResult

/**
 * Routes three actions to RedPackageManager; every action, known or not, gets a reply through
 * CC.sendCCResult before onCall returns false.
 */
class RedPackageComponent : IComponent {

    companion object {
        private const val TAG = "RedPackageManager-RedPackageComponent"
    }

    override fun onCall(cc: CC?): Boolean {
        val context: Context? = cc?.getContext()
        val actionName = cc?.getActionName()
        when (actionName) {
            "RedPackageInit" -> {
                // Init only runs when the caller's context is a FragmentActivity; any other
                // context still gets a success reply without initializing.
                if (context is FragmentActivity) {
                    // The container is read from the param whose key is the action name itself; a
                    // missing or non-ViewGroup value makes this cast throw.
                    val actionContainer = cc!!.getParamItem("RedPackageInit") as ViewGroup
                    RedPackageManager.instance.init(
                        context as FragmentActivity,
                        actionContainer
                    )
                }
                CC.sendCCResult(
                    cc!!.getCallId(),
                    CCResult.success()
                )
                return false
            }
            "RedPackageCreate" -> {
                RedPackageManager.instance.createRedPackage()
                CC.sendCCResult(
                    cc!!.getCallId(),
                    CCResult.success()
                )
                return false
            }
            "RedPackageClear" -> {
                RedPackageManager.instance.clear()
                CC.sendCCResult(
                    cc!!.getCallId(),
                    CCResult.success()
                )
                return false
            }
            else -> {
                // Unknown or null action names also get success, and a null cc passes a null call
                // id here.
                CC.sendCCResult(
                    cc?.getCallId(),
                    CCResult.success()
                )
                return false
            }
        }
    }


    /**
     * CC routes calls to this component by this exact string.
     */
    override fun getName(): String {
        return "RedPackageComponent"
    }

}
