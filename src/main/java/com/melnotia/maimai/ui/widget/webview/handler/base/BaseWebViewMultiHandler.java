/*
 * Holds the fragment softly, so its web view is reached only while the fragment lives. Subclasses
 * register bridge handlers through registerHandler after initHandler, and may load a page's
 * address themselves from shouldOverrideUrlLoading; the fragment calls onDestroy before destroying
 * its web view.
 */
package com.melnotia.maimai.ui.widget.webview.handler.base;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.melnotia.maimai.ui.widget.webview.PTWebViewFragment;

import java.lang.ref.SoftReference;

/** A group of bridge handlers registered together; it may also serve a page's address itself. */
public abstract class BaseWebViewMultiHandler {
    /**
     * Null until initHandler.
     */
    protected SoftReference<PTWebViewFragment> fragmentReference;

    public void initHandler(PTWebViewFragment fragment) {
        fragmentReference = new SoftReference<>(fragment);
    }

    /**
     * Does nothing if initHandler was not called, the fragment was released, or its web view is
     * not there yet.
     */
    public void registerHandler(String name, BridgeHandler handler) {
        BridgeWebView webView = getWebView();
        if (webView != null) {
            webView.registerHandler(name, handler);
        }
    }

    public SoftReference<PTWebViewFragment> getFragmentRef() {
        return fragmentReference;
    }

    public BridgeWebView getWebView() {
        PTWebViewFragment fragment = fragmentReference == null ? null : fragmentReference.get();
        return fragment == null ? null : fragment.getWebView();
    }

    /** True when the handler loaded the address itself. */
    public boolean shouldOverrideUrlLoading(String url) {
        // By default the address is left to the web view.
        return false;
    }

    /**
     * Called while the fragment's web view still exists.
     */
    public void onDestroy() {
    }
}
