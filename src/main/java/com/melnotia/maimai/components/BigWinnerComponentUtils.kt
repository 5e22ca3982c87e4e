package com.melnotia.maimai.components

import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.O00000o0

/**
 * Each method sends one action name to "BigWinnerComponent", and these strings must match the
 * names that component handles.
 */
class BigWinnerComponentUtils{
    companion object {

        /**
         * The activity is passed only here, at init.
         */
        fun initBigWinner(activity: FragmentActivity?) {
            O00000o0.O000000o("BigWinnerComponent").O000000o(activity)
                    .O000000o("BigWinnerInit").O00000o().O0000oOo()
        }

        fun openBigWinner() {
            O00000o0.O000000o("BigWinnerComponent").O000000o("BigWinnerOpen").O00000o().O0000oOo()
        }

        fun closeBigWinner() {
            O00000o0.O000000o("BigWinnerComponent").O000000o("BigWinnerClose").O00000o().O0000oOo()
        }

        fun clearBigWinner() {
            O00000o0.O000000o("BigWinnerComponent").O000000o("BigWinnerClear").O00000o().O0000oOo()
        }
    }
}
