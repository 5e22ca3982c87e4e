package com.melnotia.maimai.common;

import android.content.pm.ApplicationInfo;

/** App-wide helpers that the code reaches as {@code AppCommon.Name}. */
public final class AppCommon {

    private AppCommon() {
    }

    public static final class DebugConfig {
        private DebugConfig() {
        }

        /** True for a debuggable build of the app. */
        public static boolean isDebug() {
            android.content.Context context = AppGlobals.AppContext.getContext();
            return context != null
                    && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }

    /** Sizes and strings under the name that many screens use; all of it is ResourceUtils'. */
    public static final class DensityUtil extends AppGlobals.ResourceUtils {
        private DensityUtil() {
        }
    }
}
