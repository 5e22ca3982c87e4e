/*
 * Runs the app's web screen on pages of the local test server and calls each bridge handler as a
 * page would, then checks the page's answer and what the app did: screens started, dialogs shown,
 * the title bar, clipboard, reloads, user state, downloads and the page cache. open builds
 * PTWebViewActivity with a URL and title and takes its web fragment and view. call sends one
 * bridge message and returns the last evaluated script only if it answers that message. Tests that
 * check started screens first drain the intents left by the page load, so nextStarted then yields
 * only what the command started.
 */
package com.melnotia.maimai.ui.widget.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.HorseInfoProvider;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.module.gifs.GiftEvents;
import com.melnotia.maimai.module.user.UserZoneActivity;
import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.module.chatroom.ChatRoomNavigator;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.main.broadcast.BroadMsgActivity;
import com.melnotia.maimai.module.main.gifs.HorsePlayDialog;
import com.melnotia.maimai.module.task.UserTaskActivity;
import com.melnotia.maimai.module.user.UserTestBase;
import com.melnotia.maimai.oversea.ui.ReportActivity;
import com.melnotia.maimai.oversea.ui.chat.ChatActivity;
import com.melnotia.maimai.utils.roomManager.RoomManager;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A web page of the local server in the app's web screen; each bridge handler called as the page
 * calls it (through the bridge's page side), and its answer back on the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends UserTestBase {
    /**
     * Set by open; each test opens a fresh screen.
     */
    private PTWebViewActivity activity;
    private PTWebViewFragment page;
    private BridgeWebView web;

    private void open(String url) {
        // The title extra "Terms" is what the title bar shows until a handler changes it.
        activity = Robolectric.buildActivity(PTWebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PTWebViewActivity.class).putExtra(PTWebViewActivity.KEY_URL, url).putExtra(PTWebViewActivity.KEY_TITLE, "Terms")).setup().get();
        // The web fragment is the one placed in R.id.web_container.
        page = (PTWebViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.web_container);
        web = page.getWebView();
    }

    /** The page calls the app's handler; returns what the app answered to the page. */
    private String call(String handler, String data) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("WebViewJavascriptBridgeNative");
        Method send = bridge.getClass().getMethod("send", String.class);
        send.setAccessible(true);
        // org.json quotes the data properly; every message uses callbackId "cb_1", which is how
        // the reply is recognized.
        org.json.JSONObject message = new org.json.JSONObject().put("handlerName", handler).put("data", data).put("callbackId", "cb_1");
        send.invoke(bridge, message.toString());
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // Returns null when the last script is not a reply to this call, for example when a
        // handler answers nothing; a caller that calls contains on it then throws
        // NullPointerException.
        return js != null && js.contains("cb_1") ? js : null;
    }

    private String command(String json) throws Exception {
        // The command handler takes one JSON object whose "cmd" number selects the action.
        return call("command", json);
    }

    @Test
    public void thePageLoadsWithTheLoginCookiesAndItsTitleBar() throws Exception {
        me(10001);
        open(UrlConfig.Companion.SERVICE_URL);
        assertEquals(UrlConfig.Companion.SERVICE_URL, shadowOf(web).getLastLoadedUrl());
        // The login token is set as a cookie for the server's host, so the page's own requests are
        // signed in.
        String cookies = CookieManager.getInstance().getCookie("127.0.0.1");
        assertTrue(cookies, cookies.contains("mm-token="));
        assertEquals(View.VISIBLE, page.findViewById(R.id.web_head).getVisibility());
        assertNotNull(withText(page.getView(), "Terms"));

        // the page itself, as the server serves it: it calls the app's handlers and takes their answers
        okhttp3.Response served = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(UrlConfig.Companion.SERVICE_URL).build()).execute();
        // Fetching the page directly shows it is HTML that uses the bridge: it calls the app's
        // command handler and registers handlers of its own.
        String html = served.body().string();
        assertTrue(served.header("Content-Type").startsWith("text/html"));
        assertTrue(html.contains("call('command'") && html.contains("registerHandler(name"));
    }

    @Test
    public void titleNavigationRefreshAndClipboardHandlers() throws Exception {
        me(10001);
        open(UrlConfig.Companion.PRIVACY_URL);
        // setNavigatorTitle replaces the title given by the intent.
        call("setNavigatorTitle", "Privacy");
        assertNotNull(withText(page.getView(), "Privacy"));

        // "1" is accepted, while "yes" is answered as failed.
        assertTrue(call("enableRefresh", "1").contains("enableRefresh:true"));
        assertTrue(call("enableRefresh", "yes").contains("enableRefresh:failed"));

        // "1" hides the title bar entirely (GONE).
        call("navigationHidden", "1");
        assertEquals(View.GONE, page.findViewById(R.id.web_head).getVisibility());

        // A non-empty text is copied and answered "1", and an empty one is answered "0". The
        // quotes are escaped because the answer sits inside a string in the script.
        assertTrue(call("handleClipboard", "https://keke/invite").contains("\\\"responseData\\\":\\\"1\\\""));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://keke/invite", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(call("handleClipboard", "").contains("\\\"responseData\\\":\\\"0\\\""));
    }

    @Test
    public void shareGoesToTheShareSheetAndThePageHearsTheOutcome() throws Exception {
        me(10001);
        open(UrlConfig.Companion.SERVICE_URL);
        call("handleShare", "{\"type\":\"whatsapp\",\"url\":\"http://x/invite\",\"title\":\"Join\",\"message\":\"Come\",\"imgUrl\":\"\"}");
        // The share leaves as a chooser that wraps the send intent, and the wrapped intent's text
        // carries the page's URL.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://x/invite"));
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // The outcome reaches the page as a call to handleShareCb with code 0. Its JSON is escaped
        // twice, hence the runs of backslashes.
        assertTrue(js, js.contains("handleShareCb") && js.contains("\\\\\\\"code\\\\\\\":0"));
    }

    @Test
    public void uploadAsksForAPhotoAndHandsTheUploadedAddressToThePage() throws Exception {
        me(10001);
        open(UrlConfig.Companion.SERVICE_URL);
        // The upload handler first asks where the photo comes from, using the same "CircleDialog"
        // as other prompts.
        call("handleUploadImage", "");
        Fragment chooser = activity.getSupportFragmentManager().findFragmentByTag("CircleDialog");
        assertNotNull(withText(chooser.getView(), activity.getString(R.string.select_photo)));

        withText(chooser.getView(), activity.getString(R.string.select_photo)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing a photo starts a picker for a result; the test answers it with a small file it
        // writes to the cache.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        java.io.File picked = new java.io.File(activity.getCacheDir(), "page.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        // The upload runs asynchronously, so the test waits until the page hears uploadImageCb
        // with an address containing "oss".
        await(5000, () -> {
            String js = shadowOf(web).getLastEvaluatedJavascript();
            return js != null && js.contains("uploadImageCb") && js.contains("oss");
        });
    }

    @Test
    public void commandsOpenChatReportAndTheMountAndReload() throws Exception {
        me(10001);
        open(UrlConfig.Companion.SERVICE_URL);
        // Drains the intents started while the page loaded, so the next nextStarted is this
        // command's.
        while (nextStarted() != null) {
        }
        // cmd 8 with a uid and message opens a chat with that user, with the message filled in,
        // and creates one chat session on the server. The page is answered "{}".
        assertTrue(command("{\"cmd\":8,\"value\":{\"uid\":10002,\"type\":0,\"message\":\"Hi\"}}").contains("{}"));
        Intent[] chat = {null};
        // The chat screen starts asynchronously, so the test polls until it appears.
        await(5000, () -> (chat[0] = nextStarted()) != null);
        assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
        assertEquals("Hi", chat[0].getStringExtra(ChatActivity.KEY_MESSAGE));
        assertEquals(1, server.state.chatSessions.size());

        // cmd 12 opens the report screen for the uid given as value, with type 2.
        command("{\"cmd\":12,\"value\":10002}");
        Intent report = nextStarted();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(10002, report.getLongExtra("reportUid", 0));
        assertEquals(2, report.getIntExtra("type", 0));

        int loads = shadowOf(web).getReloadInvocations();
        // cmd 9 reloads the page exactly once.
        command("{\"cmd\":9}");
        assertEquals(loads + 1, shadowOf(web).getReloadInvocations());

        // cmd 1 opens the voice room given by roomId.
        command("{\"cmd\":1,\"roomId\":20001}");
        Intent room = nextStarted();
        assertEquals(VoiceChatActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(20001, room.getLongExtra(ChatRoomNavigator.EXTRA_ROOM_ID, 0));

        // playHorseView plays the effect at the given URL in HorsePlayDialog.
        call("playHorseView", "http://127.0.0.1/effect.svga");
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("HorsePlayDialog"));
    }

    /** Runs the started screen and waits for its list's rows. */
    private static RecyclerView list(Class<? extends Activity> page, Intent intent, int listId) throws Exception {
        // Robolectric only records started screens, so the helper builds the screen itself from
        // the intent.
        Activity screen = Robolectric.buildActivity(page, intent).setup().get();
        RecyclerView list = screen.findViewById(listId);
        await(5000, () -> list.getAdapter().getItemCount() > 0);
        // A RecyclerView creates no rows until it is measured and laid out, so without this
        // withText would find nothing; it is given a 1080 by 1920 size.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void theBroadcastCommandOpensTheServersBroadcasts() throws Exception {
        // Seeds a broadcast from 10002, which shows as Karim in the list.
        server.state.broadcast(10002, 18, "Golden crown");
        me(10001);
        open(UrlConfig.Companion.SERVICE_URL);
        while (nextStarted() != null) {
        }
        // cmd 5 opens the broadcast list, which loads from the server.
        command("{\"cmd\":5}");
        Intent intent = nextStarted();
        assertEquals(BroadMsgActivity.class.getName(), intent.getComponent().getClassName());
        RecyclerView list = list(BroadMsgActivity.class, intent, R.id.broadcast_list);
        assertNotNull(withText(list, "Karim"));
        assertNotNull(withText(list, "Golden crown"));
    }

    @Test
    public void theTaskCommandOpensTheDailyTasksWhoseRewardIsClaimedOnce() throws Exception {
        me(10001);
        // Spending 100 gold today makes the daily task claimable.
        server.state.debit(10001, 100);
        open(UrlConfig.Companion.SERVICE_URL);
        while (nextStarted() != null) {
        }
        command("{\"cmd\":6}");
        Intent intent = nextStarted();
        assertEquals(UserTaskActivity.class.getName(), intent.getComponent().getClassName());
        RecyclerView list = list(UserTaskActivity.class, intent, R.id.task_list);
        assertNotNull(withText(list, "Spend 100 gold today"));
        View claim = withText(list, activity.getString(R.string.tasks_get));
        // Claiming credits the reward on the server: the balance after the debit rises to 4910.
        claim.performClick();
        await(5000, () -> server.state.user(10001).gold == 4910);
        await(5000, () -> withText(list, activity.getString(R.string.tasks_got)) != null);
        // The claimed button shows the "got" text and is disabled, so the reward cannot be claimed
        // twice.
        assertFalse(withText(list, activity.getString(R.string.tasks_got)).isEnabled());
    }

    @Test
    public void aMountOfTheStoreIsPlayedByItsIdOnceARoomHasLoadedTheConfiguration() throws Exception {
        me(10001);
        open(UrlConfig.Companion.SERVICE_URL);
        while (nextStarted() != null) {
        }
        // the page sends the user into a room, which loads the gift and store configuration
        command("{\"cmd\":1,\"roomId\":20001}");
        // Only a set-up room loads the gift and store configuration, so the mount with id 502 can
        // be found once this room has run.
        ActivityController<VoiceChatActivity> room = Robolectric.buildActivity(VoiceChatActivity.class, nextStarted()).setup();
        try {
            await(5000, () -> HorseInfoProvider.getById(502) != null);
        } finally {
            // The room is torn down and left in finally, so it does not outlive the wait even when
            // that wait fails.
            room.pause().stop().destroy();
            RoomManager.leaveRoom(20001);
        }
        // The mount is found by its id in the loaded configuration, and its name appears in the
        // dialog.
        call("playHorseViewWithId", "{\"horseId\":502}");
        HorsePlayDialog mount = (HorsePlayDialog) activity.getSupportFragmentManager().findFragmentByTag("HorsePlayDialog");
        assertEquals("Horse", ((TextView) mount.getView().findViewById(R.id.tv_horse_play_name)).getText().toString());
    }

    @Test
    public void profileWebAndBadgeCommandsOpenTheirPages() throws Exception {
        me(10001);
        open(UrlConfig.Companion.SERVICE_URL);
        while (nextStarted() != null) {
        }
        // cmd 2 opens the profile of the uid given at the top level, not under value.
        command("{\"cmd\":2,\"uid\":10002}");
        Intent profile = nextStarted();
        assertEquals(UserZoneActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(10002, profile.getLongExtra(UserZoneActivity.KEY_UID, 0));

        // cmd 7 opens another web screen on the URL in value.
        command("{\"cmd\":7,\"value\":\"" + UrlConfig.Companion.PRIVACY_URL + "\"}");
        Intent web = nextStarted();
        assertEquals(PTWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(UrlConfig.Companion.PRIVACY_URL, web.getStringExtra(PTWebViewActivity.KEY_URL));

        command("{\"cmd\":13,\"value\":7}");
        // cmd 13 opens the badge page whose address is badgeUrl, a slash, then the value.
        assertEquals(AppConfig2.ServerConfig.badgeUrl + "/7", nextStarted().getStringExtra(PTWebViewActivity.KEY_URL));
    }

    /**
     * An EventBus subscriber that records which user each gift event names, with 0 for an event
     * without user info.
     */
    public static class Heard {
        final List<Long> gifts = new ArrayList<>();

        @Subscribe
        public void on(GiftEvents.SendGiftEvent event) {
            gifts.add(event.userInfo == null ? 0 : event.userInfo.lUid);
        }
    }

    @Test
    public void aGiftSentFromThePageReloadsItAndTellsTheApp() throws Exception {
        me(10001);
        open(UrlConfig.Companion.SERVICE_URL);
        Heard heard = new Heard();
        EventBusHelper.register(heard);
        try {
            int loads = shadowOf(web).getReloadInvocations();
            // Each sendGift reloads the page and posts a gift event. An empty value gives an event
            // without user info, recorded as 0.
            call("sendGift", "10002");
            call("sendGift", "");
            assertEquals(loads + 2, shadowOf(web).getReloadInvocations());
            assertEquals(List.of(10002L, 0L), heard.gifts);
        } finally {
            // Unregistered in finally so later tests deliver no events to it.
            EventBusHelper.unregister(heard);
        }
    }

    /** What the page heard of its download ("1" done, "0" failed). */
    private String downloaded(String url) throws Exception {
        // The script before the call is kept so the wait below only passes on a new one.
        String before = shadowOf(web).getLastEvaluatedJavascript();
        call("handleDownloadImage", url);
        // the downloader hands its outcome to the main thread at intervals: the clock moves on
        await(10000, () -> {
            // The download result is handed to the main thread at intervals, so each poll moves
            // the looper clock 20 ms.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            String js = shadowOf(web).getLastEvaluatedJavascript();
            return js != null && !js.equals(before) && js.contains("downloadImageCb");
        });
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // Reads the one character nine places after the first "data" in the script, where the
        // escaped answer holds the result digit; this depends on the exact escaping of the
        // callback script.
        return js.substring(js.indexOf("data") + 9, js.indexOf("data") + 10);
    }

    @Test
    public void anImageIsDownloadedAndThePageHearsWhetherItWas() throws Exception {
        me(10001);
        open(UrlConfig.Companion.SERVICE_URL);
        // the downloader's service, which the system would start for the app
        org.robolectric.android.controller.ServiceController<?> downloads = Robolectric.buildService(
                com.liulishuo.filedownloader.services.FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 1);
        // The download service is built and started by hand because Robolectric does not start
        // services; it is torn down in finally.
        try {
            assertEquals("1", downloaded(UrlConfig.Companion.PRIVACY_URL));
            // A successful download leaves one file in the image directory.
            assertEquals(1, new java.io.File(com.melnotia.maimai.AppConstants.getImagePath()).list().length);
            // A path the server does not have is reported to the page as "0".
            assertEquals("0", downloaded(server.url("/no/such/image.png")));
        } finally {
            com.liulishuo.filedownloader.FileDownloader.getImpl().unBindService();
            downloads.destroy();
        }
    }

    @Test
    public void aCommandWithoutItsValueIsAnsweredAndOpensNothing() throws Exception {
        me(10001);
        open(UrlConfig.Companion.SERVICE_URL);
        while (nextStarted() != null) {
        }
        // Without its value, cmd 8 is still answered "{}".
        assertTrue(command("{\"cmd\":8}").contains("{}"));
        List<Intent> started = new ArrayList<>();
        // Every intent that was started is collected, so the check proves no screen at all was
        // opened.
        for (Intent i; (i = nextStarted()) != null; ) {
            started.add(i);
        }
        assertTrue(started.isEmpty());
    }

    @Test
    public void thePagesAristocracyBecomesTheUsers() throws Exception {
        me(10001);
        open(UrlConfig.Companion.SERVICE_URL);
        // The page's level, icon and name are copied into the global user info.
        call("updateAristocracy", "{\"aristocracyLevel\":3,\"aristocracyIcon\":\"http://127.0.0.1/duke.png\",\"aristocracyName\":\"Duke\"}");
        assertEquals(3, AppGlobals.userInfoProperty.get().aristocracyLevel);
        assertEquals("Duke", AppGlobals.userInfoProperty.get().aristocracyName);
    }

    @Test
    public void aCachedPageIsKeptUnderItsAddressAndServedFromTheCacheUntilDeleted() throws Exception {
        me(10001);
        open(UrlConfig.Companion.SERVICE_URL);
        String url = UrlConfig.Companion.PRIVACY_URL;
        call("handleHtmlCache", "{\"version\":\"1\",\"url\":\"" + url + "\"}");
        // Once cached, the web client intercepts loads of that address (shouldOverrideUrlLoading
        // returns true) and loads the cached HTML instead; the caching is asynchronous, hence the
        // wait.
        await(5000, () -> shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        assertTrue(shadowOf(web).getLastLoadData().data.contains("registerHandler(name"));
        // An address that was never cached is not intercepted.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, UrlConfig.Companion.SERVICE_URL));

        call("deleteHtmlCache", "{\"url\":\"" + url + "\"}");
        // After deleteHtmlCache, loads of that address are no longer intercepted.
        await(5000, () -> !shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
    }

    @Test
    public void theHalfPageReusesItselfAndAsksBeforeClosingWhenToldTo() throws Exception {
        me(10001);
        // A bare FragmentActivity is enough to host the dialog.
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        HalfWebViewDialog.Companion.show(host.getSupportFragmentManager(), UrlConfig.Companion.SERVICE_URL, true);
        shadowOf(Looper.getMainLooper()).idle();
        HalfWebViewDialog half = (HalfWebViewDialog) host.getSupportFragmentManager().findFragmentByTag("HalfWebViewDialog");
        PTWebViewFragment inner = (PTWebViewFragment) half.getChildFragmentManager().getFragments().get(0);
        assertEquals(UrlConfig.Companion.SERVICE_URL, shadowOf(inner.getWebView()).getLastLoadedUrl());

        // A second show reuses the same dialog and loads the new URL into its existing inner
        // fragment.
        HalfWebViewDialog.Companion.show(host.getSupportFragmentManager(), UrlConfig.Companion.PRIVACY_URL, true);
        assertEquals(UrlConfig.Companion.PRIVACY_URL, shadowOf(inner.getWebView()).getLastLoadedUrl());

        // A touch at y = -5 lies above the half page. With the flag passed as true, it brings up
        // PTPowerDialog instead of closing, so the half page stays added.
        android.view.MotionEvent above = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, -5, 0);
        half.getView().dispatchTouchEvent(above);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("PTPowerDialog"));
        assertTrue(half.isAdded());
    }
}
