/*
 * A ProgressBar set to the platform's horizontal bar style.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar.
 */
public class BGAProgressBar extends ProgressBar {

    public BGAProgressBar(Context context) {
        this(context, null);
    }

    public BGAProgressBar(Context context, AttributeSet attrs) {
        // Passing progressBarStyleHorizontal as the default style gives a horizontal bar even when
        // a layout sets no style.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
