/*
 * Shows a full-screen dialog that plays a mount's entry effect. show stores the HorseInfo in the
 * arguments as a Serializable, and onViewCreated reads it back from there, so the view is built
 * from the arguments whenever it is created. The name is always set, but the effect is loaded only
 * when its URL is non-empty.
 */
package com.melnotia.maimai.module.main.gifs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseDialog;
import com.melnotia.maimai.net.model.HorseInfo;
import com.melnotia.maimai.ui.glide.ImageLoader2;

/** Shows a mount (car, horse ...): its name and its entry effect, played once; a tap closes it. */
public class HorsePlayDialog extends BaseDialog {
    private static final String KEY_HORSE = "horse";

    public static void show(FragmentManager manager, HorseInfo horse) {
        // With a null manager or mount, nothing is shown.
        if (manager == null || horse == null) {
            return;
        }
        HorsePlayDialog dialog = new HorsePlayDialog();
        Bundle args = new Bundle();
        args.putSerializable(KEY_HORSE, horse);
        dialog.setArguments(args);
        dialog.showAllowingStateLoss(manager, "HorsePlayDialog");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_horse_play;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HorseInfo horse = (HorseInfo) requireArguments().getSerializable(KEY_HORSE);
        ((TextView) view.findViewById(R.id.tv_horse_play_name)).setText(horse.name);
        if (!TextUtils.isEmpty(horse.effectUrl)) {
            ImageLoader2.loadSvga(getContext(), (ImageView) view.findViewById(R.id.iv_horse_play), horse.effectUrl, 1, true);
        }
        // The click listener is on the root view, so a tap anywhere on the full-screen dialog
        // closes it.
        view.setOnClickListener(v -> dismissAllowingStateLoss());
    }
}
