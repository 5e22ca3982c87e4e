/*
 * Checks that a double tap on the chat's full-screen photo zooms it to scale 2 and back to 1, and
 * that a single tap finishes the activity. Raw touch events go straight to the PhotoView. The main
 * looper is then idled so the zoom animation and the single-tap delay can run out.
 */
package com.melnotia.maimai.oversea.ui.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dallevex.keke.R;
import com.melnotia.maimai.oversea.view.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The photo the chat opens (extra imgUrl): a double tap zooms in and out, a single tap closes it. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewTest {

    /**
     * A down and an up at the same point 30 ms apart, both with downtime `at`, so the detector
     * sees a tap rather than a move or a long press.
     */
    private static void tap(PhotoView view, long at) {
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 30, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void doubleTapZoomsAndATapCloses() {
        ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ImageViewActivity.class).putExtra("imgUrl", "http://127.0.0.1/photo.png")).setup().get();
        PhotoView photo = activity.findViewById(R.id.image_view_photo);

        long t = SystemClock.uptimeMillis();
        tap(photo, t);
        // The second tap comes 100 ms after the first, close enough to count as a double tap.
        tap(photo, t + 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2f, photo.getScale(), 0.01f);
        assertFalse(activity.isFinishing());

        // idleFor moved the clock 500 ms on, so each later gesture is timed from the current
        // uptime.
        t = SystemClock.uptimeMillis();
        tap(photo, t);
        tap(photo, t + 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1f, photo.getScale(), 0.01f);

        // A lone tap with no second one after it, so after the 500 ms idle it counts as a single
        // tap.
        tap(photo, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.isFinishing());
    }
}
