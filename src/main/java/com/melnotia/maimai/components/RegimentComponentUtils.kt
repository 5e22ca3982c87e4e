/*
 * Opens regiment screens by calling "RegimentComponent" through CC with the caller's context. The
 * two methods that take a uid send it as a parameter keyed by their own action name, and no method
 * returns a result.
 */
package com.melnotia.maimai.components

import android.content.Context
import com.billy.cc.core.component.CC

class RegimentComponentUtils {
    companion object {
        /**
         * The parameter key equals the action name "RegimentOpenDialog", so a receiver reading the
         * uid must use that exact string.
         */
        fun openRegimentDialog(context: Context?, uid: Long) {
            CC.obtainBuilder("RegimentComponent")
                .setContext(context)
                .setActionName("RegimentOpenDialog")
                .addParam("RegimentOpenDialog", uid)
                .build()
                .call()
        }

        fun openRegimentActivity(context: Context?, uid: Long) {
            CC.obtainBuilder("RegimentComponent")
                .setContext(context)
                .setActionName("RegimentOpenActivity")
                .addParam("RegimentOpenActivity", uid)
                .build()
                .call()
        }

        /**
         * Sends no parameter, only the context and the action name.
         */
        fun openMyRegiment(context: Context?) {
            CC.obtainBuilder("RegimentComponent")
                .setContext(context)
                .setActionName("RegimentOpenMyRegiment")
                .build()
                .call()
        }
    }
}
