/*
 * Rewrites WebView cookies for the logged-in user: it clears existing cookies, then writes an
 * "mm-token" cookie and an "mm-lang" cookie for each domain in AppConfig2.ServerConfig.domains and
 * flushes them. Below API 21 it uses the synchronous legacy CookieSyncManager calls. On newer
 * versions removal is asynchronous, so the cookies are set again from the removeAllCookies
 * callback. Any exception is printed and swallowed.
 */
package com.melnotia.maimai;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.melnotia.maimai.net.http.RequestUtil;
import com.melnotia.maimai.utils.LocaleUtils;

public class CookieHelper {

    public static void resetCookies(Context context) {
        try {
            // When logged out, it returns before touching anything, so existing cookies are left
            // in place.
            if (!UserSessionHelper.isLoggedIn()) {
                return;
            }

            // The legacy CookieSyncManager must be created before setCookies calls
            // CookieSyncManager.getInstance().sync() on old API levels.
            CookieSyncManager.createInstance(context);
            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                //移除session cookie
                cookieManager.removeSessionCookie();
                cookieManager.removeAllCookie();
            } else {
                // The result of the session-cookie removal is ignored here.
                cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean value) {
                        onCookieRemoved(value);
                    }

                    public void onCookieRemoved(Boolean value) {
                    }
                });
                // Because removeAllCookies completes later, cookies set just before it would be
                // wiped; setting them again in this callback keeps them after the removal.
                cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean value) {
                        onCookieRemoved(value);
                    }

                    public void onCookieRemoved(Boolean value) {
                        setCookies(cookieManager);
                    }
                });
            }
            // Set at once for the page about to load, and again above once the removal is done.
            setCookies(cookieManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setCookies(CookieManager cookieManager) {
        try {
            for (String domain : AppConfig2.ServerConfig.domains) {

                // For domain "d" the cookie reads e.g. "mm-lang=en;domain=d;path=/".
                final String mmToken = ";domain=" + domain + ";path=/";

                // Login is checked again here because this can run later from the removal
                // callback, when the session may have ended.
                if (UserSessionHelper.isLoggedIn()) {
                    String lang = LocaleUtils.getLocale().getLanguage();
                    // Java's Locale reports Indonesian under the legacy code "in", so it is
                    // rewritten to "id".
                    if (lang.startsWith("in")) {
                        lang = "id";
                    }
                    String cook1 = "mm-token=" + RequestUtil.commonParam() + mmToken;
                    String cook2 = "mm-lang=" + lang + mmToken;
                    cookieManager.setCookie(domain, cook1);
                    cookieManager.setCookie(domain, cook2);
                }
                // Flushes after each domain, so cookies are written out even if a later domain
                // throws.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.getInstance().sync();
                } else {
                    cookieManager.getInstance().flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
