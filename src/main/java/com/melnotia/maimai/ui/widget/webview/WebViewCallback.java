package com.melnotia.maimai.ui.widget.webview;

import android.webkit.WebView;

/** What a web page reports while it loads; each host hears the parts it overrides. */
public interface WebViewCallback {

    default void onPageStarted(WebView view, String url) {
    }

    default void onProgressChanged(WebView view, int newProgress) {
    }

    default void onPageFinished(WebView view, String url) {
    }

    default void onReceivedError(WebView view, Exception e) {
    }
}
