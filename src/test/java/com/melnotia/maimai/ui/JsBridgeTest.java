/*
 * Checks both directions of the web bridge without loading a page. A message sent as the page
 * sends it reaches the registered handler, and the handler's answer is evaluated back in
 * JavaScript under the page's callback id. A call from the app gets a generated id that the page's
 * reply must echo. pageSends invokes the bridge's JavaScript interface by reflection and drains
 * the main looper so the queued work has run before each check.
 */
package com.melnotia.maimai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** The web pages' command handlers answer through the bridge; a page calls by name and gets the handler's answer. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    private static void pageSends(BridgeWebView web, String json) throws Exception {
        // The page reaches the app through the interface registered under this name, and the
        // shadow exposes that object so its send method can be called directly.
        Object page = shadowOf(web).getJavascriptInterface("WebViewJavascriptBridgeNative");
        Method send = page.getClass().getMethod("send", String.class);
        // setAccessible lets the reflective call through even when the interface's class is not
        // public.
        send.setAccessible(true);
        send.invoke(page, json);
        // Runs the main looper's queued work so the handler has answered before the test reads the
        // evaluated script.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageCallReachesTheHandlerAndItsAnswerGoesBackUnderTheCallbackId() throws Exception {
        BridgeWebView web = new BridgeWebView(RuntimeEnvironment.getApplication());
        web.registerHandler("setTitle", (data, function) -> function.onCallBack("title:" + data));

        pageSends(web, "{\"handlerName\":\"setTitle\",\"data\":\"Rank\",\"callbackId\":\"cb_1\"}");

        String js = shadowOf(web).getLastEvaluatedJavascript();
        // The answer is embedded in the script as a quoted JSON string, so its quotes appear
        // escaped.
        assertTrue(js, js.contains("\\\"responseId\\\":\\\"cb_1\\\"") && js.contains("title:Rank"));

        // A one-element array, because the callback lambda can only write to an effectively final
        // holder.
        String[] answer = {null};
        web.callHandler("pageReady", "x", data -> answer[0] = data);
        // Calls from the app are numbered with ids like "java_cb_1", and the page's reply must
        // carry that id as responseId.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("java_cb_1"));
        pageSends(web, "{\"responseId\":\"java_cb_1\",\"responseData\":\"ok\"}");
        assertEquals("ok", answer[0]);
    }
}
