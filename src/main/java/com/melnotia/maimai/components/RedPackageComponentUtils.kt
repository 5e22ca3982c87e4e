/*
 * Routes red-package init, create and clear requests to "RedPackageComponent" through CC and
 * discards each result.
 */
package com.melnotia.maimai.components

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC

class RedPackageComponentUtils {
    companion object {
        /**
         * The parent view is sent as a call parameter whose key is the action name
         * "RedPackageInit", so a receiver has to read it under that same string; a null view is
         * sent as it is.
         */
        fun initRedPackage(activity: FragmentActivity?, redPackParentView: ViewGroup?) {
            CC.obtainBuilder("RedPackageComponent").setContext(activity)
                .setActionName("RedPackageInit").addParam("RedPackageInit", redPackParentView).build()
                .call()
        }

        fun createRedPackage() {
            CC.obtainBuilder("RedPackageComponent").setActionName("RedPackageCreate")
                .build().call()
        }

        fun clearRedPackage() {
            CC.obtainBuilder("RedPackageComponent").setActionName("RedPackageClear")
                .build().call()
        }
    }
}
