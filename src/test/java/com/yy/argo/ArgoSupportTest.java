/*
 * parseRequestBody builds the request body, and post sends it to the local server and to an
 * address where nothing answers. Each answer reaches queryCallback keyed by its trace id on
 * another path, so the test polls until both answers are in. A shadow stands in for that callback
 * and stores each answer in a static map.
 */
package com.yy.argo;

import static org.junit.Assert.assertEquals;

import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.net.LocalServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Argo's post reaches the local server and its answer comes back to the native callback, which
 * the Argo library (not on this machine) would have: a shadow takes its place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.yy.argo", shadows = ArgoSupportTest.NativeCallback.class)
public class ArgoSupportTest extends LocalServerTestBase {

    /**
     * instrumentedPackages lets Robolectric instrument com.yy.argo, which is needed for this
     * shadow to replace ArgoSupport's queryCallback.
     */
    @Implements(ArgoSupport.class)
    public static class NativeCallback {
        static final Map<String, Map<String, String>> answers = new HashMap<>();

        @Implementation
        protected static void queryCallback(String traceId, Map<String, String> responses) {
            answers.put(traceId, responses);
        }
    }

    @Test
    public void aModulesConfigsArePostedForAndParsed() throws Exception {
        String body = ArgoSupport.parseRequestBody("media", Collections.singletonMap("os", "android"));
        ArgoSupport.post(RuntimeEnvironment.getApplication(), "t1", AppConfig2.ServerConfig.BASE_URL + "argo/config",
                Collections.singletonMap("Content-Type", "application/json"), body);
        // Loopback port 1 is not expected to have a listener, so this post fails and its callback
        // carries code "-1000".
        ArgoSupport.post(RuntimeEnvironment.getApplication(), "t2", "http://127.0.0.1:1/argo/config",
                Collections.emptyMap(), body);
        await(10000, () -> NativeCallback.answers.size() == 2);

        Map<String, String> answer = NativeCallback.answers.get("t1");
        assertEquals("200", answer.get("code"));
        // The raw response body is under "resp", and parseModule turns it into a map of strings,
        // which is why the number 250 compares as "250".
        Map<String, String> configs = ArgoSupport.parseModule(answer.get("resp"));
        assertEquals("music_standard", configs.get("audio_profile"));
        assertEquals("250", configs.get("volume_indication_ms"));
        assertEquals("-1000", NativeCallback.answers.get("t2").get("code"));
    }
}
