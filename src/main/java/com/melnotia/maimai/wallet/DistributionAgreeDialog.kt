/*
 * Two-button consent dialog: either button first dismisses the dialog and then tells the listener
 * which choice was made, passing the clicked view.
 */
package com.melnotia.maimai.wallet

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.melnotia.maimai.base.BaseDialog

/** Asks once for consent to the distribution terms before a wallet link that needs them opens. */
class DistributionAgreeDialog : BaseDialog() {
    /**
     * Set only through show(); a dialog the system recreates on its own has no listener, so its
     * buttons then only dismiss it.
     */
    private var listener: Companion.OnAgreeListener? = null

    override fun getLayoutId(): Int = R.layout.dialog_distribution_agree

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tv_distribution_agree).setOnClickListener {
            // Dismissed before the callback, so the listener runs with the dialog already closing.
            dismissAllowingStateLoss()
            listener?.onAgree(it)
        }
        view.findViewById<View>(R.id.tv_distribution_cancel).setOnClickListener {
            dismissAllowingStateLoss()
            listener?.onCancel(it)
        }
    }

    companion object {
        @JvmStatic
        fun show(fm: FragmentManager?, listener: OnAgreeListener) {
            // A null manager shows nothing, and the listener never hears back.
            if (fm == null) return
            val dialog = DistributionAgreeDialog()
            dialog.listener = listener
            dialog.show(fm, "DistributionAgreeDialog")
        }

        interface OnAgreeListener {
            fun onAgree(view: View)
            fun onCancel(view: View)
        }
    }
}
