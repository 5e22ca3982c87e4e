/*
 * Picks the app's display locale: the first locale of the app context's resource configuration,
 * else the JVM default when there is no context or no configured locale.
 */
package com.melnotia.maimai.utils;

import android.content.Context;

import com.melnotia.maimai.common.AppGlobals.AppContext;

import java.util.Locale;

/** The language the app shows its texts in. */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    public static Locale getLocale() {
        Context context = AppContext.getContext();
        if (context != null && !context.getResources().getConfiguration().getLocales().isEmpty()) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return Locale.getDefault();
    }

    public static Locale getCurrentLocale() {
        return getLocale();
    }
}
