package com.melnotia.maimai.ui.widget.webview;

import java.io.Serializable;

/** What a web page shows: its address, title bar and progress bar. */
public class PTWebViewConfig implements Serializable {
    public String url;
    public String title;
    public boolean showTitleBar = true;
    public boolean showProgressBar = true;

    public PTWebViewConfig(String url) {
        this.url = url;
    }
}
