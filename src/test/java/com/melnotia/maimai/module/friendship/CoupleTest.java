/*
 * Drives the couple page against the local server. open builds CoupleActivity for a uid and waits
 * for its content view, and the tests then compare the names and heart value with the server's
 * state. The owner's menu leads through a pop-up to RemoveCpDialog. A wrong word there only toasts
 * and leaves the pair in place, while the expected word ends the couple for both users. A viewer
 * who is not the owner gets no menu.
 */
package com.melnotia.maimai.module.friendship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.user.UserTestBase;
import com.melnotia.maimai.utils.RedDotManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The couple page: both users and the heart value; the couple is ended only with the typed word. */
@RunWith(RobolectricTestRunner.class)
public class CoupleTest extends UserTestBase {

    /**
     * Waits up to 5000 ms until cp_content is visible, so callers read the page's fields only
     * after it has loaded.
     */
    private CoupleActivity open(long uid) throws InterruptedException {
        CoupleActivity page = Robolectric.buildActivity(CoupleActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CoupleActivity.class).putExtra("uid", uid)).setup().get();
        await(5000, () -> page.findViewById(R.id.cp_content).getVisibility() == View.VISIBLE);
        return page;
    }

    @Test
    public void theCouplesPageShowsBothAndTheOwnerEndsItWithTheWord() throws Exception {
        me(10001);
        CoupleActivity page = open(10001);
        assertEquals(server.state.user(10002).nick, text(page, R.id.cp_right_name));
        assertEquals("520", text(page, R.id.cp_heart_value));
        // Opening one's own couple page marks the personal/couple red dot as read.
        assertTrue(RedDotManager.isRead("personal", "couple"));

        page.findViewById(R.id.cp_more).performClick();
        page.getPop().getContentView().findViewById(R.id.tv_remove_rela).performClick();
        // Runs the main looper so the dialog fragment's transaction commits before it is looked up
        // by tag.
        shadowOf(Looper.getMainLooper()).idle();
        View form = ((RemoveCpDialog) page.getSupportFragmentManager().findFragmentByTag("RemoveCpDialog")).getView();

        ((EditText) form.findViewById(R.id.et_remove_cp)).setText("goodbye");
        form.findViewById(R.id.btn_remove_cp_ok).performClick();
        // "goodbye" is not the expected word, so only the breakup toast appears, and the server
        // still pairs 10001 with 10002.
        assertEquals(page.getString(R.string.cp_breakup), lastToast());
        assertEquals(10002, server.state.user(10001).couple);

        ((EditText) form.findViewById(R.id.et_remove_cp)).setText("BreakUp");
        form.findViewById(R.id.btn_remove_cp_ok).performClick();
        // The expected word ends the couple. The page switches to its empty view, and the server
        // resets couple to 0 on both users.
        await(5000, () -> page.findViewById(R.id.cp_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, server.state.user(10001).couple);
        assertEquals(0, server.state.user(10002).couple);
    }

    @Test
    public void anotherUsersCoupleHasNoMenu() throws Exception {
        me(10003);
        // User 10003 views 10001's page, so the owner-only menu stays hidden.
        CoupleActivity page = open(10001);
        assertEquals(View.GONE, page.findViewById(R.id.cp_more).getVisibility());
    }
}
