package com.melnotia.maimai.net;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dallevex.keke.server.LocalServer;
import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.net.websocket.im.WebSocketUtils;
import com.melnotia.maimai.UserSessionHelper;

import org.junit.After;
import org.junit.Before;

import java.net.URI;
import java.util.function.BooleanSupplier;

/** Starts the local server on the port of the app's server setting, and waits on the main looper. */
public abstract class LocalServerTestBase {
    protected LocalServer server;

    @Before
    public void startServer() throws Exception {
        // an earlier test that left its push connection wanted would reconnect into this test
        WebSocketUtils.disconnect();
        // a room's package icon rocks until its first tap: an endless animation the main looper can't idle through
        AppState.firstAnimTotalRecharge.set(false);
        server = new LocalServer().start(URI.create(AppConfig2.ServerConfig.BASE_URL).getPort());
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    /** Logs the user in on the server and keeps the session token as the app does. */
    protected void loginAs(long uid) {
        UserSessionHelper.setUid2(uid);
        UserSessionHelper.setToken2(server.state.login(uid));
    }

    /**
     * Runs the main looper until the condition holds, for at most the given time; the times are an idle machine's,
     * so a busy one (several builds at once) gets three times as long.
     */
    protected static void await(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 3 * millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
