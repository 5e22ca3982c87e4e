/*
 * A dialog with a text field and two buttons: cancel dismisses it, and confirm passes this dialog
 * and the field to the host activity when that activity is a Callback. Confirm neither checks the
 * word nor dismisses the dialog; the host does both.
 */
package com.melnotia.maimai.module.friendship

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.utils.Callback

/** Ending the couple: the user types the break-up word; the page it belongs to checks it (onCallback). */
class RemoveCpDialog : BaseDialog() {

    companion object {
        fun newInstance() = RemoveCpDialog()
    }

    override fun getLayoutId(): Int = R.layout.dialog_remove_cp

    override fun canceledOnTouchOutside(): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val word = view.findViewById<EditText>(R.id.et_remove_cp)
        view.findViewById<View>(R.id.btn_remove_cp_cancel).setOnClickListener { dismissAllowingStateLoss() }
        view.findViewById<View>(R.id.btn_remove_cp_ok).setOnClickListener {
            // Generic types are erased, so as? checks only that the activity is a Callback; when
            // it isn't one, the tap does nothing.
            @Suppress("UNCHECKED_CAST")
            (activity as? Callback<RemoveCpDialog, EditText>)?.onCallback(this, word)
        }
    }
}
