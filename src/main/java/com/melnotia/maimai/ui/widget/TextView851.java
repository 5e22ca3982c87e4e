/*
 * Sets a bold typeface in the three-argument constructor, which both shorter constructors chain
 * to, so every instance gets it.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView in the bold face of the numbers and titles. */
public class TextView851 extends TextView {

    public TextView851(Context context) {
        this(context, null);
    }

    public TextView851(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextView851(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(getTypeface(context));
    }

    /**
     * Static so other code can apply the same face; it ignores the context and returns the
     * platform's default bold typeface.
     */
    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT_BOLD;
    }
}
