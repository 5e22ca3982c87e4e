/*
 * Sends Ludo actions to "LudoComponent" through CC by action name and ignores every result;
 * initLudo and openSquare attach the given activity as context, while the other three attach none.
 */
package com.melnotia.maimai.components

import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC

class LudoComponentUtils {
    companion object {
        fun initLudo(activity: FragmentActivity?) {
            CC.obtainBuilder("LudoComponent").setContext(activity).setActionName("LudoInit").build()
                .call()
        }

        fun openLudo() {
            CC.obtainBuilder("LudoComponent").setActionName("LudoOpen").build().call()
        }

        fun closeLudo() {
            CC.obtainBuilder("LudoComponent").setActionName("LudoClose").build().call()
        }

        fun clearLudo() {
            CC.obtainBuilder("LudoComponent").setActionName("LudoClear").build().call()
        }

        /**
         * Targets the same component as initLudo but with the action "LudoSquare"; a null activity
         * is handed to setContext as it is.
         */
        fun openSquare(activity: FragmentActivity?) {
            CC.obtainBuilder("LudoComponent").setContext(activity).setActionName("LudoSquare").build()
                .call()
        }
    }
}
