/*
 * Forwards lucky-number lifecycle requests to the component registered as "LuckyNumberComponent"
 * through the CC router, one action name per method, and discards the result of each call.
 */
package com.melnotia.maimai.components

import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC

class LuckyNumberComponentUtils {
    companion object {
        /**
         * Only this init action passes the activity as the call's context; the open, close and
         * clear actions send no context or parameters at all.
         */
        fun initLuckyNumber(activity: FragmentActivity?) {
            CC.obtainBuilder("LuckyNumberComponent").setContext(activity)
                .setActionName("LuckyNumberInit").build().call()
        }

        fun openLuckyNumber() {
            CC.obtainBuilder("LuckyNumberComponent").setActionName("LuckyNumberOpen").build()
                .call()
        }

        fun closeLuckyNumber() {
            CC.obtainBuilder("LuckyNumberComponent").setActionName("LuckyNumberClose").build()
                .call()
        }

        fun clearLuckyNumber() {
            CC.obtainBuilder("LuckyNumberComponent").setActionName("LuckyNumberClear").build()
                .call()
        }
    }
}
