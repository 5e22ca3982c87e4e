/*
 * Drives WheelView's two spin modes on Robolectric's paused main looper and reads the result from
 * which slot is lit.
 */
package com.melnotia.maimai.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    /**
     * A slot counts as lit when its image's parent view is in the selected state.
     */
    private static boolean lit(WheelView wheel, int index) {
        return ((View) wheel.getImage(index).getParent()).isSelected();
    }

    /** The gold draw spins to the won slot, then makes a second pass; each reports completion where it stops. */
    @Test
    public void spinStopsOnTheTargetThenTheListPassEndsOnItsLastSlot() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        wheel.getImage(7);
        int[] completed = {0};

        wheel.spin(5, () -> completed[0]++);
        // Moves the paused main looper ahead 10 seconds, so the whole spin and its completion
        // callback run before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, completed[0]);
        // The first spin ended on target slot 5 and fired its callback once.
        assertTrue(lit(wheel, 5));

        // The list pass visits 0, 1 and 2 in order and stops on the last of them.
        wheel.spinFastList(Arrays.asList(0, 1, 2), () -> completed[0]++);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, completed[0]);
        assertTrue(lit(wheel, 2));
        // Only the slot where the latest pass stopped stays lit; slot 5 is no longer selected.
        assertFalse(lit(wheel, 5));
    }
}
