/*
 * Routes CC action names to the DiceManager singleton. "DiceInit" initializes it only when the
 * caller's context is a FragmentActivity, and the open, clear and close actions forward directly.
 * Every call, including an unknown or null action, is answered with a success result.
 */
package com.melnotia.maimai.dice

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.IComponent
import com.billy.cc.core.component.CCResult

class DiceComponent : IComponent {
    companion object {
        private const val TAG = "DiceManager-DiceComponent"
    }

    override fun onCall(cc: CC?): Boolean {
        val context: Context? = cc?.getContext()
        when (cc?.getActionName()) {
            "DiceInit" -> {
                if (context is FragmentActivity) DiceManager.instance.init(context)
            }
            "DiceOpen" -> {
                DiceManager.instance.open()
            }
            "DiceClear" -> {
                DiceManager.instance.clear()
            }

            "DiceClose" -> {
                DiceManager.instance.close()
            }
        }

        // Report the result for this call id back to the CC framework.
        CC.sendCCResult(cc?.getCallId(), CCResult.success())
        // Returning false tells CC that the result was already sent synchronously above.
        return false
    }

    override fun getName(): String = "DiceComponent"

}
