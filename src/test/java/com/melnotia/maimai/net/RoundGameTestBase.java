package com.melnotia.maimai.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dallevex.keke.R;
import com.dallevex.keke.server.RoundGame;
import com.melnotia.maimai.module.chatroom.ChatRoomNavigator;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.utils.roomManager.RoomManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A betting game on the server's clock (dice, food), opened in a room from its game grid. */
public abstract class RoundGameTestBase extends RoomTestBase {
    protected VoiceChatActivity room;

    /** Logs the user in and opens the game's page in the room, its bets laid out. */
    protected abstract Fragment open(long uid) throws Exception;

    /** Taps the bet at the position once the round takes bets, and confirms it. */
    protected abstract void bet(int position) throws InterruptedException;

    /** Bets at the position until the server has taken it: the page sends no bet while its last one's answer is on its way. */
    protected void betTaken(int position, BooleanSupplier taken) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!taken.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the bet was not taken");
            }
            bet(position);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void aBetWithTooLittleGoldOffersTheRechargePage() throws Exception {
        open(OMAR);
        bet(0);
        rechargeOffered(room);
        assertEquals(0, server.state.user(OMAR).gold);
    }

    /** A way into the room shown (the room screen is single-task) closes the game's page, and the room stays. */
    @Test
    @SuppressWarnings("unchecked")
    public void theRoomOpenedAgainWhileShownClosesTheGamePage() throws Exception {
        Class<? extends Fragment> pageType = open(KARIM).getClass();
        ChatRoomNavigator.enterRoom(room, TALK);
        Intent again = shadowOf(room).getNextStartedActivity();
        ((ActivityController<VoiceChatActivity>) controllers.get(controllers.size() - 1)).newIntent(again);
        play(5000, () -> page(room, pageType) == null);
        assertEquals(TALK, RoomManager.getRoomId());
        assertFalse(room.isFinishing());
    }

    /**
     * Karim bets ten on each of 25 rounds of the game (the first on the bet that wins), then Amira a hundred
     * on that bet; the game's clock moves on a round after each bet.
     */
    protected void playRounds(RoundGame<?> game, String name, long roundMillis, String betKey, int won, int lost) throws Exception {
        long[] now = {System.currentTimeMillis()};
        game.clock = () -> now[0];
        for (int i = 0; i < 25; i++) {
            as(KARIM, "/activity/" + name + "/bet", betKey, i == 0 ? won : lost, "coin", 10);
            now[0] += roundMillis;
        }
        as(AMIRA, "/activity/" + name + "/bet", betKey, won, "coin", 100);
        now[0] += roundMillis;
    }

    /**
     * After playRounds: the game page's rank shows Amira over Karim, and its records page from 20 to 25.
     * Returns the records, newest first.
     */
    protected static List<?> rankAndRecords(Fragment page, int rankButton, int recordButton, String recordTag) throws InterruptedException {
        FragmentManager child = page.getChildFragmentManager();
        page.getView().findViewById(rankButton).performClick();
        play(5000, () -> child.findFragmentByTag("VegetableRankDialog") != null
                && child.findFragmentByTag("VegetableRankDialog").getView() != null
                && "Amira".equals(text(rankHeader(child), R.id.tv_top1_name))
                && "Karim".equals(text(rankHeader(child), R.id.tv_top2_name)));
        page.getView().findViewById(recordButton).performClick();
        play(5000, () -> child.findFragmentByTag(recordTag) != null && child.findFragmentByTag(recordTag).getView() != null
                && records(child, recordTag).getData().size() == 20);
        records(child, recordTag).getLoadMoreModule().loadMoreToLoading();
        play(5000, () -> records(child, recordTag).getData().size() == 25);
        return records(child, recordTag).getData();
    }
}
