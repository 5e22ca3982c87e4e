/*
 * An EditText with the code and inflation constructors; it adds no behaviour of its own.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text field of the app's forms.
 */
public class CommEditText extends EditText {

    public CommEditText(Context context) {
        super(context);
    }

    public CommEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
