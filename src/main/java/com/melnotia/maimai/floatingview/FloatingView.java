/*
 * Holds at most one FloatingMagnetView and a weakly held container FrameLayout, and moves the view
 * between containers. attach remembers a container and moves an existing view into it. add makes
 * the view if there is none and puts it into the remembered container, so attach and add work in
 * either order. A listener or layout params given before the view exists are kept and applied when
 * it is made. remove takes the view out, tells its listener and drops it, so the next add makes a
 * new one.
 */
package com.melnotia.maimai.floatingview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melnotia.maimai.common.AppGlobals.AppContext;
import com.melnotia.maimai.common.AppGlobals.ResourceUtils;

import java.lang.ref.WeakReference;

/**
 * Keeps one floating view (a FloatingMagnetView) and puts it into the screen it is attached to
 * (an activity's content or a given frame); subclasses make their own view in ensureMiniPlayer.
 */
public class FloatingView implements IFloatingView {
    protected FloatingMagnetView mEnFloatingView;
    /**
     * Held weakly so that an activity's content frame can be collected even while this object
     * outlives it.
     */
    private WeakReference<FrameLayout> mContainer;
    private MagnetViewListener listener;
    private ViewGroup.LayoutParams layoutParams;

    @Override
    public FloatingView add() {
        ensureMiniPlayer(AppContext.get());
        return this;
    }

    @Override
    public FloatingView remove() {
        if (mEnFloatingView != null) {
            if (mEnFloatingView.getParent() != null) {
                ((ViewGroup) mEnFloatingView.getParent()).removeView(mEnFloatingView);
            }
            mEnFloatingView.onRemove();
            mEnFloatingView = null;
        }
        return this;
    }

    /** Makes the floating view once and adds it to the current container. */
    protected void ensureMiniPlayer(Context context) {
        if (mEnFloatingView != null) {
            return;
        }
        // The application context keeps the view from holding on to an activity.
        mEnFloatingView = new FloatingMagnetView(context.getApplicationContext());
        mEnFloatingView.setLayoutParams(getParams());
        addFloatingView(mEnFloatingView);
    }

    protected void addFloatingView(View view) {
        if (mEnFloatingView != null) {
            mEnFloatingView.setMagnetViewListener(listener);
            // Layout params given through layoutParams win over the default from getParams.
            if (layoutParams != null) {
                mEnFloatingView.setLayoutParams(layoutParams);
            }
        }
        FrameLayout container = getContainer();
        // Android refuses to add a view that already has a parent. With no container yet, the view
        // waits for attach.
        if (container != null && view.getParent() == null) {
            container.addView(view);
        }
    }

    @Override
    public FloatingView listener(MagnetViewListener magnetViewListener) {
        listener = magnetViewListener;
        if (mEnFloatingView != null) {
            mEnFloatingView.setMagnetViewListener(magnetViewListener);
        }
        return this;
    }

    @Override
    public FloatingView layoutParams(ViewGroup.LayoutParams params) {
        layoutParams = params;
        if (mEnFloatingView != null) {
            mEnFloatingView.setLayoutParams(params);
        }
        return this;
    }

    @Override
    public FloatingView attach(Activity activity) {
        return attach((FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    @Override
    public FloatingView detach(Activity activity) {
        return detach((FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    @Override
    public FloatingView attach(FrameLayout container) {
        if (container == null) {
            return this;
        }
        // A view already in this container is left in place; a view in another container is moved
        // here.
        if (mEnFloatingView != null && mEnFloatingView.getParent() != container) {
            if (mEnFloatingView.getParent() != null) {
                ((ViewGroup) mEnFloatingView.getParent()).removeView(mEnFloatingView);
            }
            container.addView(mEnFloatingView);
        }
        // Remembered even when no view exists yet, so that a later add puts the view here.
        mContainer = new WeakReference<>(container);
        return this;
    }

    @Override
    public FloatingView detach(FrameLayout container) {
        if (mEnFloatingView != null && container != null && mEnFloatingView.getParent() == container) {
            container.removeView(mEnFloatingView);
        }
        // Forgets the remembered container only when it is this one. Detaching an old screen after
        // attaching a new one therefore keeps the new one.
        if (getContainer() == container) {
            mContainer = null;
        }
        return this;
    }

    @Override
    public FloatingMagnetView getView() {
        return mEnFloatingView;
    }

    /** Bottom start, above the screen's bottom bar. */
    protected FrameLayout.LayoutParams getParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.START;
        params.bottomMargin = ResourceUtils.dp(100f);
        return params;
    }

    protected FrameLayout getContainer() {
        return mContainer == null ? null : mContainer.get();
    }
}
