/*
 * Routes CC component calls by action name. "FlowTaskInit" passes the calling activity and a
 * FrameLayout parameter to the shared FlowTaskManager, and "FlowTaskClear" clears it. Every
 * action, known or not, gets a success result before onCall returns.
 */
package com.melnotia.maimai.flowtask

import android.content.Context
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity

import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent

class FlowTaskComponent : IComponent{
    companion object {
        private const val TAG = "FlowTaskManager-FlowTaskComponent"
    }

    override fun onCall(cc: CC?): Boolean {
        val context = cc?.context
        when (cc?.actionName) {
            "FlowTaskInit" -> {
                // Init runs only when the context is a FragmentActivity, but the caller still gets
                // success below in either case.
                if (context is FragmentActivity) {
                    val elemView = cc.getParamItem<FrameLayout>("FlowTaskInit")
                    FlowTaskManager.instance.init(context,elemView)
                }
                CC.sendCCResult(cc.callId, CCResult.success())
            }
            "FlowTaskClear" -> {

                FlowTaskManager.instance.clear()

                CC.sendCCResult(cc.callId, CCResult.success())
            }
            else -> {
                CC.sendCCResult(cc?.callId, CCResult.success())
            }
        }
        // False tells CC that the result was already sent during this call.
        return false
    }

    /**
     * Callers reach this component through this returned name.
     */
    override fun getName(): String {
        return "FlowTaskComponent"
    }
}
