package com.melnotia.maimai.ui.widget.powerful;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * The drawn background of the Power views: a colour or a gradient, a border and rounded corners,
 * installed on the view by the first setter; with clip on, the content is cut to its shape.
 */
final class PowerBackground {
    private final View view;
    private final GradientDrawable drawable = new GradientDrawable();
    private int bgColor;
    private int borderColor;
    private int borderWidth;

    PowerBackground(View view) {
        this.view = view;
        drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
    }

    int getBgColor() {
        return bgColor;
    }

    void setBgColor(int color) {
        bgColor = color;
        drawable.setColor(color);
        apply();
    }

    void setBgGradientColor(int[] colors) {
        drawable.setColors(colors);
        apply();
    }

    /** 0 runs the gradient left to right, 1 top to bottom. */
    void setBgGradientDirection(int direction) {
        drawable.setOrientation(direction == 1 ? GradientDrawable.Orientation.TOP_BOTTOM : GradientDrawable.Orientation.LEFT_RIGHT);
        apply();
    }

    void setBorderColor(int color) {
        borderColor = color;
        drawable.setStroke(borderWidth, borderColor);
        apply();
    }

    void setBorderWidth(int width) {
        borderWidth = width;
        drawable.setStroke(borderWidth, borderColor);
        apply();
    }

    void setRoundRadius(int radius) {
        drawable.setCornerRadius(radius);
        apply();
    }

    /** Top left, top right, bottom right, bottom left. */
    void setRoundRadius(int[] r) {
        drawable.setCornerRadii(new float[]{r[0], r[0], r[1], r[1], r[2], r[2], r[3], r[3]});
        apply();
    }

    void setClip(boolean clip) {
        apply();
        view.setClipToOutline(clip);
    }

    private void apply() {
        if (view.getBackground() != drawable) {
            view.setBackground(drawable);
        }
        drawable.invalidateSelf();
    }
}
