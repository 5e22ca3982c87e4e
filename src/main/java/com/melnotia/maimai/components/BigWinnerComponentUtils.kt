/*
 * Forwards init, open, close and clear requests to the component named "BigWinnerComponent"
 * through the CC component-call library, so callers need only that name and the action strings.
 */
package com.melnotia.maimai.components

import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC

class BigWinnerComponentUtils{
    companion object {

        /**
         * Only init passes the activity as context, and every call's result is discarded.
         */
        fun initBigWinner(activity: FragmentActivity?) {
            CC.obtainBuilder("BigWinnerComponent").setContext(activity)
                    .setActionName("BigWinnerInit").build().call()
        }

        fun openBigWinner() {
            CC.obtainBuilder("BigWinnerComponent").setActionName("BigWinnerOpen").build().call()
        }

        fun closeBigWinner() {
            CC.obtainBuilder("BigWinnerComponent").setActionName("BigWinnerClose").build().call()
        }

        fun clearBigWinner() {
            CC.obtainBuilder("BigWinnerComponent").setActionName("BigWinnerClear").build().call()
        }
    }
}
