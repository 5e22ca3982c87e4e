package com.melnotia.maimai.pk

/** Asks before the PK's gift is sent to a player. */
class PkSendGiftMessageDialog : PkMessageDialog() {

    override fun textOf(code: Int): Int = R.string.pk_send_gift_confirm

    companion object {
        @JvmStatic
        fun create(code: Int, message: String?): PkSendGiftMessageDialog = PkSendGiftMessageDialog().withArguments(code, message)
    }
}
