/*
 * Checks PTPowerDialog in two forms: a confirm dialog with a checkbox and two buttons, and a
 * button-less list of single choices. Each test builds the dialog through its Companion builder,
 * shows it, and runs the main looper so the fragment transaction commits. It then taps a view
 * inside the dialog's window and checks the callbacks it heard and that the dialog has been
 * removed.
 */
package com.melnotia.maimai.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PTPowerDialogTest {

    private static void idle() {
        // Showing and dismissing go through fragment transactions posted to the main looper, so
        // this runs them before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void confirmingReportsTheCheckboxThenTheSureButtonAndCloses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        // The checkbox starts checked, so confirming reports checked=true.
        PTPowerDialog dialog = PTPowerDialog.Companion.create(activity)
                .setMessage("Leave the room?")
                .setCheckBox("Don't ask again", true, checked -> heard.add("checked=" + checked))
                .setCancelText("Cancel")
                .setConfirmButton(R.string.app_name, v -> heard.add("sure"));
        dialog.show();
        idle();
        assertTrue(dialog.isAdded());

        dialog.getDialog().findViewById(R.id.btn_dialog_ok).performClick();
        idle();

        // The checkbox state is reported before the confirm button's listener runs.
        assertEquals(Arrays.asList("checked=true", "sure"), heard);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void withoutButtonsTappingAnItemPicksItAndCloses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<Integer> picked = new ArrayList<>();
        PTPowerDialog dialog = PTPowerDialog.Companion.get(activity)
                .setSingleItems(Arrays.<CharSequence>asList("Report", "Block"), picked::add);
        dialog.showDialog();
        idle();

        RecyclerView list = dialog.getDialog().findViewById(R.id.rcv_dialog_list);
        // Measured and laid out by hand, 600 wide and at most 800 high, so both rows exist as
        // children that can be tapped.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 600, 800);
        list.getChildAt(1).performClick();
        idle();

        // Index 1 is "Block"; the pick is reported by position, and picking also closes the
        // dialog.
        assertEquals(Arrays.asList(1), picked);
        assertFalse(dialog.isAdded());
    }
}
