/*
 * Abstract dialog fragment that inflates a subclass's layout and sets up its window through
 * overridable hooks. onCreateDialog applies the full-screen style, outside-touch cancelling,
 * background and layout params as the Dialog is built. onStart then sizes the window and, for
 * transparent dialogs, reapplies the background and turns off dimming. By default a dialog is
 * centred, has a transparent background, wraps its content, ignores outside touches and is not
 * full screen.
 */
package com.melnotia.maimai.base;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnotia.maimai.utils.Callback;

import tv.master.common.R;

public abstract class BaseDialog extends BaseDialogFragment {

    protected View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because DialogFragment places the returned view into the dialog
        // itself.
        this.rootView = inflater.inflate(getLayoutId(), container, false);
        return this.rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle only takes effect if it is called before super.onCreateDialog, because the
        // theme is read when the Dialog is created.
        if (isFullScreen()) {
            // 全屏模式
            setStyle(STYLE_NO_FRAME, R.style.TranslucentStatusDialog);
        }
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // 设置点击空白区域是否消失
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside());

        Window dialogWindow = dialog.getWindow();
        // 设置窗体背景
        dialogWindow.setBackgroundDrawable(getBackgroundDrawable());
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 设置窗口属性
        setupLayoutParams(lp);
        // Writing the params back through setAttributes makes the window apply the gravity and any
        // other fields changed by setupLayoutParams.
        dialogWindow.setAttributes(lp);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // 设置窗体宽高
            dialog.getWindow().setLayout(getWidth(), getHeight());
            if (isTransparent()) {
                dialog.getWindow().setBackgroundDrawable(getBackgroundDrawable());
                // A dim amount of 0 leaves the content behind the dialog undarkened, which
                // completes the see-through look together with the background.
                setDimAmount(0);
            }
        }
    }

    public void setDimAmount(float dimAmount) {
        // Does nothing when there is no dialog or window yet, or none any more, so the call is
        // harmless outside the shown period.
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = dimAmount;
            window.setAttributes(params);
        }
    }

    public void setupLayoutParams(WindowManager.LayoutParams lp) {
        lp.gravity = Gravity.CENTER;
    }

    public Drawable getBackgroundDrawable() {
        // ARGB value 0 is fully transparent, so only the inflated layout's own background is
        // visible.
        return new ColorDrawable(0);
    }

    public int getWidth() {
        // Full-screen dialogs fill the window in both directions; all others wrap their content.
        return isFullScreen() ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public int getHeight() {
        return isFullScreen() ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public boolean canceledOnTouchOutside() {
        return false;
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected boolean isTransparent() {
        return false;
    }

    @LayoutRes
    protected abstract int getLayoutId();

    /** Dialogs that report a result (a code and a value) take the listener here. */
    public void setOnCallback(Callback<Integer, String> callback) {
    }

}
