/*
 * Routes CC action names to the BigWinnerManager singleton, which is initialised with a
 * FragmentActivity and then opened, closed or cleared. Every call, including an unknown action, is
 * answered with success.
 */
package com.melnotia.maimai.bigwinner

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.IComponent
import com.billy.cc.core.component.CCResult

class BigWinnerComponent : IComponent {

    override fun getName(): String {
        return "BigWinnerComponent"
    }

    override fun onCall(cc: CC?): Boolean {
        val context: Context? = cc?.getContext()
        var action: String? = cc?.getActionName()

        when (action) {
            "BigWinnerInit" -> {
                // Init runs only when the calling context is a FragmentActivity; any other context
                // skips it, but the caller still gets success.
                if (context is FragmentActivity) {
                    val fragmentActivity : FragmentActivity = context as FragmentActivity
                    BigWinnerManager.getInstance().init(fragmentActivity)
                }
            }
            "BigWinnerOpen" -> {
                BigWinnerManager.getInstance().open()
            }
            "BigWinnerClose" -> {
                BigWinnerManager.getInstance().close()
            }
            "BigWinnerClear" -> {
                BigWinnerManager.getInstance().clear()
            }
        }

        // Reply to the caller right after the action has been handled
        CC.sendCCResult(cc?.getCallId(), CCResult.success())
        // Returning false tells CC the result was already sent synchronously above.
        return false
    }

    companion object {
        private const val TAG = "BigWinnerManager-BigWinnerComponent"
    }



}
