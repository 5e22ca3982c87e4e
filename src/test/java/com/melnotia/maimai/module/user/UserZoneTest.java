/*
 * Opens UserZoneActivity for a uid the way other screens do, with the uid in the USER_ZONE_UID
 * extra, and checks it against the local server. open() waits until the nick field has text, which
 * marks the user's data as loaded. The tests cover following and unfollowing, the skills pager and
 * its link to HostSkillActivity, the action-based intent, the own-page case, starting a chat and
 * the blacklist refusal, and the garage list with its play dialog. Where a click starts an
 * activity, the started-activity queue is drained first so that nextStarted() returns that click's
 * intent.
 */
package com.melnotia.maimai.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.maimai.db.AppDatabase;
import com.melnotia.maimai.module.main.gifs.HorsePlayDialog;
import com.melnotia.maimai.oversea.ui.chat.ChatActivity;
import com.melnotia.maimai.net.model.im.Conversation;

import org.junit.Test;

import java.util.concurrent.Executors;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A user's page as the room card and the lists open it: the card, follow, chat and the garage. */
@RunWith(RobolectricTestRunner.class)
public class UserZoneTest extends UserTestBase {

    private UserZoneActivity open(long uid) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserZoneActivity.class).putExtra("USER_ZONE_UID", uid);
        ActivityController<UserZoneActivity> controller = Robolectric.buildActivity(UserZoneActivity.class, intent).setup();
        UserZoneActivity activity = controller.get();
        // An empty nick means the page has not yet received the user from the server.
        await(5000, () -> !text(activity, R.id.zone_nick).isEmpty());
        return activity;
    }

    @Test
    public void anotherUsersPageShowsTheUserAndFollowsAndUnfollows() throws Exception {
        me(10001);
        UserZoneActivity page = open(10002);
        assertEquals("Karim", text(page, R.id.zone_nick));
        assertEquals("ID 100002", text(page, R.id.zone_id));
        // Before any follow, the button shows the follow label.
        assertEquals(page.getString(R.string.zone_follow), text(page, R.id.zone_follow));

        page.findViewById(R.id.zone_follow).performClick();
        await(5000, () -> server.state.user(10001).follows.contains(10002L));
        // The server gets the follow first, and the label then changes to unfollow.
        await(5000, () -> text(page, R.id.zone_follow).equals(page.getString(R.string.zone_unfollow)));

        // the page opened again shows the follow the server keeps; a second tap unfollows
        UserZoneActivity again = open(10002);
        assertEquals(page.getString(R.string.zone_unfollow), text(again, R.id.zone_follow));
        again.findViewById(R.id.zone_follow).performClick();
        await(5000, () -> !server.state.user(10001).follows.contains(10002L));
    }

    @Test
    public void theHostsSkillsShowAndOpenTheSkillPage() throws Exception {
        me(10001);
        UserZoneActivity page = open(10002);
        com.melnotia.maimai.ui.widget.PTViewPager skills = page.findViewById(R.id.vp_skill);
        // The skills pager fills after the page opens, and user 10002 is expected to have one
        // skill.
        await(5000, () -> skills.getAdapter() != null && skills.getAdapter().getCount() == 1);
        assertNotNull(withText(skills, "Singing"));
        // Draining the queue drops the intents started while the page opened, so the next
        // nextStarted() is the one from the skill click.
        while (nextStarted() != null) {
        }
        skills.getChildAt(0).performClick();
        Intent skillPage = nextStarted();
        assertEquals(com.melnotia.maimai.module.user.hostskill.HostSkillActivity.class.getName(), skillPage.getComponent().getClassName());
        // The skill page gets the host's uid in the uid extra; 0 is the default if the extra is
        // missing.
        assertEquals(10002, skillPage.getLongExtra("uid", 0));
    }

    @Test
    public void listsThatNameThePageByItsActionReachIt() {
        android.content.pm.ResolveInfo page = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent("com.melnotia.maimai.UserZoneActivity"), 0);
        assertEquals(UserZoneActivity.class.getName(), page.activityInfo.name);
    }

    @Test
    public void ownPageHasNoFollowOrChat() throws Exception {
        me(10002);
        UserZoneActivity page = open(10002);
        // Follow and chat are hidden when the page belongs to the logged-in user.
        assertEquals(View.GONE, page.findViewById(R.id.zone_follow).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.zone_chat).getVisibility());
    }

    @Test
    public void chatMakesTheSessionOnTheServerKeepsItAndOpensTheChat() throws Exception {
        me(10001);
        UserZoneActivity page = open(10002);
        while (nextStarted() != null) {
        }
        page.findViewById(R.id.zone_chat).performClick();
        // A one-element array lets the lambda keep the intent it found, since captured locals must
        // be effectively final.
        Intent[] chat = {null};
        await(5000, () -> (chat[0] = nextStarted()) != null);
        assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
        long gid = ((Conversation) chat[0].getSerializableExtra(ChatActivity.KEY_CONVERSATION)).gid;
        // The server keys the session "10001:10002" for this pair of uids, and its gid matches the
        // opened conversation.
        assertEquals(Long.valueOf(gid), server.state.chatSessions.get("10001:10002"));
        // the conversation is kept in the app's database (read off the main thread, as Room requires)
        assertNotNull(Executors.newSingleThreadExecutor().submit(() ->
                AppDatabase.getInstance(page).conversationDao().findConversationByGid(String.valueOf(gid))).get());
    }

    @Test
    public void blacklistedUserCantChat() throws Exception {
        // User 10002 blacklists 10001 before the page opens.
        server.state.user(10002).blacklist.add(10001L);
        me(10001);
        UserZoneActivity page = open(10002);
        page.findViewById(R.id.zone_chat).performClick();
        // The refusal shows as the failed toast, and no session is created on the server.
        await(5000, () -> page.getString(R.string.failed).equals(lastToast()));
        assertTrue(server.state.chatSessions.isEmpty());
    }

    @Test
    public void garageListsTheMountsWithTheirDaysAndPlaysOne() throws Exception {
        me(10001);
        UserZoneActivity page = open(10002);
        RecyclerView garage = page.findViewById(R.id.rcv_garage);
        await(5000, () -> garage.getAdapter().getItemCount() == 3);
        // Measuring and laying out the list creates its row views, which withText needs.
        garage.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        garage.layout(0, 0, 1080, 1920);
        // One mount shows 29 days left, and another shows the expired text.
        assertNotNull(withText(garage, "29 days left"));
        assertNotNull(withText(garage, page.getString(R.string.zone_garage_day_expired)));
        // With these three mounts, the view-more link stays hidden.
        assertEquals(View.GONE, page.findViewById(R.id.view_more).getVisibility());

        garage.getChildAt(0).findViewById(R.id.iv_play).performClick();
        // Idling the main looper commits the dialog's fragment transaction before the dialog is
        // looked up by tag.
        shadowIdle();
        HorsePlayDialog dialog = (HorsePlayDialog) page.getSupportFragmentManager().findFragmentByTag("HorsePlayDialog");
        assertEquals("Red car", ((TextView) dialog.getView().findViewById(R.id.tv_horse_play_name)).getText().toString());
        assertFalse(dialog.isHidden());
    }

    private static void shadowIdle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
