/*
 * Receives the server reply to closing a call at status 2, as sent by closeChatRequest after the
 * local teardown has already run. The returned order is never read: success is only logged, and
 * failure is logged and toasted unless showServerMsg() returns true.
 */
package com.melnotia.maimai.singlechat

import com.melnotia.log.AppLog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpCallback
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.singlechat.SingleChatManager.Companion.TAG
import com.melnotia.maimai.singlechat.bean.OrderDetails
import com.melnotia.maimai.utils.ToastUtils as ToastHelper
internal class CloseRequestCallback : HttpCallback<HttpResponse<OrderDetails>>() {
    override fun onFailure(e: BaseException) {
        AppLog.tag(TAG).log("close request failed: " + e.message)
        if (!e.showServerMsg()) {
            ToastHelper.showShort(e.message)
        }
    }

    override fun onSuccess(orderDetailsHttpResponse: HttpResponse<OrderDetails>) {
        AppLog.tag(TAG).log("close request success")
    }
}
