package com.melnotia.maimai.ui.widget.webview.handler.base;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.melnotia.maimai.ui.widget.webview.PTWebViewFragment;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

/** A bridge handler that a web page calls by its handleName; it reaches the page's fragment and web view. */
public abstract class BaseWebViewHandler implements BridgeHandler {
    private SoftReference<PTWebViewFragment> fragmentRef;

    public abstract String handleName();

    /** Registers the handler on the fragment's web view. */
    public void attach(PTWebViewFragment fragment) {
        fragmentRef = new SoftReference<>(fragment);
        fragment.getWebView().registerHandler(handleName(), this);
    }

    public SoftReference<PTWebViewFragment> getFragmentRef() {
        return fragmentRef;
    }

    public Reference<PTWebViewFragment> weakFragment() {
        return fragmentRef;
    }

    public BridgeWebView getWebView() {
        PTWebViewFragment fragment = fragmentRef == null ? null : fragmentRef.get();
        return fragment == null ? null : fragment.getWebView();
    }

    public BridgeWebView webView() {
        return getWebView();
    }
}
