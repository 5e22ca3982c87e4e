package com.melnotia.maimai.floatingview;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Every method except getView returns the FloatingView, so calls can be chained.
 */
public interface IFloatingView {

    FloatingView add();

    FloatingView remove();

    FloatingView listener(MagnetViewListener magnetViewListener);

    FloatingView layoutParams(ViewGroup.LayoutParams params);

    //绑定Activity，在onResume时根据Activity是否隐藏决定显示与隐藏
    FloatingView attach(Activity activity);

    /**
     * Counterpart of attach(Activity); the same activity instance is passed to both.
     */
    FloatingView detach(Activity activity);

    //绑定FrameLayout，在onResume时根据Activity是否隐藏决定显示与隐藏
    FloatingView attach(FrameLayout frameLayout);

    FloatingView detach(FrameLayout frameLayout);

    FloatingMagnetView getView();
}
