/*
 * Shows the airdrop rule layout. The close icon and the confirm button both do the same thing:
 * they pass the current dialog to onDismiss.
 */
package com.melnotia.maimai.airdrop.ui;

import android.os.Bundle;
import android.view.View;

import com.melnotia.maimai.airdrop.R;
import com.melnotia.maimai.base.BaseDialog;

public class AirdropRuleDialog extends BaseDialog {
    @Override
    protected int getLayoutId() {
        return R.layout.dialog_airdrop_rule;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
        findViewById(R.id.tv_btn).setOnClickListener(this::onConfirmClick);
    }
    private void onCloseClick(View view) {
        onDismiss(getDialog());
    }
    private void onConfirmClick(View view) {
        onDismiss(getDialog());
    }
}
