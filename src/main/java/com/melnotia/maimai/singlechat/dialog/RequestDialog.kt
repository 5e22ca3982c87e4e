/*
 * The host's ringing dialog. create puts the order into the arguments, and onViewCreated reads it
 * back to show the visitor's name and the price and to wire both buttons. Accept asks the server
 * first and opens the call page only on an ok answer. Refuse sends its request and closes the
 * dialog without waiting for a reply.
 */
package com.melnotia.maimai.singlechat.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melnotia.kito.singlechat.R
import com.melnotia.maimai.base.BaseDialogFragment
import com.melnotia.maimai.common.util.s
import com.melnotia.maimai.singlechat.SingleChatManager
import com.melnotia.maimai.singlechat.activity.SingleChatActivity
import com.melnotia.maimai.singlechat.api.SingleChatApi
import com.melnotia.maimai.singlechat.bean.OrderDetails
import com.melnotia.maimai.utils.ToastUtils

/** The host's ringing dialog for a caller's request: accept opens the call, refuse ends it. */
class RequestDialog : BaseDialogFragment() {

    companion object {
        @JvmStatic
        fun create(order: OrderDetails): RequestDialog {
            val dialog = RequestDialog()
            dialog.arguments = Bundle().apply { putSerializable("order", order) }
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.dialog_single_chat_request, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val order = requireArguments().getSerializable("order") as OrderDetails
        view.findViewById<TextView>(R.id.single_chat_request_text).text =
                s(R.string.single_chat_request, order.visit?.nickname, order.price.toString())
        view.findViewById<View>(R.id.single_chat_accept).setOnClickListener {
            // The dialog is dismissed right after this request is sent, so the reply is handled
            // after the dialog is gone. activity may be null by then, and SingleChatActivity.start
            // then uses the Application context with a new task.
            SingleChatApi.accept(order.orderId).subscribe({ r ->
                if (r.isOk) SingleChatActivity.start(activity) else ToastUtils.showShort(r.message)
            }, { e -> ToastUtils.showShort(e.message) })
            dismissAllowingStateLoss()
        }
        view.findViewById<View>(R.id.single_chat_refuse).setOnClickListener {
            // A failure is only toasted. An ok answer changes nothing here.
            SingleChatApi.refuse(order.orderId).subscribe({ }, { e -> ToastUtils.showShort(e.message) })
            // Sets the manager's order to 3 at once, before the server replies.
            // SingleChatComponent's close and chatting checks look for 1 or 2, so they no longer
            // match this order.
            SingleChatManager.instance.orderDetails?.status = 3
            dismissAllowingStateLoss()
        }
    }
}
