package com.melnotia.maimai.ui.widget.powerful;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A RelativeLayout with a drawn colour or gradient background, border and rounded corners. */
public class PowerRelativeLayout extends RelativeLayout {
    private final PowerBackground power = new PowerBackground(this);

    public PowerRelativeLayout(Context context) {
        super(context);
    }

    public PowerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PowerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getBgColor() {
        return power.getBgColor();
    }

    public void setBgColor(int color) {
        power.setBgColor(color);
    }

    public void setBgGradientColor(int[] colors) {
        power.setBgGradientColor(colors);
    }

    public void setBgGradientDirection(int direction) {
        power.setBgGradientDirection(direction);
    }

    public void setBorderColor(int color) {
        power.setBorderColor(color);
    }

    public void setBorderWidth(int width) {
        power.setBorderWidth(width);
    }

    public void setRoundRadius(int radius) {
        power.setRoundRadius(radius);
    }

    public void setRoundRadius(int[] radii) {
        power.setRoundRadius(radii);
    }

    public void setClip(boolean clip) {
        power.setClip(clip);
    }
}
