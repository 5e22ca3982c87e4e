/*
 * Copies a non-empty string from the page's JavaScript to the system clipboard through the hosting
 * fragment's activity. It answers the bridge callback with "1" for a non-empty payload or "0" for
 * an empty or null one.
 */
package com.melnotia.maimai.ui.widget.webview.handler;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.melnotia.maimai.ui.widget.webview.PTWebViewFragment;
import com.melnotia.maimai.ui.widget.webview.handler.base.BaseWebViewHandler;

import java.lang.ref.SoftReference;

/**
 *
 * 复制到剪贴板
 *
 */
public final class ClipboardHandler extends BaseWebViewHandler {

    @Override
    public String handleName() {
        return "handleClipboard";
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        if (!TextUtils.isEmpty(data)) {
            ClipboardManager manager = null;
            SoftReference<PTWebViewFragment> reference = getFragmentRef();
            // Any link in this chain may be null: no reference, a cleared soft reference, or no
            // activity. The manager then stays null and nothing is copied.
            PTWebViewFragment fragment = reference != null ? reference.get() : null;
            FragmentActivity activity = fragment != null ? fragment.mActivity : null;
            if (activity != null) {
                manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            }
            ClipData clipData = ClipData.newPlainText("Copy", data);
            if (manager != null) {
                manager.setPrimaryClip(clipData);
            }
            // The reply depends only on the payload being non-empty, not on whether a clip was
            // actually set.
            if (function != null)
                function.onCallBack("1");
        } else {
            if (function != null)
                function.onCallBack("0");
        }
    }
}
