// Stand-in for JsBridge's BridgeWebView (com.github.lzyzsd.jsbridge): a page calls window.WebViewJavascriptBridge
// callHandler(name, data, callback) / registerHandler(name, fn) / init(fn); the app registers BridgeHandlers and calls the
// page's handlers. Messages go to the app through addJavascriptInterface and back to the page through evaluateJavascript.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    static final String NATIVE = "WebViewJavascriptBridgeNative";
    static final String PAGE_BRIDGE = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var h={},c={},n=0,N=window." + NATIVE + ";function s(m){N.send(JSON.stringify(m));}"
            + "var B=window.WebViewJavascriptBridge={registerHandler:function(k,f){h[k]=f;},"
            + "callHandler:function(k,d,f){var m={handlerName:k,data:d};if(f){m.callbackId='cb_'+(++n);c[m.callbackId]=f;}s(m);},"
            + "send:function(d,f){B.callHandler(null,d,f);},init:function(f){B._messageHandler=f;},"
            + "_handleMessageFromNative:function(j){var m=JSON.parse(j);if(m.responseId){var f=c[m.responseId];"
            + "delete c[m.responseId];if(f)f(m.responseData);return;}var r=function(d){if(m.callbackId)s({responseId:m.callbackId,responseData:d});};"
            + "var g=h[m.handlerName]||B._messageHandler;if(g)g(m.data,r);}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);})();";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private BridgeHandler defaultHandler;
    private long lastId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageSide(), NATIVE);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    public void unregisterHandler(String handlerName) {
        handlers.remove(handlerName);
    }

    /** Takes the page's messages that name no registered handler. */
    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** Calls the page's handler; callBack gets its answer. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callBack != null) {
                String id = "java_cb_" + (++lastId);
                callbacks.put(id, callBack);
                message.put("callbackId", id);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // The message is evaluated at once. JsBridge queues messages until the page has finished
        // loading; here a call made before onPageFinished reaches a page that has no bridge yet
        // and is dropped, and its callBack stays registered and is never called.
        toPage(message);
    }

    public void send(String data, CallBackFunction callBack) {
        callHandler(null, data, callBack);
    }

    void evaluate(String script) {
        evaluateJavascript(script, null);
    }

    private void toPage(JSONObject message) {
        evaluate("WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(message.toString()) + ");");
    }

    private void fromPage(String json) {
        final JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        String responseId = message.optString("responseId", null);
        if (responseId != null) {
            CallBackFunction callBack = callbacks.remove(responseId);
            if (callBack != null) {
                callBack.onCallBack(message.optString("responseData", null));
            }
            return;
        }
        final String callbackId = message.optString("callbackId", null);
        BridgeHandler handler = handlers.get(message.optString("handlerName", null));
        if (handler == null) {
            handler = defaultHandler;
        }
        // A message that names no registered handler, with no default handler set, is dropped and
        // the page's callback never gets an answer. JsBridge instead starts with a default handler
        // that answers every such call.
        if (handler == null) {
            return;
        }
        handler.handler(message.optString("data", null), data -> {
            if (callbackId == null) {
                return;
            }
            JSONObject response = new JSONObject();
            try {
                response.put("responseId", callbackId);
                response.put("responseData", data);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            main.post(() -> toPage(response));
        });
    }

    /** The page calls this on a binder thread; messages are handled on the main thread. */
    private class PageSide {
        @JavascriptInterface
        public void send(final String json) {
            main.post(() -> fromPage(json));
        }
    }
}
