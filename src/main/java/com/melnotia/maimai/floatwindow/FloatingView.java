package com.melnotia.maimai.floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melnotia.maimai.common.AppGlobals.AppContext;

/**
 * A view that floats over a screen: put into the activity's content at the bottom end (its bottom
 * margin from getBottomMargin), taken out again on detach; a tap on it comes to dealClickEvent with
 * the screen coordinates. Its layout (getLayoutId) is made when it is created and handed to
 * initView, so that a subclass may fill it before the first attach.
 */
public abstract class FloatingView extends FrameLayout implements IFloatingView {
    private float downX;
    private float downY;

    public FloatingView() {
        super(AppContext.getContext());
        initView(LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true));
    }

    protected abstract int getLayoutId();

    /** Finds the views of the layout. */
    protected void initView(View view) {
    }

    @Override
    public void attach(Activity activity) {
        if (activity == null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (getParent() == content) {
            return;
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        params.bottomMargin = getBottomMargin();
        content.addView(this, params);
    }

    @Override
    public void detach(Activity activity) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public void updateXY(float x, float y) {
        setX(x);
        setY(y);
    }

    @Override
    public int getBottomMargin() {
        return 0;
    }

    /** A tap at these screen coordinates. */
    protected void dealClickEvent(float x, float y) {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getRawX() - downX) < slop && Math.abs(event.getRawY() - downY) < slop) {
                    dealClickEvent(event.getRawX(), event.getRawY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
