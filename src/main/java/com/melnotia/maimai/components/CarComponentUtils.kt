/*
 * Drives "CarComponent" through CC calls, with one action name per method and each result
 * discarded.
 */
package com.melnotia.maimai.components

import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC

class CarComponentUtils{
    companion object {

        /**
         * The activity may be null and is handed to setContext as it is; no other call here is
         * given a context.
         */
        fun initCar(activity: FragmentActivity?) {
            CC.obtainBuilder("CarComponent").setContext(activity)
                    .setActionName("CarInit").build().call()
        }

        fun openCar() {
            CC.obtainBuilder("CarComponent").setActionName("CarOpen").build().call()
        }

        fun closeCar() {
            CC.obtainBuilder("CarComponent").setActionName("CarClose").build().call()
        }

        fun clearCar() {
            CC.obtainBuilder("CarComponent").setActionName("CarClear").build().call()
        }
    }
}
