/*
 * Puts the floating view given at construction into its own system window over other apps and
 * takes it out again. add builds a non-focusable, translucent overlay window anchored at the
 * bottom end of the screen and does nothing while the view already has a parent; remove takes it
 * out only when it has one. Both reach the WindowManager through the view's own context.
 */
package com.melnotia.maimai.floatwindow.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.melnotia.maimai.floatwindow.FloatingView;

/** Shows a floating view over other apps while the app is in the background (needs the overlay permission). */
public class OutFloatWindowManager implements FloatingView.Manager {
    private final FloatingView view;

    public OutFloatWindowManager(FloatingView view) {
        this.view = view;
    }

    @Override
    public void add(FloatingView floatingView, Activity activity) {
        if (view.getParent() != null) {
            return;
        }
        // From Android O on the overlay type is TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_PHONE.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.END;
        // With BOTTOM|END gravity, y counts up from the bottom edge, so a bottom margin of 120
        // puts the view 120 pixels above it.
        params.y = view.getBottomMargin();
        windowManager().addView(view, params);
    }

    @Override
    public void remove(FloatingView floatingView, Activity activity) {
        if (view.getParent() != null) {
            windowManager().removeViewImmediate(view);
        }
    }

    private WindowManager windowManager() {
        return (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
