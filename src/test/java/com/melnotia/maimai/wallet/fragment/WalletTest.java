/*
 * Tests the wallet screen that AppRouter.openRecharge leads to, backed by the local test server
 * and the app's Room wallet database. openWallet follows the real route: it captures the started
 * intent, builds RechargeActivity from it and waits until the wallet fragment has its view, wallet
 * data and billing helper. Purchases are handed straight to the billing helper's
 * onPurchasesUpdated, the way the store would deliver them. storedOrders reads the locally kept
 * orders to check that an order is removed once it has been credited.
 */
package com.melnotia.maimai.wallet.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.melnotia.maimai.components.AppRouter;
import com.melnotia.maimai.db.wallet.WalletDatabase;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.net.LocalServerTestBase;
import com.melnotia.maimai.ui.widget.webview.PTWebViewActivity;
import com.melnotia.maimai.wallet.R;
import com.melnotia.maimai.wallet.RechargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The wallet, opened where every "not enough gold" prompt sends the user. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends LocalServerTestBase {

    private MyWalletFragment openWallet() throws Exception {
        loginAs(10001);
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppRouter.openRecharge(screen);
        // openRecharge only starts an activity, so the intent is taken from the shadow application
        // and built by hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RechargeActivity page = Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
        MyWalletFragment wallet = (MyWalletFragment) page.getSupportFragmentManager().getFragments().get(0);
        // All three are needed before a test starts: the view for labels, walletData for products,
        // and billingHelper for purchases.
        await(5000, () -> wallet.getView() != null && wallet.walletData != null && wallet.billingHelper != null);
        return wallet;
    }

    private static Purchase purchase(String orderId, String sku) throws Exception {
        // Builds a store Purchase from JSON holding an order id, product id, purchase state 0 and
        // a token derived from the order id.
        return new Purchase("{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku
                + "\",\"purchaseState\":0,\"purchaseToken\":\"token-" + orderId + "\"}", "signature");
    }

    private static int storedOrders() {
        int[] count = new int[1];
        // Runs the Room query off the main thread, which Room refuses by default; join makes the
        // count visible here.
        Thread query = new Thread(() -> count[0] = WalletDatabase.getInstance(RuntimeEnvironment.getApplication())
                .walletOrderDao().getOrders(10001).size());
        query.start();
        try {
            query.join();
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of returning a partial count.
            throw new AssertionError(e);
        }
        return count[0];
    }

    @Test
    public void showsTheBalanceAndProductsAndAPurchaseWithoutTheStoreStaysUnpaid() throws Exception {
        MyWalletFragment wallet = openWallet();
        // User 10001 starts with 5000 gold.
        assertEquals("5000", ((TextView) wallet.getView().findViewById(R.id.tv_mywallet_money)).getText().toString());
        assertEquals(3, wallet.walletAdapter.getData().size());
        assertEquals("gold_600", wallet.walletAdapter.getData().get(0).getStoreProductId());

        // The product list has to be measured and laid out before its first row exists to click.
        wallet.walletRecycler.measure(1080, 1920);
        wallet.walletRecycler.layout(0, 0, 1080, 1920);
        wallet.walletRecycler.getChildAt(0).performClick();
        // The Play Store is not on this machine: no purchase reaches the app, no order is made.
        await(2000, () -> true);
        assertEquals(0, storedOrders());
        assertEquals(5000, server.state.user(10001).gold);
    }

    @Test
    public void theWalletsLinkOpensItsPage() throws Exception {
        MyWalletFragment wallet = openWallet();
        RecyclerView links = wallet.getView().findViewById(R.id.rcv_mywallet_extra);
        // The wallet shows exactly one extra link.
        assertEquals(1, links.getAdapter().getItemCount());
        // EXACTLY specs give the list a fixed size, so its single row is created.
        links.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        links.layout(0, 0, 1080, 1920);
        links.getChildAt(0).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PTWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The link's page is the server's /h5/agency address, passed as the web view's URL extra.
        assertEquals(server.url("/h5/agency"), page.getStringExtra(PTWebViewActivity.KEY_URL));
    }

    @Test
    public void aPurchaseHandedInIsOrderedConfirmedCreditedAndConsumed() throws Exception {
        MyWalletFragment wallet = openWallet();
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // Hands in a successful purchase of gold_3000 as the store's callback would.
        wallet.billingHelper.onPurchasesUpdated(ok, List.of(purchase("GPA.1", "gold_3000")));
        // 5000 plus the 3000 from gold_3000 gives 8000, shown once the server confirms the order.
        await(5000, () -> "8000".equals(((TextView) wallet.getView().findViewById(R.id.tv_mywallet_money)).getText().toString()));
        assertEquals(8000, server.state.user(10001).gold);
        // The stored order is deleted once it has been credited, so the count falls back to 0.
        await(3000, () -> storedOrders() == 0);

        // The same store order again is not credited twice: the server's second answer (a second success
        // prompt) comes, and its order is gone from the store's list too, before the next test's wallet opens.
        wallet.billingHelper.onPurchasesUpdated(ok, List.of(purchase("GPA.1", "gold_3000")));
        // Two PTPowerDialog fragments mean the second server answer has arrived, after which the
        // asserts below are meaningful.
        await(5000, () -> wallet.getParentFragmentManager().getFragments().stream().filter(f -> f instanceof PTPowerDialog).count() == 2);
        await(3000, () -> storedOrders() == 0);
        // The repeated order credits nothing: the balance stays 8000.
        assertEquals(8000, server.state.user(10001).gold);
    }
}
