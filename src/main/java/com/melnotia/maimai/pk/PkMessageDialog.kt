package com.melnotia.maimai.pk

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseDialogFragment
import com.melnotia.maimai.utils.ResultCallback

/** Asks the user to confirm a PK step (code -1000: accept a PK, taking a free seat); OK answers the callback. */
class PkMessageDialog : BaseDialogFragment() {
    private var callback: ResultCallback<Int, String>? = null

    fun setCallback(callback: ResultCallback<Int, String>?) {
        this.callback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val code = arguments?.getInt("code") ?: 0
        val message = arguments?.getString("message") ?: ""
        return AlertDialog.Builder(requireContext())
            .setMessage(if (message.isEmpty()) getString(R.string.pk_accept_confirm) else message)
            .setPositiveButton(R.string.ok) { _, _ -> callback?.onCallback(code, message) }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    companion object {
        fun create(code: Int, message: String?): PkMessageDialog {
            val dialog = PkMessageDialog()
            dialog.arguments = Bundle().apply {
                putInt("code", code)
                putString("message", message)
            }
            return dialog
        }
    }
}
