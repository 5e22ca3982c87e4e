/*
 * Shows the ended call's summary as a dialog fragment. show stores the order in the arguments as a
 * Serializable, and onViewCreated reads it back, formats the duration and appends the server's
 * text. Because the order travels in the arguments, a recreated fragment still has it.
 */
package com.melnotia.maimai.singlechat.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.melnotia.kito.singlechat.R
import com.melnotia.maimai.base.BaseDialogFragment
import com.melnotia.maimai.common.util.s
import com.melnotia.maimai.singlechat.bean.OrderDetails

/** The summary after a call: who it was with, how long it lasted and the server's text. */
class AppraiseDialog : BaseDialogFragment() {

    companion object {
        const val TAG = "SingleChatManager-AppraiseDialog"

        @JvmStatic
        fun show(fm: FragmentManager?, order: OrderDetails?) {
            // A null order shows nothing, which keeps the non-null cast in onViewCreated valid.
            if (order == null) return
            val dialog = AppraiseDialog()
            dialog.arguments = Bundle().apply { putSerializable("order", order) }
            // Allows state loss, so a call that ends while the host activity has saved its state
            // does not throw.
            dialog.showAllowingStateLoss(fm, TAG)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.dialog_single_chat_appraise, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val order = requireArguments().getSerializable("order") as OrderDetails
        val seconds = order.durationSeconds
        // With durationSeconds 75 this gives "01:15". The server's body is added on its own line
        // only when it is present.
        view.findViewById<TextView>(R.id.single_chat_appraise_text).text =
                s(R.string.single_chat_ended, String.format("%02d:%02d", seconds / 60, seconds % 60)) +
                        (order.dialog?.body?.let { "\n" + it } ?: "")
        view.findViewById<View>(R.id.single_chat_appraise_ok).setOnClickListener { dismissAllowingStateLoss() }
    }
}
