/*
 * Before each test, a NetConfig with heartbeatInterval 1 is installed, the test registers itself
 * on the event bus and userLogin opens the push connection. The setup then waits until the server
 * has counted exactly one subscription. Pushes arrive as typed events, and onRoomSeatUserNotify
 * keeps the last one in seatPush. After each test the socket is disconnected and the handler
 * unregistered.
 */
package com.melnotia.maimai.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.RoomSeatUserNotify;
import com.melnotia.maimai.net.model.remoteconfig.NetConfig;
import com.melnotia.maimai.net.websocket.im.WebSocketUtils;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** The push connection that login opens: pushes reach their handlers, the heartbeat keeps it, a drop is mended. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends LocalServerTestBase {
    private final AtomicReference<RoomSeatUserNotify> seatPush = new AtomicReference<>();

    @Subscribe
    public void onRoomSeatUserNotify(RoomSeatUserNotify notify) {
        seatPush.set(notify);
    }

    @Before
    public void logIn() throws Exception {
        NetConfig config = new NetConfig();
        // Set before userLogin so the socket it opens uses this short heartbeat.
        config.heartbeatInterval = 1;
        AppGlobals.netConfigProperty.set(config);
        loginAs(10001);
        // Registered before login so that no push sent after connecting is missed.
        EventBusHelper.register(this);
        MaiMaiAgent.userLogin().subscribe();
        await(5000, () -> server.push.subscribes == 1);
    }

    @After
    public void logOut() {
        WebSocketUtils.disconnect();
        EventBusHelper.unregister(this);
    }

    @Test
    public void aSeatTakenInTheRoomIsPushedToItsHandlerAsItsClass() throws Exception {
        MaiMaiAgent.getEnterRoomInfo(20001).subscribe(entered -> MaiMaiAgent.roomSeatMemberUpdate(10001, 10001, 2, 1).subscribe());
        await(5000, () -> seatPush.get() != null);

        // A user who had no seat before shows up with old seat -1.
        assertEquals(-1, seatPush.get().iOldSeatId);
        assertEquals(2, seatPush.get().iNewSeatId);
        assertEquals(10001, seatPush.get().tInfo.lUid);
    }

    @Test
    public void theHeartbeatKeepsTheSocketAndADroppedOneIsOpenedAgain() throws Exception {
        // The server now drops sockets idle for 2500 ms; after sleeping 5000 ms, a count still at
        // 1 means the heartbeat kept the socket open and no reconnect happened.
        server.push.idleTimeoutMs = 2500;
        Thread.sleep(5000);
        assertEquals(1, server.push.subscribes);

        server.push.dropAll();
        // After dropAll the client subscribes again, so the count reaches 2.
        await(8000, () -> server.push.subscribes == 2);
        assertTrue(WebSocketUtils.isConnected());
    }
}
