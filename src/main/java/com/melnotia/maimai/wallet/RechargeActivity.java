/*
 * Hosts the wallet fragment in the activity's content view and owns one HWBillingManager for its
 * lifetime. Every activity result is forwarded to that helper after the base class has handled it,
 * and the helper is destroyed before the activity's own teardown.
 */
package com.melnotia.maimai.wallet;

import android.content.Intent;
import android.os.Bundle;

import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.wallet.fragment.MyWalletFragment;
import com.syredor.juhua.juhua_billing.juhua.HWBillingManager;

/** The recharge page: hosts the wallet and owns the Huawei pay helper that consumes its purchases. */
public class RechargeActivity extends BaseActivity {
    private final HWBillingManager payHelper = new HWBillingManager();

    public HWBillingManager getPayHelper() {
        return payHelper;
    }

    @Override
    protected int getLayoutId() {
        // No layout resource; the page's content is the fragment added in onCreate.
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the wallet
        // fragment itself, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, MyWalletFragment.newInstance()).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the helper, whatever its request code.
        payHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        payHelper.destroy();
        super.onDestroy();
    }
}
