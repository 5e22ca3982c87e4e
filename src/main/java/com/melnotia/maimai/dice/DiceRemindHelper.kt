package com.melnotia.maimai.dice

/** The bet dialog's "don't remind me again": stored by DiceManager. */
class DiceRemindHelper private constructor() {
    companion object {
        private val instance = DiceRemindHelper()

        fun getInstance(): DiceRemindHelper = instance
    }

    fun hideRemind() {
        DiceManager.instance.setHideRemind()
    }
}
