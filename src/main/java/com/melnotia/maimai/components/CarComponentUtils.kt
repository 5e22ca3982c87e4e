package com.melnotia.maimai.components

import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.O00000o0

class CarComponentUtils{
    companion object {

        /**
         * Only init passes the activity. Open, close and clear send just an action name to
         * "CarComponent".
         */
        fun initCar(activity: FragmentActivity?) {
            O00000o0.O000000o("CarComponent").O000000o(activity)
                    .O000000o("CarInit").O00000o().O0000oOo()
        }

        fun openCar() {
            O00000o0.O000000o("CarComponent").O000000o("CarOpen").O00000o().O0000oOo()
        }

        fun closeCar() {
            O00000o0.O000000o("CarComponent").O000000o("CarClose").O00000o().O0000oOo()
        }

        fun clearCar() {
            O00000o0.O000000o("CarComponent").O000000o("CarClear").O00000o().O0000oOo()
        }
    }
}
