/*
 * Opens a web page through a CC component call: the URL and title go into a parameter map, which
 * is passed to the AppOpenWeb action of AppComponent and run with the given context.
 */
package com.melnotia.maimai.pk;

import android.content.Context;

import com.billy.cc.core.component.CC;

import java.util.HashMap;
import java.util.Map;

public class PKComponentUtils {

    public static void goWebview(Context context, String title, String url) {
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        params.put("title", title);
        CC.obtainBuilder("AppComponent")
                .setContext(context)
                .setActionName("AppOpenWeb")
                .addParams(params)
                .build()
                .call();
    }
}
