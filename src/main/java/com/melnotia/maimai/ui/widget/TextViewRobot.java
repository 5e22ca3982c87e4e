/*
 * Sets the sans-serif typeface in the three-argument constructor, which both shorter constructors
 * chain to, so every instance gets it.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView in the plain sans face of the figures. */
public class TextViewRobot extends TextView {

    public TextViewRobot(Context context) {
        this(context, null);
    }

    public TextViewRobot(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewRobot(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(getTypeface(context));
    }

    /**
     * Static so other code can reuse the face; the context is unused, and the platform's
     * sans-serif typeface is returned.
     */
    public static Typeface getTypeface(Context context) {
        return Typeface.SANS_SERIF;
    }
}
