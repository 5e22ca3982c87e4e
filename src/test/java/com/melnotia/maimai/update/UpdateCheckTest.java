/*
 * Checks the app update flow against the local test server, whose release config the tests edit
 * between checks. A release newer than the installed 1.0.0 comes back as an UpdateChecker. A check
 * that offers nothing comes back as an error and posts one DismissEvent on the default EventBus.
 * check() runs one AppUpdateChecker call and returns whichever outcome arrives first.
 */
package com.melnotia.maimai.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.melnotia.appupdate.UpdateChecker;
import com.melnotia.appupdate.event.DismissEvent;
import com.melnotia.maimai.net.LocalServerTestBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** The update check asks the server for the latest release and offers it when it is newer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest extends LocalServerTestBase {

    /**
     * EventBus subscriber that counts DismissEvents, so a test can assert how many checks were
     * dismissed.
     */
    public static class Dismissals {
        int count;

        @Subscribe
        public void onDismiss(DismissEvent event) {
            count++;
        }
    }

    /**
     * Each test method gets a new test instance, so the count starts at zero in every test.
     */
    private final Dismissals dismissals = new Dismissals();

    @Before
    public void listen() {
        EventBus.getDefault().register(dismissals);
    }

    @After
    public void stopListening() {
        // Unregistering keeps this instance from receiving dismissals posted by later tests
        // through the shared default bus.
        EventBus.getDefault().unregister(dismissals);
    }

    private Object check() throws InterruptedException {
        // Both callbacks write into this one reference, so the caller tells success from failure
        // by the value's type.
        AtomicReference<Object> result = new AtomicReference<>();
        new AppUpdateChecker().checkUpdate(null).subscribe(result::set, result::set);
        // Polls until either callback has stored something, with 5000 as the limit given to the
        // base class's await.
        await(5000, () -> result.get() != null);
        return result.get();
    }

    @Test
    public void aNewerReleaseIsOfferedOnceADayUnlessForced() throws Exception {
        UpdateChecker checker = (UpdateChecker) check();
        assertEquals("1.1.0", checker.newVersionName());
        assertEquals("1.0.0", checker.versionName());
        assertTrue(checker.hasUpdate());
        assertFalse(checker.forceUpdate());
        assertEquals("Faster rooms and new games", checker.updateDesc());
        assertTrue(checker.downloadUrl().endsWith("/app/keke-1.1.0.apk"));

        // A second check in the same test is refused: it ends in an error and dismisses exactly
        // once.
        assertTrue(check() instanceof Exception);
        assertEquals(1, dismissals.count);

        // Marking the server's release as forced makes the next check offer it again, despite the
        // earlier refusal.
        server.state.config.getAsJsonObject("appRelease").addProperty("force", true);
        assertTrue(((UpdateChecker) check()).forceUpdate());
    }

    @Test
    public void withNoNewerReleaseTheCheckIsDismissed() throws Exception {
        JsonObject release = server.state.config.getAsJsonObject("appRelease");
        // The server's version now equals the installed 1.0.0, so the check finds nothing newer to
        // offer.
        release.addProperty("version", "1.0.0");
        release.addProperty("force", true);
        // A forced flag on a release that is not newer does not bring the offer back.
        assertTrue(check() instanceof Exception);
        assertEquals(1, dismissals.count);
    }
}
