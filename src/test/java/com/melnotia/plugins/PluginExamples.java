package com.melnotia.plugins;

import android.app.Activity;

import com.melnotia.alive.alive_detected.AliveDetectedPlugin;
import com.melnotia.httpdns.httpdns_plugins.HttpdnsPluginsPlugin;
import com.syredor.google.google_billing.GoogleBillingPlugin;
import com.syredor.juhua.juhua_billing.JuhuaBillingPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One example per Flutter plug-in: the host attaches the plug-in and sends each method that its
 * channel offers, printing the answers and the plug-in's calls back. Run with the README's
 * plug-in command; the tests run the same examples.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExamples {

    @Test
    public void googleBilling() throws Exception {
        googleBilling(newHost());
    }

    @Test
    public void juhuaBilling() throws Exception {
        juhuaBilling(newHost());
    }

    @Test
    public void httpDns() throws Exception {
        httpDns(newHost());
    }

    @Test
    public void aliveDetected() {
        aliveDetected(newHost());
    }

    public static PluginHost newHost() {
        return new PluginHost(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** Play Billing's plug-in; the answers by method. */
    public static Map<String, Object> googleBilling(PluginHost host) throws InterruptedException {
        host.attach(new GoogleBillingPlugin());
        Map<String, Object> answers = new LinkedHashMap<>();
        String channel = "google_billing";
        answers.put("connect", host.call(channel, "connect", null));
        answers.put("list", host.call(channel, "list", args("list", list("gold_100", "gold_1000"), "skuType", "inapp")));
        answers.put("buy", host.call(channel, "buy", args("sku", "gold_100", "uid", "10001", "skuType", "inapp",
                "subGroup", "", "oldSubProductId", "")));
        answers.put("query", host.call(channel, "query", null));
        answers.put("consume", host.call(channel, "consume", args("data", "token-1", "skuType", "inapp")));
        answers.put("decrypt", host.call(channel, "decrypt", "payload"));
        answers.put("aesEncrypt", host.call(channel, "aesEncrypt", "payload"));
        host.settle();
        answers.put("destroy", host.call(channel, "destroy", null));
        return answers;
    }

    /** Huawei IAP's plug-in; the answers by method. */
    public static Map<String, Object> juhuaBilling(PluginHost host) throws InterruptedException {
        host.attach(new JuhuaBillingPlugin());
        Map<String, Object> answers = new LinkedHashMap<>();
        String channel = "juhua_billing";
        answers.put("connect", host.call(channel, "connect", null));
        answers.put("list", host.call(channel, "list", args("list", list("gold_100"), "skuType", "inapp")));
        answers.put("buy", host.call(channel, "buy", args("sku", "gold_100", "uid", "10001", "skuType", "inapp")));
        host.settle();
        answers.put("query", host.call(channel, "query", null));
        host.settle();
        answers.put("consume", host.call(channel, "consume",
                args("originalJson", "{\"orderId\":\"order-1\",\"purchaseToken\":\"token-1\"}", "token", "order-1")));
        host.settle();
        answers.put("decrypt", host.call(channel, "decrypt", "payload"));
        answers.put("aesEncrypt", host.call(channel, "aesEncrypt", "payload"));
        answers.put("destroy", host.call(channel, "destroy", null));
        return answers;
    }

    /** The HTTP-DNS plug-in: init with a name to preload, then a lookup; the answers by method. */
    public static Map<String, Object> httpDns(PluginHost host) throws InterruptedException {
        host.attach(new HttpdnsPluginsPlugin());
        Map<String, Object> answers = new LinkedHashMap<>();
        String channel = "httpdns_plugins";
        answers.put("init", host.call(channel, "init", args("accountId", "0", "accessKeyId", "", "accessKeySecret", "",
                "keepAliveDomains", list("localhost"), "preLoadDomains", list("localhost"))));
        answers.put("getIpAddress", host.call(channel, "getIpAddress", args("resolverName", "localhost")));
        return answers;
    }

    /** The liveness plug-in offers no channel: the host only attaches it; the channels it opened. */
    public static Object aliveDetected(PluginHost host) {
        host.attach(new AliveDetectedPlugin());
        return host.channels();
    }

    /** Lists reach a plug-in as ArrayLists, as Flutter's codec decodes them. */
    private static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static Map<String, Object> args(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }
}
