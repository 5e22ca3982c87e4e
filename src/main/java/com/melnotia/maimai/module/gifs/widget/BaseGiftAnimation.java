package com.melnotia.maimai.module.gifs.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * An animation of the room's gift layer: its view is put into a container (tagged with this
 * animation, so the layer can stop it) and taken out when it ends or is stopped.
 */
public abstract class BaseGiftAnimation {
    protected final Context context;
    private AnimViewCallback listener;
    private View view;
    private ViewGroup container;
    private boolean stopped;

    protected BaseGiftAnimation(Context context) {
        this.context = context;
    }

    public void setAnimationListener(AnimViewCallback listener) {
        this.listener = listener;
    }

    /** The view that plays; it calls stop() when it has played. */
    protected abstract View createView(ViewGroup container);

    public void play(ViewGroup container) {
        this.container = container;
        view = createView(container);
        view.setTag(this);
        container.addView(view);
        if (listener != null) {
            listener.onStart();
        }
    }

    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        if (container != null && view != null) {
            view.removeCallbacks(null);
            container.removeView(view);
        }
        if (listener != null) {
            listener.onStop();
        }
    }
}
