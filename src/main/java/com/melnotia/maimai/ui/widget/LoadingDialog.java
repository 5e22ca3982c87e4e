/*
 * Builds a dialog with no title from a layout resource and gives it a transparent window
 * background, so only the layout's own drawing shows. It lets callers set the dim behind it and a
 * message line that hides when empty.
 */
package com.melnotia.maimai.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import tv.master.common.R;

/** A spinner with an optional message, shown while a screen waits for the server. */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        messageView = findViewById(R.id.tv_loading_message);
    }

    public void setDimAmount(float dimAmount) {
        if (getWindow() != null) {
            getWindow().setDimAmount(dimAmount);
        }
    }

    public void setMessage(String message) {
        messageView.setText(message);
        // Null or empty text hides the message view, leaving the spinner alone.
        messageView.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
