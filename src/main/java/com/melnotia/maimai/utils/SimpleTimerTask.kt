package com.melnotia.maimai.utils

import java.util.TimerTask

/** A TimerTask whose run is [onSuccess]. */
abstract class SimpleTimerTask : TimerTask() {
    override fun run() = onSuccess()

    abstract fun onSuccess()
}
