/*
 * Robolectric tests that drive the fan-group screens against the test server, reading and changing
 * its per-user state through server.state: joining a host's group for gold, the recharge refusal,
 * the medal, renaming and the member ranks. Each test logs a seeded user in and then taps through
 * real activities and fragments. When the app starts a new screen, Robolectric only records the
 * intent, so open builds that screen from the captured intent. join and confirm tap a join option
 * and then the OK button of whichever PTPowerDialog is showing. The seed's users line up as 10001
 * Amira, 10002 Karim and 10003 Layla, and each host has a group.
 */
package com.melnotia.maimai.regiment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dallevex.keke.R;
import com.melnotia.maimai.components.RegimentComponentUtils;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.module.main.HomeTestBase;
import com.melnotia.maimai.module.main.tab.widget.BottomNavBarView;
import com.melnotia.maimai.module.mine.MineFragment;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.regiment.activity.MyRegimentActivity;
import com.melnotia.maimai.regiment.activity.RegimentInfoActivity;
import com.melnotia.maimai.regiment.activity.RegimentMemberActivity;
import com.melnotia.maimai.regiment.activity.RegimentUpdateNameActivity;
import com.melnotia.maimai.regiment.api.RegimentRequests;
import com.melnotia.maimai.regiment.dialog.RegimentDialog;
import com.melnotia.maimai.regiment.fragment.ActivityJoinedFragment;
import com.melnotia.maimai.regiment.fragment.ActivityJoiningFragment;
import com.melnotia.maimai.regiment.fragment.DialogJoinedFragment;
import com.melnotia.maimai.regiment.fragment.RegimentMemberFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;

/** Fan groups: joining (with enough and too little gold), my groups and the medal, renaming, the member ranks, quitting. */
@RunWith(RobolectricTestRunner.class)
public class RegimentTest extends HomeTestBase {


    /**
     * Checks that the captured intent exists and targets the expected class before building it, so
     * a wrong navigation fails here rather than later as a missing view; setup() takes the
     * activity through create, start and resume.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens a host's group page as the web bridge's command 14 does. */
    private static RegimentInfoActivity groupPage(FragmentActivity from, long host) {
        // The utility only starts the page from the given activity; the intent it records is
        // picked out by class name and then built by open.
        RegimentComponentUtils.Companion.openRegimentActivity(from, host);
        return open(RegimentInfoActivity.class, started(started(), RegimentInfoActivity.class.getName()));
    }

    private static Fragment shown(FragmentActivity page) {
        // The group page swaps the fragment in layout_fragment as membership changes: the joining
        // fragment before a join or after a quit, and the joined one after a join.
        return page.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
    }

    /** Taps the first way to join and confirms it. */
    private static void join(FragmentActivity page, View content) throws InterruptedException {
        RecyclerView ways = content.findViewById(R.id.rcv_join);
        texts(ways);
        // Row 0 is the first way to join, so the list must already hold at least one row; the test
        // that uses it expects it to cost 100 gold.
        ways.getChildAt(0).performClick();
        confirm(page);
    }

    private static void confirm(FragmentActivity page) throws InterruptedException {
        // The confirmation is added asynchronously, so this waits up to 3000 ms for it; tapping at
        // once would find no dialog and throw on null.
        await(3000, () -> dialog(page) != null);
        dialog(page).getDialog().findViewById(R.id.btn_dialog_ok).performClick();
    }

    private static PTPowerDialog dialog(FragmentActivity page) {
        // Returns the first PTPowerDialog that is added and still has a live Dialog, so a
        // dismissed prompt is skipped; it returns null when none is showing.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof PTPowerDialog && f.isAdded() && ((PTPowerDialog) f).getDialog() != null) {
                return (PTPowerDialog) f;
            }
        }
        return null;
    }

    @Test
    public void joiningPaysTheGoldAndShowsTheMembersPageAndQuittingLeaves() throws Exception {
        logIn(10001);
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Amira (10001) opens Karim's (10002) group, and the joining fragment must have its view
        // before the join list can be read.
        RegimentInfoActivity page = groupPage(screen, 10002);
        await(5000, () -> shown(page) instanceof ActivityJoiningFragment && shown(page).getView() != null);
        assertEquals("Karim", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());

        join(page, shown(page).getView());
        await(5000, () -> shown(page) instanceof ActivityJoinedFragment && shown(page).getView() != null);
        // Amira's seeded 5000 gold less the 100 that the first way to join costs, so 4900.
        assertEquals(5000 - 100, server.state.user(10001).gold);
        // The page header counts members: one after the join, and 0 again after the quit below.
        assertEquals("1", ((TextView) page.findViewById(R.id.tv_num_people)).getText().toString());
        assertEquals("Rank 1", ((TextView) shown(page).getView().findViewById(R.id.tv_my_rank)).getText().toString());

        shown(page).getView().findViewById(R.id.btn_quit).performClick();
        // Quitting asks for confirmation through the same kind of PTPowerDialog as joining.
        confirm(page);
        await(5000, () -> shown(page) instanceof ActivityJoiningFragment && shown(page).getView() != null);
        assertEquals("0", ((TextView) page.findViewById(R.id.tv_num_people)).getText().toString());
    }

    @Test
    public void tooLittleGoldIsRefusedWithTheRechargePrompt() throws Exception {
        logIn(10004);
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // 10004 joins Layla's (10003) group through the dialog form rather than the page.
        RegimentComponentUtils.Companion.openRegimentDialog(screen, 10003);
        // RegimentDialog is added under the tag "RegimentDialog"; its own joining and joined
        // screens live in its child fragment manager, which is why the lookups below go through
        // getChildFragmentManager.
        await(5000, () -> screen.getSupportFragmentManager().findFragmentByTag("RegimentDialog") instanceof RegimentDialog);
        RegimentDialog dialog = (RegimentDialog) screen.getSupportFragmentManager().findFragmentByTag("RegimentDialog");
        await(5000, () -> dialog.getChildFragmentManager().findFragmentByTag("DialogJoiningFragment") != null
                && dialog.getChildFragmentManager().findFragmentByTag("DialogJoiningFragment").getView() != null);
        View joining = dialog.getChildFragmentManager().findFragmentByTag("DialogJoiningFragment").getView();
        assertEquals("Join for 100 gold", ((TextView) joining.findViewById(R.id.tv_joining_tips)).getText().toString());

        join(screen, joining);
        // The join is refused: the PTPowerDialog now showing is the recharge prompt, and a balance
        // of 0 shows that nothing was charged.
        await(3000, () -> dialog(screen) != null);
        assertEquals(0, server.state.user(10004).gold);

        // with the gold, the same dialog turns to the member's page
        server.state.credit(10004, 100);
        // The prompt is closed first; otherwise dialog() inside the next confirm would find it
        // again and tap its OK instead of the join confirmation.
        dialog(screen).dismiss();
        join(screen, joining);
        // After the 100 credited above, the same joining view succeeds and the dialog swaps in the
        // member's page.
        await(5000, () -> dialog.getChildFragmentManager().findFragmentByTag("DialogJoinedFragment") instanceof DialogJoinedFragment);
    }

    @Test
    public void myGroupsFromMeWearAndTakeOffTheMedal() throws Exception {
        logIn(10001);
        HomePageActivity home = home();
        ((BottomNavBarView) home.findViewById(R.id.home_nav)).select(HomePageActivity.TAB_ME);
        MineFragment me = tab(home, HomePageActivity.TAB_ME);
        await(5000, () -> me.getView() != null);
        // The group entry on the Me tab starts MyRegimentActivity, which is built from the
        // captured intent.
        me.getView().findViewById(R.id.mine_head_regiment).performClick();
        MyRegimentActivity mine = open(MyRegimentActivity.class, started(started(), MyRegimentActivity.class.getName()));
        RecyclerView list = mine.findViewById(R.id.rcv_myregiment);
        // no group yet: the recommended ones, and joining one there leads to its page
        await(5000, () -> texts(list).contains("Karim") && texts(list).contains("Layla"));
        // btn_guard on a recommended row starts that host's group page.
        row(list, "Karim").findViewById(R.id.btn_guard).performClick();
        RegimentInfoActivity page = open(RegimentInfoActivity.class, started(started(), RegimentInfoActivity.class.getName()));
        await(5000, () -> shown(page) instanceof ActivityJoiningFragment && shown(page).getView() != null);
        join(page, shown(page).getView());
        await(5000, () -> shown(page) instanceof ActivityJoinedFragment);

        // A freshly built list loads again from the server, so it now shows the joined group with
        // its Wear button instead of the recommendations.
        MyRegimentActivity again = Robolectric.buildActivity(MyRegimentActivity.class).setup().get();
        RecyclerView groups = again.findViewById(R.id.rcv_myregiment);
        await(5000, () -> texts(groups).contains("Wear"));
        row(groups, "Karim").findViewById(R.id.btn_wear).performClick();
        await(5000, () -> texts(groups).contains("Take off"));
        // The button's label is checked against the server's own flag, read as Amira.
        assertTrue(serverWears(10001, 10002));
        row(groups, "Karim").findViewById(R.id.btn_wear).performClick();
        await(5000, () -> texts(groups).contains("Wear"));
        assertFalse(serverWears(10001, 10002));
    }

    /** The answer's data of a request (answered on the main thread). */
    private static <T> T call(Observable<HttpResponse<T>> request) throws InterruptedException {
        // The answer is set from the subscriber and the test thread polls for it, so it is held in
        // an AtomicReference; an error fails the test as an AssertionError, and a response whose
        // data is null returns null.
        AtomicReference<HttpResponse<T>> answer = new AtomicReference<>();
        request.subscribe(answer::set, e -> { throw new AssertionError(e); });
        await(5000, () -> answer.get() != null);
        return answer.get().data;
    }

    private boolean serverWears(long uid, long host) throws InterruptedException {
        // The request below goes out as uid; the host argument is not used.
        loginAs(uid);
        // Page 1 with up to 20 groups; the first entry is the only group Amira joined in that
        // test.
        return call(RegimentRequests.getGroupList(1, 20)).get(0).wear;
    }

    @Test
    public void theHostRenamesTheGroupAndAnEmptyNameIsNotSent() throws Exception {
        // Karim (10002) hosts a group, so his list offers Rename on his own row.
        logIn(10002);
        MyRegimentActivity mine = Robolectric.buildActivity(MyRegimentActivity.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.rcv_myregiment);
        await(5000, () -> texts(list).contains("Rename"));
        row(list, "Rename").findViewById(R.id.btn_name_setup).performClick();
        // The rename page is started for a result, so its intent is taken from the for-result
        // record.
        Intent rename = Shadows.shadowOf(mine).getNextStartedActivityForResult().intent;
        RegimentUpdateNameActivity page = open(RegimentUpdateNameActivity.class, rename);
        // The hint is filled from the server; waiting for it makes sure the page has loaded before
        // saving.
        await(5000, () -> ((TextView) page.findViewById(R.id.tv_hint)).getText().length() > 0);

        page.findViewById(R.id.btn_save).performClick();
        // With the name field empty, saving leaves the page open and sends nothing.
        assertFalse(page.isFinishing());

        ((EditText) page.findViewById(R.id.et_name)).setText("Stars");
        page.findViewById(R.id.btn_save).performClick();
        await(5000, page::isFinishing);
        // A successful rename finishes the page with RESULT_OK for the list that started it.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(page).getResultCode());
        MyRegimentActivity again = Robolectric.buildActivity(MyRegimentActivity.class).setup().get();
        RecyclerView after = again.findViewById(R.id.rcv_myregiment);
        await(5000, () -> texts(after).contains("Stars"));
    }

    @Test
    public void theHostsOwnRowOnTheMemberRanksShowsWhatTheMembersGave() throws Exception {
        loginAs(10001);
        // Amira joins Layla's group with way 2 before Layla (10003), the host, logs in.
        call(RegimentRequests.joinRegiment(10003, 2));
        logIn(10003);
        MyRegimentActivity mine = Robolectric.buildActivity(MyRegimentActivity.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.rcv_myregiment);
        await(5000, () -> texts(list).contains("Rename"));
        row(list, "Rename").findViewById(R.id.layout_people).performClick();
        RegimentMemberActivity members = open(RegimentMemberActivity.class, started(started(), RegimentMemberActivity.class.getName()));
        ViewPager pager = members.findViewById(R.id.vp_regiment_member);
        // Tab 0 is the month rank; instantiateItem hands back the fragment the pager's adapter
        // holds for that position.
        RegimentMemberFragment month = (RegimentMemberFragment) pager.getAdapter().instantiateItem(pager, 0);
        await(5000, () -> month.getView() != null && "Layla".equals(((TextView) month.getView().findViewById(R.id.tv_nickname)).getText().toString()));
        // On the host's own row the rank reads 0, and the amount 1000 comes from Amira's single
        // way-2 join.
        assertEquals("0", ((TextView) month.getView().findViewById(R.id.tv_rank_num)).getText().toString());
        assertEquals("1000", ((TextView) month.getView().findViewById(R.id.tv_amount)).getText().toString());
    }

    @Test
    public void membersAreRankedByMonthAndByAllTime() throws Exception {
        loginAs(10001);
        call(RegimentRequests.joinRegiment(10003, 2));
        loginAs(10002);
        call(RegimentRequests.joinRegiment(10003, 1));

        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The last argument picks the tab the member page opens on, which the assertion just below
        // checks is 1.
        RegimentMemberActivity.Companion.startActivity(screen, 10003, 1);
        RegimentMemberActivity members = open(RegimentMemberActivity.class, started(started(), RegimentMemberActivity.class.getName()));
        ViewPager pager = members.findViewById(R.id.vp_regiment_member);
        assertEquals(1, pager.getCurrentItem());
        for (int tab = 0; tab < 2; tab++) {
            // Switching to the tab lets the pager create and attach its fragment before its view
            // is awaited.
            pager.setCurrentItem(tab);
            RegimentMemberFragment ranks = (RegimentMemberFragment) pager.getAdapter().instantiateItem(pager, tab);
            await(5000, () -> ranks.getView() != null);
            RecyclerView list = ranks.getView().findViewById(R.id.rcv_member);
            await(5000, () -> texts(list).contains("Amira"));
            List<String> rows = texts(list);
            // Amira, who joined with way 2 and gave 1000, ranks above Karim, who joined with way
            // 1, on both the month and the all-time tab.
            assertTrue(rows.indexOf("Amira") < rows.indexOf("Karim"));
            assertTrue(rows.contains("1000"));
            assertEquals("2", ((TextView) ranks.getView().findViewById(R.id.tv_rank_num)).getText().toString());
        }
        RegimentMemberFragment month = (RegimentMemberFragment) pager.getAdapter().instantiateItem(pager, 0);
        // Only the month tab shows a countdown to when it settles.
        await(5000, () -> ((TextView) month.getView().findViewById(R.id.tv_update_time)).getText().toString().startsWith("Settles in"));
    }
}
