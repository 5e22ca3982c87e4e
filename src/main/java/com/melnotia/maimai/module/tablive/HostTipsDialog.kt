/*
 * Shows a server refusal as a title built from its code, followed by the message, and closes on
 * the OK button. create stores both values in the arguments bundle, which onViewCreated reads
 * back.
 */
package com.melnotia.maimai.module.tablive

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseDialog

/** The order switch was refused (codes 12009 and 12010): the server's message and its code. */
class HostTipsDialog : BaseDialog() {

    override fun getLayoutId(): Int = R.layout.dialog_host_tips

    override fun bindMessages(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments the code falls back to 0, and the title is still formatted with it.
        val code = arguments?.getInt(KEY_CODE) ?: 0
        view.findViewById<TextView>(R.id.host_tips_title).text = getString(R.string.host_tips_title, code)
        // The message view is left empty when no message was stored.
        view.findViewById<TextView>(R.id.host_tips_message).text = arguments?.getString(KEY_MESSAGE)
        // dismissAllowingStateLoss closes the dialog even after the host's state has been saved.
        view.findViewById<View>(R.id.host_tips_ok).setOnClickListener { dismissAllowingStateLoss() }
    }

    companion object HostTipsDialogFactory {
        private const val KEY_CODE = "code"
        private const val KEY_MESSAGE = "message"

        /**
         * Both values go into arguments so they survive the dialog's recreation.
         */
        fun create(code: Int, message: String): HostTipsDialog {
            return HostTipsDialog().apply {
                arguments = Bundle().apply {
                    putInt(KEY_CODE, code)
                    putString(KEY_MESSAGE, message)
                }
            }
        }
    }
}
