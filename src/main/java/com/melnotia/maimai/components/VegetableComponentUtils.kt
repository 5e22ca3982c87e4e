/*
 * Forwards vegetable init, open, close and clear actions to "VegetableComponent" through CC and
 * ignores the results.
 */
package com.melnotia.maimai.components

import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC

class VegetableComponentUtils {
    companion object {
        /**
         * Only initVegetable sets a context, taken from the possibly null activity; the other
         * actions send neither a context nor parameters.
         */
        fun initVegetable(activity: FragmentActivity?) {
            CC.obtainBuilder("VegetableComponent").setContext(activity)
                .setActionName("VegetableInit").build().call()
        }

        fun openVegetable() {
            CC.obtainBuilder("VegetableComponent").setActionName("VegetableOpen").build()
                .call()
        }

        fun closeVegetable() {
            CC.obtainBuilder("VegetableComponent").setActionName("VegetableClose").build()
                .call()
        }

        fun clearVegetable() {
            CC.obtainBuilder("VegetableComponent").setActionName("VegetableClear").build()
                .call()
        }
    }
}
