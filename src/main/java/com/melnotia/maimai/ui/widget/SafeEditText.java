/*
 * Extends EditText without changing any behaviour; both constructors pass straight through to the
 * platform ones.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text field of the app's forms.
 */
public class SafeEditText extends EditText {

    public SafeEditText(Context context) {
        super(context);
    }

    public SafeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
