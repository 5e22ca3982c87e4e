/*
 * Default methods that pass each background call to the PowerBackground the view returns from
 * powerBackground(), so a view gets every setter by supplying that one object. The view must
 * return the same object each time, since border colour and width are remembered there between
 * calls.
 */
package com.melnotia.maimai.ui.widget.powerful;

/** The background setters of the Power views, each handed to the view's PowerBackground. */
public interface PowerBackgroundView {
    /** The view's drawn background. */
    PowerBackground powerBackground();

    /**
     * The last colour given to setBgColor, or 0 if none; a gradient set later does not change it.
     */
    default int getBgColor() {
        return powerBackground().getBgColor();
    }

    default void setBgColor(int color) {
        powerBackground().setBgColor(color);
    }

    default void setBgGradientColor(int[] colors) {
        powerBackground().setBgGradientColor(colors);
    }

    default void setBgGradientDirection(int direction) {
        powerBackground().setBgGradientDirection(direction);
    }

    default void setBorderColor(int color) {
        powerBackground().setBorderColor(color);
    }

    default void setBorderWidth(int width) {
        powerBackground().setBorderWidth(width);
    }

    default void setRoundRadius(int radius) {
        powerBackground().setRoundRadius(radius);
    }

    /**
     * Four corner radii in the order PowerBackground expects; the array needs at least four
     * entries.
     */
    default void setRoundRadius(int[] radii) {
        powerBackground().setRoundRadius(radii);
    }

    /**
     * Installs the drawable first, so the outline clipping follows its shape.
     */
    default void setClip(boolean clip) {
        powerBackground().setClip(clip);
    }
}
