package com.melnotia.maimai.components

import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.O00000o0

class DiceComponentUtils{
    companion object {

        /**
         * Only init passes the activity. Open, close and clear send just an action name to
         * "DiceComponent".
         */
        fun initDice(activity: FragmentActivity?) {
            O00000o0.O000000o("DiceComponent").O000000o(activity)
                    .O000000o("DiceInit").O00000o().O0000oOo()
        }

        fun openDice() {
            O00000o0.O000000o("DiceComponent").O000000o("DiceOpen").O00000o().O0000oOo()
        }

        fun closeDice() {
            O00000o0.O000000o("DiceComponent").O000000o("DiceClose").O00000o().O0000oOo()
        }

        fun clearDice() {
            O00000o0.O000000o("DiceComponent").O000000o("DiceClear").O00000o().O0000oOo()
        }
    }
}
