/*
 * Builds one-item menus through DialogBuilder and hands the choice to a callback.
 */
package com.melnotia.maimai.ui.dialog;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.melnotia.maimai.ui.DialogBuilder;
import com.mylhyl.circledialog.params.ItemsParams;

/**
 * Small ready-made dialogs.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    public interface DialogCallback {
        void onItemClick();
    }

    /** A menu of one item; choosing it calls the callback. */
    public static void showMenuDialog(Activity activity, String item, DialogCallback callback) {
        // DialogBuilder needs a FragmentActivity, so any other activity, or null, shows nothing
        // and the callback is never called.
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        // The clicked position is ignored because the menu holds a single item.
        DialogBuilder.items((FragmentActivity) activity)
                .setItems(new ItemsParams[]{ItemsParams.of(item)}, (parent, params, position) -> callback.onItemClick())
                .show();
    }
}
