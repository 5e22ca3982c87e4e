/*
 * Shows a dialog that names the next recharge bonus percentage from the new-user reward item and
 * offers a button that opens the recharge page.
 */
package com.melnotia.maimai.module.launch.rewards;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseDialog;
import com.melnotia.maimai.components.AppRouter;
import com.melnotia.maimai.net.model.NewUserRewordItem;

/** After the first reward draw: recommends a recharge while the drawn bonus lasts. */
public class RecommendDialog extends BaseDialog {

    public static void show(BaseActivity activity, boolean isFirst) {
        NewUserRewordItem item = AppState.newUserRewordItem.get();
        // The dialog is shown only when the item exists and its index points inside percentList.
        // onViewCreated relies on that when it reads the entry without checks.
        if (item == null || item.percentList == null || item.index >= item.percentList.size()) {
            return;
        }
        new RecommendDialog().showAllowingStateLoss(activity.getSupportFragmentManager(), "RecommendDialog");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_reward_recommend;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With percentList [10, 20] and index 1, the text is filled with "20%".
        NewUserRewordItem item = AppState.newUserRewordItem.get();
        ((TextView) view.findViewById(R.id.tv_recommend_text)).setText(
                getString(R.string.yournextrecharge, item.percentList.get(item.index) + "%"));
        view.findViewById(R.id.tv_recommend_recharge).setOnClickListener(v -> {
            // Opens recharge first, then dismisses the dialog, allowing state loss as show does.
            AppRouter.goRecharge(getActivity());
            dismissAllowingStateLoss();
        });
    }
}
