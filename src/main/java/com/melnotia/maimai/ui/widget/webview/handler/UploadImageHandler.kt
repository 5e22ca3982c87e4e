/*
 * Bridges a web page's image-upload requests to the native photo dialog and returns the uploaded
 * image URL to the page. Both bridge handlers differ only in the square flag passed to
 * selectUploadImage. initHandler registers with the event bus and onDestroy unregisters, so
 * results arrive only between those calls. Each UploadImgEvent is handled on the main thread and
 * forwarded to the page's "uploadImageCb" handler.
 */
package com.melnotia.maimai.ui.widget.webview.handler

import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.melnotia.maimai.base.TakePhotoActivity
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.events.UploadImgEvent
import com.melnotia.maimai.ui.widget.webview.PTWebViewFragment
import com.melnotia.maimai.ui.widget.webview.handler.base.BaseWebViewMultiHandler
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UploadImageHandler : BaseWebViewMultiHandler() {

    override fun initHandler(fragment: PTWebViewFragment?) {
        super.initHandler(fragment)
        registerHandler("handleUploadImage", object : BridgeHandler {
            // The incoming data and callback are ignored, so the page gets no direct reply here;
            // the URL comes back later through uploadImageCb.
            override fun handler(data: String?, function: CallBackFunction?) {
                selectUploadImage(false)
            }
        })
        registerHandler("handleUploadSquareImage", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                selectUploadImage(true)
            }
        })
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun uploadImageCb(event: UploadImgEvent) {
        val url = event.url
        sendUploadImageUrl(url)
    }

    private fun sendUploadImageUrl(url: String) {
        // Nothing is sent when getWebView returns null, and the page's reply is discarded by
        // NoOpCallback.
        getWebView()?.callHandler("uploadImageCb", url, NoOpCallback)
    }

    private object NoOpCallback : CallBackFunction {
        override fun onCallBack(data: String?) {}
    }

    private fun selectUploadImage(square: Boolean) {
        val mActivity = fragmentReference?.get()?.mActivity
        // If the host activity is not a TakePhotoActivity, the request is dropped without any
        // notice to the page.
        if (mActivity is TakePhotoActivity) {
            // 方形图片用1005，其他用1006
            (fragmentReference?.get()?.mActivity as TakePhotoActivity?)?.showTakePhotoDialog(if (square) 1005 else 1006)
        }
    }
}
