/*
 * Groups static helpers under one holder. AppContext keeps the Application; ResourceUtils reads
 * strings, colours, drawables and sizes through it unless a size helper is given its own context;
 * the other classes cover lists, UTF-8 bytes, debug flags, double clicks and time in voice
 * channels. AppContext.init has to run before any resource read. The string getters turn any
 * runtime failure into a logged empty string, while the colour, drawable and dimension getters let
 * it throw. Many methods are aliases of one shared implementation, so changing that one changes
 * all its names.
 */
package com.melnotia.maimai.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.melnotia.log.Logger;
import com.melnotia.maimai.common.AppCommon.DebugConfig;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * App-wide helpers that the code reaches as {@code AppGlobals.Name}. Not the state holder
 * {@link com.melnotia.maimai.AppGlobals}.
 */
public final class AppGlobals {

    private AppGlobals() {
    }

    /** The Application, set by BaseApplication before anything reads it. */
    public static final class AppContext {
        /**
         * Null until init; every getter below returns this one field.
         */
        private static Application application;

        private AppContext() {
        }

        /**
         * A later call replaces the Application for every reader.
         */
        public static void init(Application app) {
            application = app;
        }

        public static Application getContext() {
            return application;
        }

        public static Application get() {
            return application;
        }

        public static Application getInstance() {
            return application;
        }

        public static Application context() {
            return application;
        }

        public static Application getApplication() {
            return application;
        }

        /** The Activity that a (wrapped) context belongs to, or null. */
        public static Activity getActivity(Context context) {
            // Walks down the wrapper chain: a wrapper around a wrapper around an Activity returns
            // that Activity. The Application itself, or a null context, returns null.
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            return null;
        }

        /**
         * unwrap, findActivity and getActivityContext are other names for getActivity.
         */
        public static Activity unwrap(Context context) {
            return getActivity(context);
        }

        public static Activity findActivity(Context context) {
            return getActivity(context);
        }

        public static Activity getActivityContext(Context context) {
            return getActivity(context);
        }
    }

    /** Strings, colours, drawables and dp/sp sizes from the app's resources. */
    public static class ResourceUtils {

        protected ResourceUtils() {
        }

        /**
         * Every lookup uses the Application's resources, not an Activity's.
         */
        private static Context context() {
            return AppContext.getContext();
        }

        public static String getString(int resId) {
            return getStringRes(resId);
        }

        /**
         * A call with no arguments resolves to the plain getString overload, so its text is not
         * formatted; passing any arguments selects this one.
         */
        public static String getString(int resId, Object... args) {
            return getFormattedString(resId, args);
        }

        /** The string, or "" when it can't be read. */
        public static String getStringRes(int resId) {
            try {
                // Any RuntimeException is caught, including a missing resource and the
                // NullPointerException thrown when AppContext has no Application yet.
                return context().getString(resId);
            } catch (RuntimeException e) {
                Logger.logError(e);
                return "";
            }
        }

        /** The string formatted with the arguments (ASCII digits whatever the language), or "". */
        public static String getFormattedString(int resId, Object... args) {
            try {
                // A format that doesn't fit the arguments, a missing resource or no Application
                // all fall into the catch and are logged.
                return String.format(Locale.ENGLISH, context().getString(resId), args);
            } catch (RuntimeException e) {
                Logger.logError(e);
                return "";
            }
        }

        public static String formatString(int resId, Object... args) {
            return getFormattedString(resId, args);
        }

        public static String text(int resId) {
            return getStringRes(resId);
        }

        public static int getColor(int resId) {
            // These getters don't catch, so a missing resource or an unset Application throws to
            // the caller.
            return ContextCompat.getColor(context(), resId);
        }

        public static Drawable getDrawable(int resId) {
            return ContextCompat.getDrawable(context(), resId);
        }

        /** A dimension resource in whole pixels. */
        public static int getDimen(int resId) {
            // Rounded to whole pixels as getDimensionPixelSize does, which keeps any non-zero size
            // at 1 px or more.
            return context().getResources().getDimensionPixelSize(resId);
        }

        /** The id of the drawable of that name, 0 if there is none. */
        public static int getDrawableId(String name) {
            // Looks the name up at run time among this package's drawables; a name that isn't
            // there yields 0.
            return context().getResources().getIdentifier(name, "drawable", context().getPackageName());
        }

        public static int getDrawableResId(String name) {
            return getDrawableId(name);
        }

        private static float px(Context context, int unit, float value) {
            // A null context falls back to the Application, so sizes follow its display metrics.
            Context c = context != null ? context : context();
            return TypedValue.applyDimension(unit, value, c.getResources().getDisplayMetrics());
        }

        public static int dp(float dp) {
            // Rounds to the nearest pixel: at density 2.75, 10 dp is 27.5 px and becomes 28.
            return Math.round(px(null, TypedValue.COMPLEX_UNIT_DIP, dp));
        }

        public static int dp(int dp) {
            return dp((float) dp);
        }

        public static int dp(Context context, float dp) {
            return Math.round(px(context, TypedValue.COMPLEX_UNIT_DIP, dp));
        }

        public static int dp(Context context, int dp) {
            return dp(context, (float) dp);
        }

        /**
         * dp2px, dip2px and dpToPx are other names for dp and behave the same.
         */
        public static int dp2px(float dp) {
            return dp(dp);
        }

        public static int dp2px(int dp) {
            return dp((float) dp);
        }

        public static int dp2px(Context context, float dp) {
            return dp(context, dp);
        }

        public static int dp2px(Context context, int dp) {
            return dp(context, (float) dp);
        }

        public static int dip2px(float dp) {
            return dp(dp);
        }

        public static int dip2px(Context context, float dp) {
            return dp(context, dp);
        }

        public static int dip2px(Context context, int dp) {
            return dp(context, (float) dp);
        }

        public static int dpToPx(float dp) {
            return dp(dp);
        }

        public static int dpToPx(int dp) {
            return dp((float) dp);
        }

        public static int dpToPx(Context context, float dp) {
            return dp(context, dp);
        }

        public static int dpToPx(Context context, int dp) {
            return dp(context, (float) dp);
        }

        public static float dpToPxFloat(Context context, float dp) {
            // The one size helper left unrounded: at density 2.75, 10 dp stays 27.5.
            return px(context, TypedValue.COMPLEX_UNIT_DIP, dp);
        }

        public static int sp2px(Context context, float sp) {
            // sp scales with the user's font size as well as the density, so the same value can
            // give more pixels than dp.
            return Math.round(px(context, TypedValue.COMPLEX_UNIT_SP, sp));
        }

        public static int sp2px(Context context, int sp) {
            return sp2px(context, (float) sp);
        }

        public static int spToPx(Context context, float sp) {
            return sp2px(context, sp);
        }
    }

    /** Null- and range-safe list helpers. */
    public static final class ListUtils {

        private ListUtils() {
        }

        public static boolean isEmpty(Collection<?> list) {
            return list == null || list.isEmpty();
        }

        public static boolean isNullOrEmpty(Collection<?> list) {
            return isEmpty(list);
        }

        /** The item at the index, or null when the list is null or the index is out of range. */
        public static <T> T get(List<T> list, int index) {
            // Null lists and out-of-range indexes give null instead of throwing, as does a null
            // item at a valid index, so the cases can't be told apart.
            return list == null || index < 0 || index >= list.size() ? null : list.get(index);
        }

        public static <T> T getOrNull(List<T> list, int index) {
            return get(list, index);
        }

        public static <T> T getAt(List<T> list, int index) {
            return get(list, index);
        }

        public static <T> T getItem(List<T> list, int index) {
            return get(list, index);
        }

        /** True when both lists hold equal items in the same order (two empty or null lists are the same). */
        public static boolean isSameContent(List<?> a, List<?> b) {
            // Null and empty count as the same. Otherwise List.equals compares the items one by
            // one in order, so [1, 2] and [2, 1] differ.
            if (isEmpty(a) || isEmpty(b)) {
                return isEmpty(a) && isEmpty(b);
            }
            return a.equals(b);
        }
    }

    public static final class Utf8Encoder {

        private Utf8Encoder() {
        }

        public static byte[] encode(String text) {
            // A null string gives an empty array rather than null.
            return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        }
    }

    /** The build (debuggable or not) and the debug switch that the user sets on the About page. */
    public static final class AppEnvironment {

        private AppEnvironment() {
        }

        /**
         * isDebug, isDebugBuild and isDebugEnabled read the build's debuggable flag, while
         * isDebugMode and isDebugSwitchOn read the user's switch, so the two groups can disagree.
         */
        public static boolean isDebug() {
            return DebugConfig.isDebug();
        }

        public static boolean isDebugBuild() {
            return DebugConfig.isDebug();
        }

        public static boolean isDebugEnabled() {
            return DebugConfig.isDebug();
        }

        public static boolean isDebugMode() {
            return com.melnotia.maimai.AppGlobals.inDebugModeProperty.get();
        }

        public static boolean isDebugSwitchOn() {
            return isDebugMode();
        }

        /** Opens the system page of this app's settings (permissions, notifications). */
        public static void openSettings(Activity activity) {
            // The package URI names this app, so the settings page opens on its own details.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        }
    }

    /** Drops the second of two clicks on one view that come closer together than the interval. */
    public static final class ClickUtils {
        /**
         * Weak keys let a view that is gone drop out of the map without anyone clearing it.
         */
        private static final Map<View, Long> LAST_CLICKS = new WeakHashMap<>();

        private ClickUtils() {
        }

        /**
         * Times come from elapsedRealtime, which wall-clock changes don't move. A dropped click
         * doesn't update the time, so the interval counts from the last accepted click: at 500 ms,
         * clicks at 0, 300 and 600 ms return false, true, false.
         */
        public static synchronized boolean isFastClick(View view, long intervalMs) {
            long now = android.os.SystemClock.elapsedRealtime();
            Long last = LAST_CLICKS.get(view);
            if (last != null && now - last < intervalMs) {
                return true;
            }
            LAST_CLICKS.put(view, now);
            return false;
        }
    }

    /** Logs how long the user stayed in each voice channel. */
    public static final class VoiceStatsReporter {
        /**
         * One shared instance holds the join time of the current channel.
         */
        public static final VoiceStatsReporter reporter = new VoiceStatsReporter();
        private long joinedAt;

        public void onJoinChannel() {
            // A second join before a leave moves the start to the later join.
            joinedAt = android.os.SystemClock.elapsedRealtime();
        }

        public void onLeaveChannel() {
            // A value of 0 means no channel is open, so a leave without a join, or a second leave,
            // logs nothing.
            if (joinedAt > 0) {
                Logger.tag("VoiceStats").info("in channel for %d ms", android.os.SystemClock.elapsedRealtime() - joinedAt);
                joinedAt = 0;
            }
        }
    }
}
