/*
 * Shows or hides the hosting fragment's navigation bar from a numeric flag sent by the page. No
 * reply is sent through the bridge callback on any path.
 */
package com.melnotia.maimai.ui.widget.webview.handler;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.melnotia.maimai.common.AppCommon;
import com.melnotia.maimai.ui.widget.webview.PTWebViewFragment;
import com.melnotia.maimai.ui.widget.webview.handler.base.BaseWebViewHandler;

import java.lang.ref.SoftReference;

/**
 *
 * 设置界面是否显示导航栏
 *
 */
public final class NavigationHandler extends BaseWebViewHandler {
    @Override
    public String handleName() {
        return "navigationHidden";
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        if (com.melnotia.maimai.utils.NumberUtils.isNumeric(data)) {
            // The value 1 passes true to setNavigationHidden, and any other number, such as 0,
            // passes false. Non-numeric input changes nothing.
            boolean status = data != null && Integer.valueOf(data) == 1;
            //处理是否显示
            SoftReference<PTWebViewFragment> reference = getFragmentRef();
            PTWebViewFragment fragment = reference != null ? reference.get() : null;
            if (fragment != null) {
                fragment.setNavigationHidden(status);
            }
        }
    }
}
