/*
 * Drives the sing room through "SingComponent" over CC. initSing hands over the host FrameLayout,
 * while clearSing, destroySing and openSingSearch ignore their results; singRoomIsPlaying is the
 * only method that reads a result.
 */
package com.melnotia.maimai.components

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC

class SingComponentUtils {
    companion object {
        /**
         * Unlike the activity, singView is non-null, and it is sent under the key "SingInit".
         */
        fun initSing(activity: FragmentActivity?, singView: FrameLayout) {
            CC.obtainBuilder("SingComponent").setContext(activity).setActionName("SingInit")
                .addParam("SingInit", singView).build().call()
        }

        fun clearSing() {
            CC.obtainBuilder("SingComponent").setActionName("SingClear").build().call()
        }

        fun destroySing() {
            CC.obtainBuilder("SingComponent").setActionName("SingDestroy").build().call()
        }

        fun openSingSearch() {
            CC.obtainBuilder("SingComponent").setActionName("SingOpenSearch").build().call()
        }

        /**
         * Reads the Boolean stored under "SingIsPlaying" in the call result, and falls back to
         * false when the result holds no such item.
         */
        fun singRoomIsPlaying(): Boolean {
            return CC.obtainBuilder("SingComponent")
                .setActionName("SingIsPlaying")
                .build()
                .call()
                .getDataItem("SingIsPlaying", false)
        }
    }
}
