/*
 * Receives the server reply to cancelling an outgoing call request, as sent by cancelChatRequest.
 * Success is only logged, and failure is logged and may raise a short toast.
 */
package com.melnotia.maimai.singlechat

import com.melnotia.log.AppLog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpCallback
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.singlechat.SingleChatManager.Companion.TAG
import com.melnotia.maimai.utils.ToastUtils as ToastHelper
internal class CancelChatRequestCallback : HttpCallback<HttpResponse<String>>() {
    override fun onFailure(e: BaseException?) {
        AppLog.tag(TAG).log("chat cancel request failed：" + e?.message)
        // A null exception is only logged, and the toast is skipped whenever showServerMsg()
        // returns true.
        if (e!= null && !e.showServerMsg()) {
            ToastHelper.showShort(e.message)
        }
    }

    override fun onSuccess(stringHttpResponse: HttpResponse<String>?) {
        AppLog.tag(TAG).log("chat cancel request success")
    }
}
