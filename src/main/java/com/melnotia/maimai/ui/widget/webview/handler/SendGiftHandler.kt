/*
 * Handles the "sendGift" bridge call by reloading the page and posting a SendGiftEvent on the
 * event bus. The event carries a RoomUserInfo only when data is numeric. The bridge callback is
 * never answered.
 */
package com.melnotia.maimai.ui.widget.webview.handler

import com.github.lzyzsd.jsbridge.CallBackFunction
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.utils.NumberUtils
import com.melnotia.maimai.module.gifs.GiftEvents
import com.melnotia.maimai.net.model.jce.RoomUserInfo
import com.melnotia.maimai.ui.widget.webview.handler.base.BaseWebViewHandler

/**
 * 发送礼物之后的回调
 */
class SendGiftHandler : BaseWebViewHandler() {

    override fun handleName(): String {
        return "sendGift"
    }

    override fun handler(data: String?, function: CallBackFunction?) {
        // 发送礼物之后重新加载webview
        weakFragment()?.get()?.reload()

        val event = GiftEvents.SendGiftEvent()
        // data 为数字时作为用户uid
        if (NumberUtils.isNumeric(data)) {
            val roomUserInfo = RoomUserInfo()
            roomUserInfo.lUid = data!!.toLong()
            event.userInfo = roomUserInfo
        }
        EventBusHelper.post(event)

    }
}
