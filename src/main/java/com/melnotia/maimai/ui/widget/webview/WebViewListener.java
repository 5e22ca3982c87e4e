/*
 * Receives a WebView's load progress, load errors, and the URL of each finished page.
 */
package com.melnotia.maimai.ui.widget.webview;

import android.webkit.WebView;

public interface WebViewListener {

    void onPageProgress(WebView view, int newProgress);
    void onPageError(WebView view, Exception e);
    void onPageFinished(WebView view, String url);

}
