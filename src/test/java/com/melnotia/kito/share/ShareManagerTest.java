/*
 * Runs ShareManager.INSTANCE.share inside Robolectric and checks both the intent it starts and the
 * callback it reports. The outcomes list is shared by every call. A successful share is expected
 * to start a chooser that wraps a plain-text ACTION_SEND. A later share with no activity must add
 * an error after that success.
 */
package com.melnotia.kito.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A share goes to the system share sheet; without an activity it fails. */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

    /**
     * Each callback appends one word, in call order, so comparing outcomes.toString() checks the
     * whole sequence of calls at once.
     */
    private final List<String> outcomes = new ArrayList<>();

    private final ShareCallback callback = new ShareCallback() {
        @Override
        public void onSuccess() {
            outcomes.add("success");
        }

        @Override
        public void onError(Exception e) {
            outcomes.add("error");
        }

        @Override
        public void onCancel() {
            outcomes.add("cancel");
        }
    };

    @Test
    public void aShareIsHandedToTheSystemShareSheet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareInfo info = new ShareInfo(3);
        info.setTitle("Join my room");
        info.setContent("Come and talk");
        info.setUrl("https://example.org/room/1");

        // Only the activity is real; the chooser is recorded by the activity's shadow rather than
        // shown.
        ShareManager.INSTANCE.share(activity, info, callback);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The text joins title, content and URL with a newline, in that order.
        assertEquals("Join my room\nCome and talk\nhttps://example.org/room/1", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("[success]", outcomes.toString());

        // Reuses the same info; with a null activity the call is expected to report onError,
        // leaving "[success, error]".
        ShareManager.INSTANCE.share(null, info, callback);
        assertEquals("[success, error]", outcomes.toString());
    }
}
