package com.melnotia.maimai.floatingview;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Every method except getView returns a FloatingViewBuilder, so calls can be chained.
 */
public interface IFloatingView {

    FloatingViewBuilder add();

    FloatingViewBuilder remove();

    FloatingViewBuilder listener(MagnetViewListener magnetViewListener);

    FloatingViewBuilder layoutParams(ViewGroup.LayoutParams params);

    //绑定Activity，在onResume时根据Activity是否隐藏决定显示与隐藏
    FloatingViewBuilder attach(Activity activity);

    /**
     * Counterpart of attach(Activity); the same activity instance is passed to both.
     */
    FloatingViewBuilder detach(Activity activity);

    //绑定FrameLayout，在onResume时根据Activity是否隐藏决定显示与隐藏
    FloatingViewBuilder attach(FrameLayout frameLayout);

    FloatingViewBuilder detach(FrameLayout frameLayout);

    FloatingMagnetView getView();
}
