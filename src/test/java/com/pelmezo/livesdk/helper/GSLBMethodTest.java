/*
 * Checks one GSLBMethod's lifecycle: before initService and after destroyService a lookup gives an
 * empty result. In between, a name pre-resolved as "name|address" comes back as text that starts
 * "success|" and lists the address followed by a comma.
 */
package com.pelmezo.livesdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's HTTP-DNS entry: after initService a name resolves; before it, nothing does. */
@RunWith(RobolectricTestRunner.class)
public class GSLBMethodTest {

    @Test
    public void namesResolveOnceTheServiceIsUp() {
        GSLBMethod gslb = new GSLBMethod();
        assertEquals("", new String(gslb.dnsGetByNameWithHost("localhost")));

        gslb.initService(RuntimeEnvironment.getApplication());
        gslb.dnsSetPreResolveHosts("localhost|127.0.0.1");
        String result = new String(gslb.dnsGetByNameWithHost("localhost"));
        assertTrue(result, result.startsWith("success|") && result.contains("127.0.0.1,"));

        gslb.destroyService();
        assertEquals("", new String(gslb.dnsGetByNameWithHost("localhost")));
    }
}
