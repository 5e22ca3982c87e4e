/*
 * Sets the hosting fragment's title to the raw payload from the page. It does nothing when the
 * fragment reference is absent or cleared, and never replies.
 */
package com.melnotia.maimai.ui.widget.webview.handler;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.melnotia.maimai.ui.widget.webview.PTWebViewFragment;
import com.melnotia.maimai.ui.widget.webview.handler.base.BaseWebViewHandler;

import java.lang.ref.SoftReference;

/**
 *
 * 设置标题
 *
 */
public final class TitleHandler extends BaseWebViewHandler {
    @Override
    public String handleName() {
        return "setNavigatorTitle";
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        SoftReference<PTWebViewFragment> reference = getFragmentRef();
        if (reference != null) {
            PTWebViewFragment fragment = reference.get();
            if (fragment != null) {
                // The payload is passed on unchecked, so null or empty strings reach setTitle as
                // they are.
                fragment.setTitle(data);
            }
        }
    }
}
