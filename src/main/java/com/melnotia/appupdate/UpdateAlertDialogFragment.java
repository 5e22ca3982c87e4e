/*
 * Builds the app-update prompt from UpdateManager's shared config: description text, whether the
 * close button and the official-download row appear, and whether clicks may close the dialog under
 * a forced update. Each button posts an UpdateClickEvent, and DownloadStateEvent messages received
 * while the fragment is registered switch between the update button and the progress views. Every
 * close goes through closeDialog or a dismiss override, which notify an optional listener and post
 * a DismissEvent. When it is hosted by an UpdateDialog activity, closing also finishes that
 * activity.
 */
package com.melnotia.appupdate;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.SizeUtils;
import com.dallevex.keke.R;
import com.melnotia.appupdate.event.DismissEvent;
import com.melnotia.appupdate.event.DownloadStateEvent;
import com.melnotia.appupdate.event.UpdateClickEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UpdateAlertDialogFragment extends DialogFragment {

    /**
     * The arguments Bundle stays empty, because all content is read from UpdateManager's config
     * when the view is built.
     */
    public static UpdateAlertDialogFragment newInstance() {
        UpdateAlertDialogFragment fragment = new UpdateAlertDialogFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * These view fields are null until onCreateView runs, so onEvent checks for null before
     * touching them.
     */
    View updateBtn;//更新按钮
    TextView officialUpdateBtn;//官方更新按钮

    View officialUpdateContainer;

    ProgressBar progressBar;
    private TextView updateProgressTips; // 更新进度文字提示

    /**
     * This is a single optional callback. The setter replaces it, and both dismiss overrides call
     * it.
     */
    private DialogInterface.OnDismissListener dismissListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches cannot dismiss the dialog, so it closes only through
        // closeDialog or a direct dismiss call.
        setCancelable(false);
        // The subscription lasts from onCreate to onDestroy, which is longer than the view exists,
        // so events can arrive while the view fields are still null.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops further events from reaching a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(DownloadStateEvent event) {
        // State 1 restores the update button and hides the progress views. State 3 closes the
        // dialog unless the update is forced. Any other state shows the progress bar and its tips
        // text.
        if (event.state == 1) {
            if (progressBar != null && officialUpdateBtn != null) {
                updateBtn.setVisibility(View.VISIBLE);
                updateProgressTips.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        } else if (event.state == 3) {
            // Under a forced update, state 3 leaves the prompt on screen.
            if (UpdateManager.getInstance().getUpdateConfig().forceUpdate()) {
                return;
            }
            closeDialog();
        } else {
            if (progressBar != null && officialUpdateBtn != null) {
                progressBar.setVisibility(View.VISIBLE);
                updateProgressTips.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = inflater.inflate(R.layout.update_alert_dialog, container, false);

        updateBtn = view.findViewById(R.id.update_btn);
        officialUpdateContainer = view.findViewById(R.id.official_update_container);
        officialUpdateBtn = (TextView) view.findViewById(R.id.official_update_btn);
        updateProgressTips = (TextView) view.findViewById(R.id.tv_update_progress_tips);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        View close = view.findViewById(R.id.iv_update_close);
        TextView updateContent = (TextView) view.findViewById(R.id.update_content);

        updateContent.setText(UpdateManager.getInstance().getUpdateConfig().updateDesc());
        // A forced update hides the close button and gives it no click listener, and
        // setCancelable(false) blocks back and outside taps, so the dialog's own views cannot
        // close it.
        if (UpdateManager.getInstance().getUpdateConfig().forceUpdate()) {
            // 强制更新
            close.setVisibility(View.GONE);
        } else {
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDialog();
                }
            });
        }


        // Both buttons close the dialog first only when the update is not forced, then post
        // UpdateClickEvent: 1 from this button, 2 from the official one.
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 强制更新时不关闭弹窗
                if (!UpdateManager.getInstance().getUpdateConfig().forceUpdate()) {
                    closeDialog();
                }

                EventBus.getDefault().post(new UpdateClickEvent(1));
            }
        });
        // The official-download row is shown only when showOfficeDownload() is true and is
        // otherwise removed from the layout.
        officialUpdateContainer.setVisibility(UpdateManager.getInstance().getUpdateConfig().showOfficeDownload() ? View.VISIBLE : View.GONE);
        officialUpdateBtn.setOnClickListener(v -> {
            if (!UpdateManager.getInstance().getUpdateConfig().forceUpdate()) {
                closeDialog();
            }
            EventBus.getDefault().post(new UpdateClickEvent(2));
        });

        return view;
    }

    /**
     * dismissAllowingStateLoss is used so that closing still works after the host has saved its
     * instance state.
     */
    private void closeDialog() {
        if (getActivity() instanceof UpdateDialog) {
            dismissAllowingStateLoss();
            getActivity().finish();
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog window exists by this point. It dims what lies behind to half strength, is
        // centered, is 260dp wide, and wraps its content in height.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.5f;
        lp.gravity = Gravity.CENTER;
        lp.width = dpToPx(getContext(), 260);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }


    /**
     * Adding .5 before the int cast rounds to the nearest pixel: 260dp at density 2.75 gives
     * 715.5, stored as 715.
     */
    private static int dpToPx(Context context, float dpValue) {
        if (context == null) {
            // Without a Context the density cannot be read, so SizeUtils.dp2px is used instead.
            return SizeUtils.dp2px(dpValue);
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + .5f);
    }


    /**
     * Both dismiss paths notify the listener and post DismissEvent, so subscribers hear about the
     * close whichever route was taken.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss(getDialog());
        }
        EventBus.getDefault().post(new DismissEvent());
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        if (dismissListener != null) {
            dismissListener.onDismiss(getDialog());
        }
        EventBus.getDefault().post(new DismissEvent());
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
