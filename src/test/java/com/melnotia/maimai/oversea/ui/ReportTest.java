/*
 * Each test opens the report screen as the app does: navToReport runs on a bare FragmentActivity,
 * and ReportActivity is then built from the intent it started. User 10001 reports 10002. Lists are
 * measured and laid out by hand so that their rows exist as children that can be clicked. The
 * checks read what the local server recorded, in state.accusations and in a user's blacklist, and
 * what the screen shows.
 */
package com.melnotia.maimai.oversea.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.google.gson.JsonObject;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.module.user.UserTestBase;
import com.melnotia.maimai.ui.widget.SettingItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Reporting a user from the room card: reasons, text and a photo to the server; an empty report; the block switch. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest extends UserTestBase {

    private ReportActivity open() {
        // Building from the started intent gives the screen the extras navToReport actually put
        // in.
        ReportActivity.Companion.navToReport(Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get(), 2, 10002L);
        Intent intent = nextStarted();
        return Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
    }

    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // Exact width with an AT_MOST height lets the list size itself to its rows, up to 1920;
        // without measure and layout, getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aReportWithReasonsTextAndAPhotoReachesTheServer() throws Exception {
        me(10001);
        ReportActivity report = open();
        // Only row 3 is clicked, yet two reasons are sent, so the list starts with one reason
        // selected; the empty-report test clicks row 0 and leaves none.
        laidOut(report, R.id.recycler_view).getChildAt(3).performClick();
        ((EditText) report.findViewById(R.id.report_ed)).setText("spam links");
        // "spam links" is 10 characters, shown against the limit of 100.
        assertEquals("10/100", text(report, R.id.report_count));

        // a photo: the add cell, the gallery, the picked file, uploaded
        laidOut(report, R.id.recycler_view_photos).getChildAt(0).findViewById(R.id.report_photo_add).performClick();
        // Idling lets the chooser dialog be added before it is looked up.
        idle();
        Fragment chooser = report.getSupportFragmentManager().findFragmentByTag("CircleDialog");
        withText(chooser.getView(), report.getString(R.string.select_photo)).performClick();
        // Idling lets the gallery request be recorded as a started activity for result.
        idle();
        Intent pick = shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(report.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        RecyclerView photos = report.findViewById(R.id.recycler_view_photos);
        // The list had one add cell at child 0; a count of 2 means the picked photo was added next
        // to it.
        await(5000, () -> photos.getAdapter().getItemCount() == 2);

        report.findViewById(R.id.report_btn).performClick();
        await(5000, () -> server.state.accusations.size() == 1);
        JsonObject sent = server.state.accusations.get(0);
        assertEquals(10001, sent.get("reporter").getAsLong());
        assertEquals(10002, sent.get("uid").getAsLong());
        // Each reason is followed by a semicolon, including the last one.
        assertEquals("Pornography;Spam;", sent.get("reasons").getAsString());
        assertEquals("spam links", sent.get("content").getAsString());
        assertEquals(1, sent.getAsJsonArray("photos").size());
        // On success the screen finishes and its last toast is the succeed text.
        await(5000, report::isFinishing);
        assertEquals(report.getString(R.string.succeed), lastToast());
    }

    @Test
    public void withNoReasonNothingIsSent() throws Exception {
        me(10001);
        ReportActivity report = open();
        laidOut(report, R.id.recycler_view).getChildAt(0).performClick();
        report.findViewById(R.id.report_btn).performClick();
        // With no reason selected, the warning toast is shown right after the click.
        assertEquals(report.getString(R.string.select_reason), lastToast());
        // The sleep and idle give any request that was sent time to reach the server before the
        // list is checked as empty.
        Thread.sleep(300);
        idle();
        assertTrue(server.state.accusations.isEmpty());
    }

    @Test
    public void blockingAfterConfirmingPutsTheUserOnTheBlacklist() throws Exception {
        me(10001);
        ReportActivity report = open();
        SettingItemView block = report.findViewById(R.id.report_black);
        // The switch does not block right away: it first shows a PTPowerDialog to confirm.
        block.getSwitchButton().performClick();
        idle();
        PTPowerDialog confirm = null;
        // The loop keeps the last PTPowerDialog among the fragments; the test clicks OK on it.
        for (Fragment f : report.getSupportFragmentManager().getFragments()) {
            if (f instanceof PTPowerDialog) {
                confirm = (PTPowerDialog) f;
            }
        }
        confirm.getDialog().findViewById(R.id.btn_dialog_ok).performClick();
        // The switch is checked only after the server's blacklist holds 10002, so both are
        // awaited.
        await(5000, () -> server.state.user(10001).blacklist.contains(10002L));
        await(5000, () -> block.getSwitchButton().isChecked());

        // reopened, the page reads the block from the server
        ReportActivity again = open();
        // A freshly opened screen checks its switch from the server's blacklist.
        SettingItemView blockAgain = again.findViewById(R.id.report_black);
        await(5000, () -> blockAgain.getSwitchButton().isChecked());
    }
}
