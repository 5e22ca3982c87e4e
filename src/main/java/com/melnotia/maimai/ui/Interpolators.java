package com.melnotia.maimai.ui;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/** Shared animation curves. */
public final class Interpolators {
    /** Starts quickly and settles slowly. */
    public static final Interpolator DEFAULT = new PathInterpolator(0.4f, 0f, 0.2f, 1f);

    private Interpolators() {
    }
}
