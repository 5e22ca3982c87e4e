package com.melnotia.maimai.ui;

import androidx.fragment.app.FragmentActivity;

import com.mylhyl.circledialog.CircleDialog;

/**
 * Starts the app's list and message dialogs on CircleDialog with the app's default settings.
 */
public final class CircleDialogFactory {

    private CircleDialogFactory() {
    }

    public static CircleDialog.Builder create(FragmentActivity activity) {
        return new CircleDialog.Builder(activity).configDialog(DialogBuilder.DEFAULT_CONFIG);
    }
}
