/*
 * A confirm dialog whose code and optional message are stored in its arguments. An empty message
 * is replaced by a string picked by textOf, which subclasses override to change the default text.
 * OK dismisses the dialog and hands code and message to the callback from setCallback; cancel only
 * dismisses. withArguments fills the arguments for this class and its subclasses' create methods.
 */
package com.melnotia.maimai.pk

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.utils.ResultCallback

/** A PK question with OK and cancel (-1001: take a seat to join the PK); OK calls back with its code. */
open class PkMessageDialog : BaseDialog() {
    private var onOk: ((Int, String) -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.dialog_pk_message

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws if the dialog was built without create or withArguments.
        val code = requireArguments().getInt("code")
        val message = requireArguments().getString("message")
        view.findViewById<TextView>(R.id.pk_message).text = if (message.isNullOrEmpty()) getString(textOf(code)) else message
        view.findViewById<View>(R.id.pk_message_ok).setOnClickListener {
            dismissAllowingStateLoss()
            // A null message reaches the callback as an empty string.
            onOk?.invoke(code, message ?: "")
        }
        view.findViewById<View>(R.id.pk_message_cancel).setOnClickListener { dismissAllowingStateLoss() }
    }

    protected open fun textOf(code: Int): Int = R.string.pk_take_seat

    fun setCallback(callback: (Int, String) -> Unit) {
        onOk = callback
    }

    fun setCallback(callback: ResultCallback<Int, String>) {
        // Wraps the Java-style callback in the same lambda slot, so a later setCallback replaces
        // an earlier one.
        onOk = { code, message -> callback.onCallback(code, message) }
    }

    companion object {
        @JvmStatic
        fun create(code: Int, message: String?): PkMessageDialog = PkMessageDialog().withArguments(code, message)

        @JvmStatic
        fun show(fragment: Fragment, code: Int, callback: (Int, String) -> Unit) {
            // The empty message makes the shown text come from textOf(code).
            val dialog = create(code, "")
            dialog.setCallback(callback)
            dialog.showAllowingStateLoss(fragment.childFragmentManager, "PkMessageDialog")
        }
    }
}

/**
 * Returns the receiver so create can chain it; a null message is stored as null and read back as
 * null.
 */
internal fun <T : BaseDialog> T.withArguments(code: Int, message: String?): T {
    arguments = Bundle().apply {
        putInt("code", code)
        putString("message", message)
    }
    return this
}
