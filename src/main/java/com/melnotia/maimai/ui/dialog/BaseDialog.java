package com.melnotia.maimai.ui.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * A plain window dialog in the given theme; subclasses set their content in their constructor.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
