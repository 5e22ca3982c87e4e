/*
 * Integer constants that name the phases of a race; the class holds no state or behavior.
 */
package com.melnotia.maimai.car.bean

class RaceState {
    companion object {
        const val STATE_DEFAULT = 0
        const val STATE_WAIT_BET = 1
        const val STATE_SETTLE = 2
        const val STATE_RACE = 3
        const val STATE_SNAPSHOT = 4
        const val STATE_SHOW_WIN = 5
    }
}
