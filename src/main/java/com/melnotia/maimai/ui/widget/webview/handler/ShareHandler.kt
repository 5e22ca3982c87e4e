/*
 * Runs a native share for the "handleShare" bridge call. It maps the requested type to a
 * ShareInfo, fills the link, image, title and text, and calls ShareManager.share. The outcome goes
 * back to the page as a separate call to the JS handler "handleShareCb", not through the bridge
 * callback, which is never invoked.
 */
package com.melnotia.maimai.ui.widget.webview.handler

import android.text.TextUtils
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.melnotia.kito.share.ShareCallback
import com.melnotia.kito.share.ShareInfo
import com.melnotia.kito.share.ShareManager
import com.melnotia.log.Logger
import com.melnotia.maimai.ui.widget.webview.handler.base.BaseWebViewHandler
import org.json.JSONException
import org.json.JSONObject

/**
 * 原生分享
 */
class ShareHandler : BaseWebViewHandler() {

    override fun handleName(): String {
        return "handleShare"
    }

    override fun handler(data: String?, function: CallBackFunction?) {
        // Empty data ends here with no share and no reply to the page.
        if (TextUtils.isEmpty(data)) {
            return
        }
        try {
            val jsonObject = JSONObject(data)
            val type = jsonObject.optString("type")

            var shareInfo: ShareInfo? = null
            // The match is exact and case-sensitive, so "Facebook" gets no ShareInfo.
            when (type) {
                "facebook" -> {
                    shareInfo = ShareInfo(1)
                }
                "whatsapp" -> {
                    shareInfo = ShareInfo(3)
                }
            }

            // Unsupported types stop here without telling the page.
            shareInfo ?: return

            // Missing fields become "" rather than failing the share.
            val url: String = jsonObject.optString("url")
            val title: String = jsonObject.optString("title")
            val message: String = jsonObject.optString("message")
            val imgUrl: String = jsonObject.optString("imgUrl")
            with(shareInfo) {
                // 分享url
                this.url = url
                // 分享详情图片
                cover = imgUrl
                // 分享标题
                this.title = title
                // 内容
                content = message
            }
            // Each of the three outcomes logs a line and reports a code for the original type.
            ShareManager.share(weakFragment()?.get()?.mActivity, shareInfo, object : ShareCallback {
                override fun onSuccess() {
                    Logger.forTag(TAG).info("Share onSuccess")
                    onShareCallback(type, 0)
                }

                override fun onCancel() {
                    Logger.forTag(TAG).info("Share onCancel")
                    onShareCallback(type, 1)
                }

                override fun onError(e: Exception?) {
                    Logger.forTag(TAG).info("Share onError")
                    onShareCallback(type, 2)
                }
            })

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * For example, a cancelled WhatsApp share sends {"type":"whatsapp","code":1}. If webView() is
     * null, nothing is sent.
     */
    private fun onShareCallback(type: String, code: Int) {
        try {
            val jsonObject = JSONObject()
            with(jsonObject) {
                put("type", type)
                put("code", code) // 0 分享成功 1. 分享取消 2.分享失败
            }
            webView()?.callHandler("handleShareCb", jsonObject.toString(), null)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    companion object {
        private const val TAG = "ShareHandler"
    }


}
