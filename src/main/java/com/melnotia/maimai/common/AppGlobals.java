package com.melnotia.maimai.common;

import android.app.Application;
import android.content.Context;

/**
 * App-wide helpers that the code reaches as {@code AppGlobals.Name}. Not the state holder
 * {@link com.melnotia.maimai.AppGlobals}.
 */
public final class AppGlobals {

    private AppGlobals() {
    }

    /** The Application, set by BaseApplication before anything reads it. */
    public static final class AppContext {
        private static Application application;

        private AppContext() {
        }

        public static void init(Application app) {
            application = app;
        }

        public static Context getContext() {
            return application;
        }
    }
}
