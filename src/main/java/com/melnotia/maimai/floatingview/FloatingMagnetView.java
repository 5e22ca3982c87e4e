/*
 * Turns the whole frame into a drag handle. It follows the finger once the movement passes the
 * touch slop. On release it animates to the nearer side edge, or calls the listener's onClick if
 * the gesture never passed the slop.
 */
package com.melnotia.maimai.floatingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/** A floating view the user can drag; let go, it moves to the nearer side; a tap is a click. */
public class FloatingMagnetView extends FrameLayout {
    private MagnetViewListener listener;
    /**
     * The finger's raw screen position at ACTION_DOWN; startX and startY keep the view's own
     * position at that moment.
     */
    private float downX;
    private float downY;
    private float startX;
    private float startY;
    private boolean dragged;

    public FloatingMagnetView(Context context) {
        super(context);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMagnetViewListener(MagnetViewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Taking every gesture here means child views never get touches.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = getX();
                startY = getY();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // The two distances are added together: with a slop of 8, dx 5 and dy 4 give 9 and
                // start a drag. dragged then stays true until the next ACTION_DOWN.
                if (Math.abs(dx) + Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragged = true;
                }
                if (dragged) {
                    // Raw coordinates are used because they do not shift as the view itself moves
                    // under the finger.
                    setX(startX + dx);
                    setY(startY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    moveToEdge();
                } else if (listener != null) {
                    listener.onClick(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Moves to the left or the right side, whichever is nearer. */
    public void moveToEdge() {
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        // In a parent 1080 wide, a 200-wide view at x 400 has its centre at 500, which is below
        // 540, so it goes to 0. At x 500 it goes to 880. Only x is animated.
        boolean left = getX() + getWidth() / 2f < parent.getWidth() / 2f;
        animate().x(left ? 0 : parent.getWidth() - getWidth()).setDuration(200).start();
    }

    /** Tells the listener that the view was taken away. */
    public void onRemove() {
        if (listener != null) {
            listener.onRemove(this);
        }
    }
}
