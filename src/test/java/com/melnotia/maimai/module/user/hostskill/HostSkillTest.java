/*
 * Tests the host skill page, opened by uid in the uid extra, against the skills the local server
 * keeps for each user. Both open() overloads build the activity from an intent, wait until the
 * list adapter has items and then lay the list out so that withText can find row views. The host
 * sees add and delete controls and changes reach the server, while another user sees neither.
 * Dialogs are reached through the fragment manager after the main looper is idled, which commits
 * their transactions.
 */
package com.melnotia.maimai.module.user.hostskill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.module.gift.GiftCache;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.module.main.tab.widget.BottomNavBarView;
import com.melnotia.maimai.module.user.UserTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** A host's skills: the list, adding one (a name is required) and deleting one, for the host only. */
@RunWith(RobolectricTestRunner.class)
public class HostSkillTest extends UserTestBase {

    private HostSkillActivity open(long uid) throws InterruptedException {
        // Builds the same intent the user page sends, with the host's uid as a long extra.
        return open(new Intent(RuntimeEnvironment.getApplication(), HostSkillActivity.class).putExtra("uid", uid));
    }

    private HostSkillActivity open(Intent intent) throws InterruptedException {
        HostSkillActivity page = Robolectric.buildActivity(HostSkillActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.talent_recyclerView);
        // Waiting for items before layout matters, because laying out an empty list creates no
        // rows.
        await(5000, () -> list.getAdapter().getItemCount() > 0);
        layout(list);
        return page;
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        // The fixed 1080 by 1920 bounds give the rows room to be created without a window.
        list.layout(0, 0, 1080, 1920);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theHostDeletesASkillAfterConfirming() throws Exception {
        me(10002);
        HostSkillActivity page = open(10002);
        RecyclerView list = page.findViewById(R.id.talent_recyclerView);
        assertNotNull(withText(list, "Singing"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_add).getVisibility());

        // The first row is Singing, the host's single skill.
        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        idle();
        // The confirmation dialog is found by its type among the activity's fragments rather than
        // by a tag.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof PTPowerDialog) {
                ((PTPowerDialog) f).getDialog().findViewById(R.id.btn_dialog_ok).performClick();
            }
        }
        await(5000, () -> server.state.user(10002).skills.isEmpty());
        // After deletion the server has no skills, and the adapter still reports one item, but no
        // row reads Singing.
        await(5000, () -> list.getAdapter().getItemCount() == 1 && withText(list, "Singing") == null);
    }

    @Test
    public void aSkillNeedsANameAndIsAddedWithTheChosenGift() throws Exception {
        me(10002);
        // from the home page's Me › Talent, no room entered first
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ((BottomNavBarView) home.findViewById(R.id.home_nav)).select(HomePageActivity.TAB_ME);
        // Drains earlier starts so that the next intent is the one from the Talent item.
        while (nextStarted() != null) {
        }
        home.findViewById(R.id.mine_talent).performClick();
        HostSkillActivity page = open(nextStarted());
        // The add form is opened only after GiftCache has gifts, since the skill is added with a
        // gift.
        await(5000, () -> !GiftCache.getGifts().isEmpty());
        page.findViewById(R.id.btn_add).performClick();
        idle();
        AddSkillDialog dialog = (AddSkillDialog) page.getSupportFragmentManager().findFragmentByTag("AddSkillDialog");
        View form = dialog.getView();

        // Adding with an empty name shows the input_your_talent toast.
        form.findViewById(R.id.btn_add).performClick();
        assertEquals(page.getString(R.string.input_your_talent), lastToast());
        // The short sleep and idle give any request time to reach the server before the count is
        // checked to be still one.
        Thread.sleep(200);
        idle();
        assertEquals(1, server.state.user(10002).skills.size());

        ((EditText) form.findViewById(R.id.et_skill_name)).setText("Poetry");
        form.findViewById(R.id.btn_add).performClick();
        await(5000, () -> server.state.user(10002).skills.size() == 2);
        // The new skill is appended after the existing one, so it sits at index 1, with gift id 1.
        assertEquals("Poetry", server.state.user(10002).skills.get(1).name);
        assertEquals(1, server.state.user(10002).skills.get(1).giftId);

        // The list is checked after the dialog is dismissed, waiting until it shows two items.
        dialog.dismissAllowingStateLoss();
        RecyclerView list = page.findViewById(R.id.talent_recyclerView);
        await(5000, () -> list.getAdapter().getItemCount() == 2);
        layout(list);
        assertNotNull(withText(list, "Poetry"));
    }

    @Test
    public void anotherUsersSkillsCantBeChanged() throws Exception {
        me(10001);
        HostSkillActivity page = open(10002);
        assertEquals(View.GONE, page.findViewById(R.id.btn_add).getVisibility());
        RecyclerView list = page.findViewById(R.id.talent_recyclerView);
        // Delete buttons are hidden in the rows of another user's skills.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.btn_delete).getVisibility());
        // The other user's single skill is left as it was.
        assertTrue(server.state.user(10002).skills.size() == 1);
    }
}
