/*
 * Gives a TextView the PowerBackgroundView setters by owning one PowerBackground bound to this
 * view and returning it from powerBackground().
 */
package com.melnotia.maimai.ui.widget.powerful;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView with a drawn colour or gradient background, border and rounded corners. */
public class PowerTextView extends TextView implements PowerBackgroundView {
    /**
     * Made with the view; it leaves the view's background from the layout in place until the first
     * setter is called.
     */
    private final PowerBackground power = new PowerBackground(this);

    public PowerTextView(Context context) {
        super(context);
    }

    public PowerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PowerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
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
