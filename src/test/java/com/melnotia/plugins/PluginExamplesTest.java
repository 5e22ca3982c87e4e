/*
 * Checks what each plug-in example answers and what it calls back on Robolectric, where no real
 * store or network service takes part. Each test builds a fresh PluginHost through
 * PluginExamples.newHost and runs one plug-in's example. It then reads the example's answers by
 * method, or the calls the plug-in sent back through host.receivedArguments. Owned Huawei
 * purchases are added to the application's Iap client, so emptyStore clears them after every test
 * so that they cannot leak into the next one.
 */
package com.melnotia.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.huawei.hms.iap.Iap;
import com.syredor.juhua.juhua_billing.juhua.HWBillingManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Each plug-in's methods, sent by the host through the plug-in's example. */
@RunWith(RobolectricTestRunner.class)
public class PluginExamplesTest {

    @After
    public void emptyStore() {
        Iap.getIapClient(RuntimeEnvironment.getApplication()).clearOwnedPurchases();
    }

    @Test
    public void playBillingAnswersUnpaid() throws Exception {
        PluginHost host = PluginExamples.newHost();
        Map<String, Object> answers = PluginExamples.googleBilling(host);

        JSONObject connect = new JSONObject((String) answers.get("connect"));
        // The connect answer is a JSON text, not a map, and the test expects Play Billing to be
        // unavailable here. Even so, buy still answers an empty string and sends writePayLog with
        // sku, uid and oldSubProductId joined as key:value pairs.
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, connect.getInt("code"));
        Map<?, ?> list = (Map<?, ?>) answers.get("list");
        assertTrue(((List<?>) list.get("list")).isEmpty());
        assertEquals("", answers.get("buy"));
        assertEquals(Collections.singletonList("sku:gold_100,uid:10001,oldSubProductId:"),
                host.receivedArguments("writePayLog"));
        // No purchase update comes at all, yet consume still reports the token it was given
        // through onConsumeFinished, and decrypt hands its argument back unchanged.
        assertTrue(host.receivedArguments("onPurchasesUpdated").isEmpty());
        assertEquals(Collections.singletonList("token-1"), host.receivedArguments("onConsumeFinished"));
        assertEquals("payload", answers.get("decrypt"));
        assertEquals("", answers.get("destroy"));
    }

    @Test
    public void huaweiBillingAnswersUnpaid() throws Exception {
        PluginHost host = PluginExamples.newHost();
        Map<String, Object> answers = PluginExamples.juhuaBilling(host);

        assertEquals(0, new JSONObject((String) answers.get("connect")).getInt("code"));
        assertTrue(((List<?>) ((Map<?, ?>) answers.get("list")).get("list")).isEmpty());
        List<Object> updates = host.receivedArguments("onPurchasesUpdated");
        // The example calls settle after buy and after query, so that these two late updates have
        // arrived before they are counted.
        assertEquals(2, updates.size());
        // the purchase is refused (no HUAWEI ID), then the query finds nothing owned
        assertEquals(HWBillingManager.ERROR, ((Map<?, ?>) updates.get(0)).get("code"));
        assertEquals(0, ((Map<?, ?>) updates.get(1)).get("code"));
        assertTrue(((List<?>) ((Map<?, ?>) updates.get(1)).get("list")).isEmpty());
        // With nothing owned, consume reports the order id passed as token through
        // onAlreadyConsumed rather than onConsumeFinished.
        assertEquals(Collections.singletonList("order-1"), host.receivedArguments("onAlreadyConsumed"));
    }

    @Test
    public void huaweiPurchaseNotSignedByTheStoreIsNotDelivered() throws Exception {
        // The purchase is signed with a freshly generated RSA key, not with the key the plug-in
        // checks against, and is then registered as owned for gold_100.
        String data = "{\"orderId\":\"order-2\",\"productId\":\"gold_100\",\"purchaseToken\":\"token-2\",\"purchaseState\":0}";
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        Iap.getIapClient(RuntimeEnvironment.getApplication()).addOwnedPurchase(0, "gold_100", data, signature);

        PluginHost host = PluginExamples.newHost();
        PluginExamples.juhuaBilling(host);

        // buy finds it owned and query lists it, but neither passes the signature check
        List<Object> updates = host.receivedArguments("onPurchasesUpdated");
        // The single update carries an empty list, so the owned but unverified purchase never
        // reaches Dart.
        assertEquals(1, updates.size());
        assertTrue(((List<?>) ((Map<?, ?>) updates.get(0)).get("list")).isEmpty());
        // consuming needs no signature: the store consumes what it owns
        host.call("juhua_billing", "connect", null);
        Map<String, Object> consume = new HashMap<>();
        consume.put("originalJson", data);
        consume.put("token", "order-2");
        host.call("juhua_billing", "consume", consume);
        host.settle();
        // The finished consume reports the purchaseToken read from originalJson (token-2), not the
        // order id sent as token.
        assertEquals(Collections.singletonList("token-2"), host.receivedArguments("onConsumeFinished"));
    }

    @Test
    public void httpDnsResolvesThroughTheSystemResolver() throws Exception {
        PluginHost host = PluginExamples.newHost();
        Map<String, Object> answers = PluginExamples.httpDns(host);

        assertEquals(true, answers.get("init"));
        assertEquals("127.0.0.1", answers.get("getIpAddress"));
        // An empty resolverName answers null rather than an address or an error.
        assertEquals(null, host.call("httpdns_plugins", "getIpAddress", Collections.singletonMap("resolverName", "")));
    }

    @Test
    public void livenessPluginAttachesWithoutAChannel() {
        // Clearing the log first makes the first entry under the plug-in's tag belong to this
        // attachment.
        ShadowLog.clear();
        PluginHost host = PluginExamples.newHost();

        assertEquals(Collections.emptyList(), PluginExamples.aliveDetected(host));
        assertEquals("onAttachedToEngine", ShadowLog.getLogsForTag("AliveDetectedPlugin").get(0).msg);
    }
}
