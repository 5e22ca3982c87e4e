/*
 * Gives a LinearLayout the PowerBackgroundView setters by owning one PowerBackground bound to this
 * view and returning it from powerBackground().
 */
package com.melnotia.maimai.ui.widget.powerful;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A LinearLayout with a drawn colour or gradient background, border and rounded corners. */
public class PowerLinearLayout extends LinearLayout implements PowerBackgroundView {
    /**
     * Made with the view; it leaves the view's background from the layout in place until the first
     * setter is called.
     */
    private final PowerBackground power = new PowerBackground(this);

    public PowerLinearLayout(Context context) {
        super(context);
    }

    public PowerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PowerLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Always the same object, so border settings build up across calls.
     */
    @Override
    public PowerBackground powerBackground() {
        return power;
    }
}
