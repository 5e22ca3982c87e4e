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
    /** Where a window was last put (updateXY), for the next one to start there. */
    private static final float[] SAVE_XY = new float[2];
    private float downX;
    private float downY;
    /** Puts the view up and takes it down (in the activity or over the screen); none: the activity's content. */
    private Manager floatManager;

    /** Shows a floating view in its place and takes it away again. */
    public interface Manager {
        void add(FloatingView view, Activity activity);

        void remove(FloatingView view, Activity activity);
    }

    public FloatingView() {
        super(AppContext.getContext());
        View layout = LayoutInflater.from(getContext()).inflate(getLayoutId(), this, false);
        addView(layout);
        initView(layout);
    }

    protected abstract int getLayoutId();

    /** Finds the views of the layout. */
    protected void initView(View view) {
    }

    public static float[] getSaveXY() {
        return SAVE_XY;
    }

    public void setFloatManger(Manager manager) {
        floatManager = manager;
    }

    /** Puts the view up through its manager. */
    public void show(Activity activity) {
        if (floatManager != null) {
            floatManager.add(this, activity);
        } else {
            attachToContent(activity);
        }
    }

    public void hide(Activity activity) {
        if (floatManager != null) {
            floatManager.remove(this, activity);
        } else {
            removeFromParent();
        }
    }

    @Override
    public void attach(Activity activity) {
        if (floatManager != null) {
            show(activity);
        } else {
            attachToContent(activity);
        }
    }

    /** Puts the view into the activity's content, at the bottom end. */
    public void attachToContent(Activity activity) {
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
        if (floatManager != null) {
            hide(activity);
        } else {
            removeFromParent();
        }
    }

    public void removeFromParent() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public void updateXY(float x, float y) {
        setX(x);
        setY(y);
        SAVE_XY[0] = x;
        SAVE_XY[1] = y;
    }

    public void setPosition(float x, float y) {
        updateXY(x, y);
    }

    /** Moves the view to the nearer side of its parent. */
    public void stickToEdge() {
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        boolean toRight = getX() + getWidth() / 2f > parent.getWidth() / 2f;
        updateXY(toRight ? parent.getWidth() - getWidth() : 0, getY());
        onSideChanged(toRight);
    }

    /** The view went to the right side (true) or the left. */
    protected void onSideChanged(boolean isToRight) {
    }

    /** Puts the view at x, y, kept inside its parent. */
    public void clampPosition(float x, float y) {
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        updateXY(Math.max(0, Math.min(x, parent.getWidth() - getWidth())),
                Math.max(0, Math.min(y, parent.getHeight() - getHeight())));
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
