package com.melnotia.maimai.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/** Starts and stops an ImageView's animated drawable (an SVGA movie ...). */
public final class ViewUtils {
    private ViewUtils() {
    }

    public static void startAnimation(ImageView view) {
        Drawable drawable = view == null ? null : view.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    /** Stops the image's animation (an animated drawable, or a view animation). */
    public static void stopAnimation(ImageView view) {
        if (view != null) {
            view.clearAnimation();
        }
        Drawable drawable = view == null ? null : view.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }

    /** The view's bounds on the screen; null without a view. */
    public static Rect getViewRect(View view) {
        if (view == null) {
            return null;
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The view's alpha animated from one value to another. */
    public static ObjectAnimator alphaAnimator(View view, float from, float to, long duration) {
        return ObjectAnimator.ofFloat(view, "alpha", from, to).setDuration(duration);
    }

    /** The view's scale (both axes) animated from one value to another. */
    public static ObjectAnimator scaleAnimator(View view, float from, float to, long duration) {
        return ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("scaleX", from, to),
                PropertyValuesHolder.ofFloat("scaleY", from, to)).setDuration(duration);
    }

    /** Takes the view out of the parent that holds it, if any. */
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** The same as removeFromParent. */
    public static void removeView(View view) {
        removeFromParent(view);
    }

    /** The view grows from the screen rect (scale and place) to its own bounds; the listener hears the end. */
    public static void animateFromRect(View view, Rect from, Animator.AnimatorListener listener) {
        Rect to = getViewRect(view);
        view.setPivotX(0);
        view.setPivotY(0);
        view.setTranslationX(from.left - to.left);
        view.setTranslationY(from.top - to.top);
        view.setScaleX(from.width() / (float) Math.max(1, to.width()));
        view.setScaleY(from.height() / (float) Math.max(1, to.height()));
        view.animate().translationX(0).translationY(0).scaleX(1).scaleY(1).setDuration(300).setListener(listener).start();
    }
    /** Moves the rect from screen coordinates to those of a parent whose top left is (left, top). */
    public static void toRelativeRect(Rect rect, int left, int top) {
        if (rect != null) {
            rect.offset(-left, -top);
        }
    }

    /**
     * The view (scaled about its centre) moves and scales from the rect to the rect, both in its
     * parent's coordinates; the listener, if any, hears the end. Nothing happens without both rects.
     */
    public static void animateRectChange(View view, Rect from, Rect to, long duration, Animator.AnimatorListener listener) {
        if (view == null || from == null || to == null) {
            return;
        }
        float w = Math.max(1, view.getMeasuredWidth());
        float h = Math.max(1, view.getMeasuredHeight());
        view.setPivotX(w / 2);
        view.setPivotY(h / 2);
        float fromScaleX = from.width() / w;
        float fromScaleY = from.height() / h;
        float toScaleX = to.width() / w;
        float toScaleY = to.height() / h;
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("x", from.left - w / 2 + fromScaleX * w / 2, to.left - w / 2 + toScaleX * w / 2),
                PropertyValuesHolder.ofFloat("y", from.top - h / 2 + fromScaleY * h / 2, to.top - h / 2 + toScaleY * h / 2),
                PropertyValuesHolder.ofFloat("scaleX", fromScaleX, toScaleX),
                PropertyValuesHolder.ofFloat("scaleY", fromScaleY, toScaleY));
        animator.setDuration(duration);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
