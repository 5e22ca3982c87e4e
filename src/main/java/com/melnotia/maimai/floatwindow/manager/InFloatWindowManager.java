package com.melnotia.maimai.floatwindow.manager;

import android.app.Activity;

import com.melnotia.maimai.floatwindow.FloatingView;

/** Shows a floating view inside the app: in the content of the activity on top. */
public class InFloatWindowManager implements FloatingView.Manager {
    private final FloatingView view;

    public InFloatWindowManager(FloatingView view) {
        this.view = view;
    }

    @Override
    public void add(FloatingView floatingView, Activity activity) {
        view.attachToContent(activity);
    }

    @Override
    public void remove(FloatingView floatingView, Activity activity) {
        view.removeFromParent();
    }
}
