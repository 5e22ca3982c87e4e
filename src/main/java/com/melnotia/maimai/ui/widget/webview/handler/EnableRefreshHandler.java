/*
 * Turns refresh support of the hosting fragment on or off from a numeric flag sent by the page,
 * and echoes the result through the bridge callback.
 */
package com.melnotia.maimai.ui.widget.webview.handler;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.melnotia.maimai.common.AppCommon;
import com.melnotia.maimai.ui.widget.webview.PTWebViewFragment;
import com.melnotia.maimai.ui.widget.webview.handler.base.BaseWebViewHandler;

import java.lang.ref.SoftReference;

/**
 *
 * 设置页面是否支持刷新
 *
 */
public final class EnableRefreshHandler extends BaseWebViewHandler {
    @Override
    public String handleName() {
        return "enableRefresh";
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        if (com.melnotia.maimai.utils.NumberUtils.isNumeric(data)) {
            // Only the value 1 enables refresh; any other number, such as 0 or 2, disables it.
            boolean status = data != null && Integer.valueOf(data) == 1;
            //设置是否支持刷新
            SoftReference<PTWebViewFragment> reference = getFragmentRef();
            PTWebViewFragment fragment = reference != null ? reference.get() : null;
            if (fragment != null) {
                fragment.setRefreshEnabled(status);
            }

            if (function != null) {
                // Replies "enableRefresh:true" or "enableRefresh:false" even when the fragment is
                // gone and nothing changed. Non-numeric input gets "enableRefresh:failed".
                function.onCallBack("enableRefresh:" + status);
            }
        } else {
            if (function != null) {
                function.onCallBack("enableRefresh:" + "failed");
            }
        }
    }
}
