/*
 * Builds the page from a config in its arguments: onInitView finds the views, wires a web view
 * client and chrome client, registers both handler lists on the web view, then loads the address.
 * Handlers reach back through this fragment to set the title, hide the head, turn on refresh or
 * load again. Page events also go to an optional WebViewCallback, and back presses pass through an
 * optional BackPressListener before the page's history.
 */
package com.melnotia.maimai.ui.widget.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.dallevex.keke.R;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.melnotia.maimai.CookieHelper;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.ui.widget.HeadView;
import com.melnotia.maimai.ui.widget.webview.handler.ClipboardHandler;
import com.melnotia.maimai.ui.widget.webview.handler.CmdHandler;
import com.melnotia.maimai.ui.widget.webview.handler.DownloadImageHandler;
import com.melnotia.maimai.ui.widget.webview.handler.EnableRefreshHandler;
import com.melnotia.maimai.ui.widget.webview.handler.HtmlCacheFileHandler;
import com.melnotia.maimai.ui.widget.webview.handler.NavigationHandler;
import com.melnotia.maimai.ui.widget.webview.handler.PlayHorseHandler;
import com.melnotia.maimai.ui.widget.webview.handler.SendGiftHandler;
import com.melnotia.maimai.ui.widget.webview.handler.ShareHandler;
import com.melnotia.maimai.ui.widget.webview.handler.TitleHandler;
import com.melnotia.maimai.ui.widget.webview.handler.UpdateAristocracyHandler;
import com.melnotia.maimai.ui.widget.webview.handler.UploadImageHandler;
import com.melnotia.maimai.ui.widget.webview.handler.base.BaseWebViewHandler;
import com.melnotia.maimai.ui.widget.webview.handler.base.BaseWebViewMultiHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.Arrays;
import java.util.List;

/**
 * A web page of the app: a bridge web view whose page calls the handlers of webview/handler, under
 * an optional title bar and progress bar, with pull-to-refresh when the page asks for it. The
 * login cookies are set before each load.
 */
public class PTWebViewFragment extends BaseFragment {
    /**
     * Arguments key of the serialized PTWebViewConfig.
     */
    private static final String KEY_CONFIG = "config";

    /** Asked on a back press: first onBackPressed, then, with no page to go back to, onDismissRequested. */
    public interface BackPressListener {
        /**
         * Return true to take the press; the defaults take nothing.
         */
        default boolean onBackPressed() {
            return false;
        }

        default boolean onDismissRequested() {
            return false;
        }
    }

    /**
     * Set on attach; the head's back button finishes it when the page cannot go back.
     */
    public FragmentActivity mActivity;
    private PTWebViewConfig config;
    private BridgeWebView webView;
    private HeadView headView;
    private ProgressBar progressBar;
    private SmartRefreshLayout refreshLayout;
    private WebViewCallback webViewCallback;
    private BackPressListener backPressListener;
    /**
     * Registered by name on the web view in onInitView; one instance per fragment.
     */
    private final List<BaseWebViewHandler> handlers = Arrays.asList(new ClipboardHandler(), new CmdHandler(),
            new DownloadImageHandler(), new EnableRefreshHandler(), new NavigationHandler(), new SendGiftHandler(), new ShareHandler(),
            new TitleHandler(), new UpdateAristocracyHandler());
    /**
     * Given this fragment in onInitView; they may register their own names and take over page
     * addresses.
     */
    private final List<BaseWebViewMultiHandler> multiHandlers = Arrays.asList(new HtmlCacheFileHandler(),
            new PlayHorseHandler(), new UploadImageHandler());

    /**
     * The config is kept in the arguments so a recreated fragment gets it back.
     */
    public static PTWebViewFragment newInstance(PTWebViewConfig config) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_CONFIG, config);
        PTWebViewFragment fragment = new PTWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pt_webview;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public boolean useImmersionMode() {
        return false;
    }

    /**
     * Order matters: the web view must be found before the handlers attach, since they register on
     * it, and the load comes last so the page finds every handler in place. A config set earlier
     * by loadUrl(String) is kept.
     */
    @Override
    protected void onInitView() {
        if (config == null) {
            config = configFromArguments();
        }
        headView = findViewById(R.id.web_head);
        progressBar = findViewById(R.id.web_progress);
        refreshLayout = findViewById(R.id.web_refresh);
        webView = findViewById(R.id.web_view);
        headView.setVisibility(config.showTitleBar ? View.VISIBLE : View.GONE);
        headView.setTitleText(config.title);
        headView.setBackListener(v -> {
            // Finishes the activity only when no listener took the press and the page has no
            // history.
            if (!goBack() && mActivity != null) {
                mActivity.finish();
            }
        });
        progressBar.setVisibility(config.showProgressBar ? View.VISIBLE : View.GONE);
        // Off until setRefreshEnabled turns it on; a pull reloads the current page.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(layout -> reload());
        setOnBackPressedListener(this::goBack);
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The first multi handler that returns true ends the search; with none, false lets
                // the web view load the address itself.
                for (BaseWebViewMultiHandler handler : multiHandlers) {
                    if (handler.shouldOverrideUrlLoading(url)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (webViewCallback != null) {
                    webViewCallback.onPageStarted(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Ends a pull-to-refresh and hides the bar once the page is done.
                refreshLayout.finishRefresh();
                progressBar.setVisibility(View.GONE);
                if (webViewCallback != null) {
                    webViewCallback.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame errors are passed on, so a failing image or script inside the
                // page does not raise one.
                if (webViewCallback != null && request.isForMainFrame()) {
                    webViewCallback.onReceivedError(view, new Exception(String.valueOf(error.getDescription())));
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100.
                progressBar.setProgress(newProgress);
                if (webViewCallback != null) {
                    webViewCallback.onProgressChanged(view, newProgress);
                }
            }
        });
        for (BaseWebViewHandler handler : handlers) {
            handler.attach(this);
        }
        // The multi handlers get the fragment only; each registers through it as it needs.
        for (BaseWebViewMultiHandler handler : multiHandlers) {
            handler.initHandler(this);
        }
        loadUrl();
    }

    @Override
    public void onDestroyView() {
        // Handlers are told before the web view is destroyed, so they can still reach it.
        for (BaseWebViewMultiHandler handler : multiHandlers) {
            handler.onDestroy();
        }
        webView.destroy();
        super.onDestroyView();
    }

    /** Back in the page's history, else the listener's choice; false when nothing took the press. */
    private boolean goBack() {
        // Order: the listener first, then the page's history, then a dismiss request. Say the
        // listener declines and the page has history: the web view goes back and true is returned.
        if (backPressListener != null && backPressListener.onBackPressed()) {
            return true;
        }
        if (canGoBack()) {
            webView.goBack();
            return true;
        }
        return backPressListener != null && backPressListener.onDismissRequested();
    }

    public BridgeWebView getWebView() {
        return webView;
    }

    /**
     * Loads the config's address; with no config nothing is loaded.
     */
    public void loadUrl() {
        loadUrl(config == null ? null : config.url);
    }

    /** Loads the address with the login cookies; before the view exists it only becomes the page to load. */
    public void loadUrl(String url) {
        // Before onInitView the config is built here, so onInitView keeps it and loads this
        // address then.
        if (config == null && url != null) {
            config = configFromArguments();
        }
        if (config != null) {
            config.url = url;
        }
        // A null or empty address is only stored, never loaded.
        if (webView != null && url != null && !url.isEmpty()) {
            CookieHelper.resetCookies(mContext);
            webView.loadUrl(url);
        }
    }

    /** The config passed in the arguments, or a default one. */
    private PTWebViewConfig configFromArguments() {
        // Falls back to an empty config, with bars shown, when the arguments hold none.
        PTWebViewConfig given = getArguments() == null ? null : (PTWebViewConfig) getArguments().getSerializable(KEY_CONFIG);
        return given == null ? new PTWebViewConfig(null) : given;
    }

    /**
     * The setters below do nothing before onInitView has found their views.
     */
    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void setTitle(String title) {
        if (headView != null) {
            headView.setTitleText(title);
        }
    }

    public void setNavigationHidden(boolean hidden) {
        if (headView != null) {
            headView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    public void setRefreshEnabled(boolean enabled) {
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(enabled);
        }
    }

    /**
     * Read at each page event, so it may be set before or after the view exists.
     */
    public void setWebViewCallback(WebViewCallback callback) {
        webViewCallback = callback;
    }

    /**
     * Read at each back press.
     */
    public void setBackPressListener(BackPressListener listener) {
        backPressListener = listener;
    }
}
