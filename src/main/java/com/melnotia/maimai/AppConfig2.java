package com.melnotia.maimai;

import android.net.Uri;

import com.dallevex.keke.R;
import com.melnotia.maimai.common.AppGlobals.AppContext;

import java.util.Collections;
import java.util.List;

/** Where the app's server and its web pages are. */
public final class AppConfig2 {

    private AppConfig2() {
    }

    public static final class ServerConfig {
        private ServerConfig() {
        }

        /** The server's base URL, ending in "/": the setting server_base_url (this machine). */
        public static final String baseUrl = AppContext.getContext().getString(R.string.server_base_url);
        public static final String BASE_URL = baseUrl;
        /** The push websocket, on the same server. */
        public static final String WS_URL = "ws" + baseUrl.substring("http".length()) + "ws";
        /** The hosts whose web pages get the login cookies. */
        public static final List<String> domains = Collections.singletonList(Uri.parse(baseUrl).getHost());

        public static final String storeUrl = baseUrl + "h5/store";
        public static final String familyUrl = baseUrl + "h5/family";
        public static final String inviteUrl = baseUrl + "h5/invite";
        public static final String exchangeUrl = baseUrl + "h5/exchange";
        public static final String streamerCenterUrl = baseUrl + "h5/streamer";
        public static final String resellerUrl = baseUrl + "h5/reseller";
        public static final String badgeUrl = baseUrl + "h5/badge";
        public static final String orderUrl = baseUrl + "h5/order";
    }
}
