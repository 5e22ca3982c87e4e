/*
 * Offers two ways in. create returns CircleDialog's own builder. with, notice, confirm and items
 * wrap one in this class, whose setters forward to it and return this for chaining. Both paths
 * start from CircleDialogFactory, which applies DEFAULT_CONFIG, so each dialog starts centred at
 * 80% width. Style controls only touches outside the dialog: confirm turns them off and any other
 * value leaves them on.
 */
package com.melnotia.maimai.ui;

import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigDialog;
import com.mylhyl.circledialog.params.DialogParams;
import com.mylhyl.circledialog.params.ItemsParams;
import com.mylhyl.circledialog.view.listener.OnItemClickListener;

/**
 * The app's message, confirm and menu dialogs. create hands out CircleDialog's own builder; with, notice, confirm and
 * items give this builder, whose confirm style can only be closed by its buttons.
 */
public class DialogBuilder {
    /**
     * Read only by setStyle. Any value other than STYLE_CONFIRM behaves like STYLE_NOTICE.
     */
    public static final int STYLE_NOTICE = 0;
    public static final int STYLE_CONFIRM = 1;

    /** Centred, 80% of the screen's width. */
    public static final ConfigDialog DEFAULT_CONFIG = new ConfigDialog() {
        @Override
        public void onConfig(DialogParams params) {
            params.gravity = Gravity.CENTER;
            // A fraction of the screen's width, so 0.8 is 80%.
            params.width = 0.8f;
        }
    };

    private final CircleDialog.Builder builder;

    /**
     * Private, so instances come only from the static factories below.
     */
    private DialogBuilder(FragmentActivity activity) {
        builder = CircleDialogFactory.create(activity);
    }

    /**
     * Returns the library builder rather than this class, so callers use CircleDialog's own
     * setters such as setText and setPositive.
     */
    public static CircleDialog.Builder create(FragmentActivity activity) {
        return CircleDialogFactory.create(activity);
    }

    public static DialogBuilder with(FragmentActivity activity) {
        return new DialogBuilder(activity);
    }

    public static DialogBuilder notice(FragmentActivity activity) {
        return with(activity).setStyle(STYLE_NOTICE);
    }

    public static DialogBuilder confirm(FragmentActivity activity) {
        return with(activity).setStyle(STYLE_CONFIRM);
    }

    public static DialogBuilder items(FragmentActivity activity) {
        // Sets no style, so the wrapped builder keeps the library's default for outside touches.
        return with(activity);
    }

    public DialogBuilder setStyle(int style) {
        // STYLE_CONFIRM passes false, so only the dialog's buttons close it. STYLE_NOTICE passes
        // true.
        builder.setCanceledOnTouchOutside(style != STYLE_CONFIRM);
        return this;
    }

    public DialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public DialogBuilder setMessage(CharSequence message) {
        builder.setText(message);
        return this;
    }

    public DialogBuilder setItems(ItemsParams[] items, OnItemClickListener listener) {
        builder.setItems(items, listener);
        return this;
    }

    public DialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        builder.setPositive(text, listener);
        return this;
    }

    public DialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        builder.setNegative(text, listener);
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public DialogFragment show() {
        // Returns the fragment that is shown, so the caller can keep it and dismiss it later.
        return builder.show();
    }
}
