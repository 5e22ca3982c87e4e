/*
 * Checks that three Room databases, each reached through getInstance on the test application,
 * return what was stored. Every DAO call runs inside io(), which moves the work to a worker thread
 * and blocks until it ends. The tests cover one row per room and user pair, gifts paged downward
 * from a gid, and order deletion keyed by owner and order id.
 */
package com.melnotia.maimai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.melnotia.maimai.db.AppDatabase;
import com.melnotia.maimai.db.gift.GiftDao;
import com.melnotia.maimai.db.roomguide.RoomGuideDataBase;
import com.melnotia.maimai.db.roomguide.UserChatInRoom;
import com.melnotia.maimai.db.roomguide.UserChatInRoomDao;
import com.melnotia.maimai.db.wallet.WalletDatabase;
import com.melnotia.maimai.db.wallet.WalletOrder;
import com.melnotia.maimai.db.wallet.WalletOrderDao;
import com.melnotia.maimai.net.model.Gift;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The Room DAOs give back what their callers stored (off the main thread, as Room requires). */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Runs work on a new single-thread executor and blocks on get(), so a DAO exception comes back
     * as an ExecutionException and fails the test.
     */
    private static <T> T io(Callable<T> work) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get();
        } finally {
            // Shutting down in finally lets the worker thread end even when the work throws.
            executor.shutdown();
        }
    }

    @Test
    public void roomChatRecordIsOneRowPerRoomAndUser() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UserChatInRoomDao dao = RoomGuideDataBase.getInstance(app).chatInRoomDao();
        UserChatInRoom first = new UserChatInRoom();
        first.roomId = 10;
        first.uid = 20;
        first.chatTime = 111;
        UserChatInRoom again = new UserChatInRoom();
        again.roomId = 10;
        again.uid = 20;
        again.chatTime = 222;
        // Both inserts use roomId 10 and uid 20, so the second write (chatTime 222) replaces the
        // first instead of adding a row.
        UserChatInRoom found = io(() -> {
            dao.insertChatRecord(first);
            dao.insertChatRecord(again);
            return dao.findChatRecord(10, 20);
        });
        assertEquals(222, found.chatTime);
        // Arguments are (roomId, uid); swapping them to (20, 10) matches no stored row and gives
        // null.
        assertNull(io(() -> dao.findChatRecord(20, 10)));
    }

    @Test
    public void giftsPageDownwardsFromAGid() throws Exception {
        GiftDao dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).giftDao();
        // Stores gifts 1 to 8 through updateGifts, then pages from gid 7.
        List<Gift> page = io(() -> {
            for (int gid = 1; gid <= 8; gid++) {
                Gift gift = new Gift();
                gift.setGid(gid);
                gift.setGiftName("gift" + gid);
                dao.updateGifts(gift);
            }
            return dao.getGiftByGid(7);
        });
        // Six gids lie below 7 but only five come back, from 6 down to 2: strictly below the given
        // gid, descending, capped at five.
        assertEquals(5, page.size());
        assertEquals(6, page.get(0).getGid());
        assertEquals("gift2", page.get(4).getGiftName());
    }

    @Test
    public void unconfirmedOrdersStayUntilDeleted() throws Exception {
        WalletOrderDao dao = WalletDatabase.getInstance(RuntimeEnvironment.getApplication()).walletOrderDao();
        List<WalletOrder> left = io(() -> {
            // The first constructor argument is the value that getOrders and deleteOrder filter
            // on; o-3 carries 6 and stays out of getOrders(5).
            dao.insert(new WalletOrder(5, 100, "USD", "google", "ch", 3, "{}", "sku1", "o-1", "data", "sig", "tok"));
            dao.insert(new WalletOrder(5, 200, "USD", "google", "ch", 4, "{}", "sku2", "o-2", "data", "sig", "tok"));
            dao.insert(new WalletOrder(6, 300, "USD", "google", "ch", 4, "{}", "sku2", "o-3", "data", "sig", "tok"));
            dao.deleteOrder(5, "o-1");
            return dao.getOrders(5);
        });
        // Of three orders, o-1 is deleted by (5, "o-1") and o-3 belongs to 6, so only o-2 remains,
        // with its purchase token intact.
        assertEquals(1, left.size());
        assertEquals("o-2", left.get(0).orderId);
        assertEquals("tok", left.get(0).purchaseToken);
    }
}
