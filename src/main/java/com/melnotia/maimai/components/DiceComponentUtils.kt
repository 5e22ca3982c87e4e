/*
 * Sends the init, open, close and clear actions to the component named "DiceComponent" through the
 * CC library, ignoring what each call returns.
 */
package com.melnotia.maimai.components

import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC

class DiceComponentUtils{
    companion object {

        fun initDice(activity: FragmentActivity?) {
            CC.obtainBuilder("DiceComponent").setContext(activity)
                    .setActionName("DiceInit").build().call()
        }

        /**
         * These calls carry no context or parameters, so the component receives only the action
         * name.
         */
        fun openDice() {
            CC.obtainBuilder("DiceComponent").setActionName("DiceOpen").build().call()
        }

        fun closeDice() {
            CC.obtainBuilder("DiceComponent").setActionName("DiceClose").build().call()
        }

        fun clearDice() {
            CC.obtainBuilder("DiceComponent").setActionName("DiceClear").build().call()
        }
    }
}
