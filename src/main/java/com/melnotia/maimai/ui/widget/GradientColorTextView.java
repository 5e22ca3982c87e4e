/*
 * Paints the text with a top-to-bottom, two-colour linear gradient instead of a flat colour, and
 * rebuilds the shader whenever the view's size changes.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text filled with a gold gradient from top to bottom.
 */
public class GradientColorTextView extends TextView {

    public GradientColorTextView(Context context) {
        this(context, null);
    }

    public GradientColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient spans y 0 to the new height h, so it has to be rebuilt on each resize.
        // CLAMP repeats the end colours outside that span.
        getPaint().setShader(new LinearGradient(0, 0, 0, h, Color.rgb(0xFF, 0xF1, 0x76), Color.rgb(0xFF, 0x8F, 0x00),
                Shader.TileMode.CLAMP));
    }
}
