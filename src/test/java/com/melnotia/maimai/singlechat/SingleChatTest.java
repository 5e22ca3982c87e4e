/*
 * Drives the paid one-to-one call end to end against the local test server, from both the caller's
 * and the host's side. A logged-in user calls a host from the host list. The host's side is played
 * either through a second user's HTTP session or through the ringing dialog on the app. The test
 * then checks the shared SingleChatManager's order, the caller's gold as the server holds it, and
 * the screens and dialogs that open. Helpers log in and wait for the push subscription, tap
 * through the price prompt, find dialog buttons by their text, and post JSON as any user. The
 * manager is one instance for the whole process, so each test's teardown resets it and destroys
 * the call page.
 */
package com.melnotia.maimai.singlechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.module.main.HomeTestBase;
import com.melnotia.maimai.module.tablive.Chat1v1Fragment;
import com.melnotia.maimai.module.tablive.HostListFragment;
import com.melnotia.maimai.singlechat.activity.SingleChatActivity;
import com.melnotia.maimai.singlechat.bean.OrderDetails;
import com.melnotia.maimai.singlechat.dialog.AppraiseDialog;
import com.melnotia.maimai.user.login.LoginInterface;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The paid one-to-one call: called from the host list, answered or refused by the host, ended by hang-up or balance. */
@RunWith(RobolectricTestRunner.class)
public class SingleChatTest extends HomeTestBase {
    /**
     * Ids of the test server's seeded accounts. Which one calls decides the outcome: OMAR's gold
     * is refused before anything rings, and LAYLA's runs out during the call.
     */
    private static final long AMIRA = 10001, KARIM = 10002, LAYLA = 10003, OMAR = 10004;

    /**
     * Used only by as(). Its requests carry the token of the user they act for, not the app's own
     * session.
     */
    private final OkHttpClient http = new OkHttpClient();

    private SingleChatManager manager() {
        // A single process-wide instance, so a call left open by one test is seen by the next
        // unless endCall resets it.
        return SingleChatManager.Companion.getInstance();
    }

    /**
     * Set by callPage so that teardown can destroy the call screen; it stays null when a test
     * never opens that screen.
     */
    private ActivityController<SingleChatActivity> page;

    @After
    public void endCall() {
        // Hands the shared manager the same logout event a real logout would give it, before the
        // page is torn down.
        manager().onLoginSuccess(new LoginInterface.LogoutSuccess());
        if (page != null) {
            // Runs the call page through its remaining lifecycle so it does not stay alive into
            // the next test.
            page.pause().stop().destroy();
        }
        // Clears the current-activity reference that the first test reads to find the screen
        // holding the appraisal dialog.
        manager().setCurActivity(null);
    }

    private HomePageActivity logInHome(long uid) throws Exception {
        // Counts subscriptions before logging in, so the wait below only passes on this login's
        // own subscription. An absolute count would already be met after an earlier test.
        int before = server.push.subscribes;
        logIn(uid);
        // Call events reach the client as pushes, so a call is only driven once the client has
        // subscribed; otherwise a push such as the host's acceptance could be missed.
        await(5000, () -> server.push.subscribes > before);
        return home();
    }

    /** The host list's call button of the host, and the price prompt's OK. */
    private void callFromHostList(HomePageActivity home, String host) throws Exception {
        // Tab 1 of the party page holds the one-to-one pages, and its first inner page is the host
        // list.
        Chat1v1Fragment oneToOne = partyPage(home, 1);
        HostListFragment hosts = (HostListFragment) oneToOne.pagesAdapter.getItem(0);
        // The list fills asynchronously from the server, so the host's row is looked up only once
        // the adapter has items.
        await(5000, () -> hosts.getView() != null && hosts.adapter.getItemCount() > 0);
        RecyclerView list = hosts.getView().findViewById(R.id.live_recommend_recycler_view);
        // Tapping the call button on the host's row brings up the price prompt as the
        // "CircleDialog" fragment.
        row(list, host).findViewById(R.id.host_connect).performClick();
        await(2000, () -> home.getSupportFragmentManager().findFragmentByTag("CircleDialog") != null);
        // Confirming the price prompt with OK is what sends the call request to the server.
        click(home, home.getString(R.string.ok));
    }

    private static void click(FragmentActivity activity, String text) throws Exception {
        // The dialog is added before its view exists, so the wait requires both before anything
        // inside it is searched.
        await(2000, () -> {
            Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("CircleDialog");
            return dialog != null && dialog.getView() != null;
        });
        // Throws NullPointerException when no view in the dialog carries the text, which fails the
        // test at the missing button.
        withText(activity.getSupportFragmentManager().findFragmentByTag("CircleDialog").getView(), text).performClick();
    }

    private static View withText(View view, String text) {
        // contentEquals compares the character content, so styled or spannable text still matches
        // a plain String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Searches depth first: a view is checked before its children, so the first match in
        // layout order wins. The method returns null when nothing matches.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Another user's call, with that user's own session. */
    private JsonObject as(long uid, String path, Object... params) throws Exception {
        JsonObject body = new JsonObject();
        // Parameters come as alternating name and value pairs. Names must be Strings and values
        // Numbers, or the casts fail. For example ("orderId", 42) gives {"orderId":42}, while an
        // odd count throws on the last name.
        for (int i = 0; i < params.length; i += 2) {
            body.addProperty((String) params[i], (Number) params[i + 1]);
        }
        // substring(1) drops the path's first character, so paths are written with a leading
        // slash: "/singlechat/order" is joined to BASE_URL as "singlechat/order". The token from
        // server.state.login makes the request act as that uid rather than the app's logged-in
        // user.
        Request request = new Request.Builder().url(AppConfig2.ServerConfig.BASE_URL + path.substring(1))
                .header("mm-token", server.state.login(uid))
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        // try-with-resources closes the response. A body that is not a JSON object makes
        // getAsJsonObject throw.
        try (Response response = http.newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** A field of the order as its caller sees it on the server. */
    private int order(long orderId, String field) {
        try {
            // Reads through AMIRA's session, so it suits the orders she placed, as in the host
            // test.
            return as(AMIRA, "/singlechat/order", "orderId", orderId).getAsJsonObject("data").get(field).getAsInt();
        } catch (Exception e) {
            // Any failure becomes an AssertionError, an unchecked error, so callers declare
            // nothing and a failed read fails the test.
            throw new AssertionError(e);
        }
    }

    private SingleChatActivity callPage() {
        // Finds the launched intent for the call screen by class name; it is null when the screen
        // was never started.
        Intent intent = started(started(), SingleChatActivity.class.getName());
        assertNotNull(intent);
        // Robolectric only records started activities, so the page is built from that intent here,
        // and its controller is kept for teardown.
        page = Robolectric.buildActivity(SingleChatActivity.class, intent).setup();
        return page.get();
    }

    @Test
    public void aCallAnsweredByTheHostIsBilledAndEndsOnHangUp() throws Exception {
        HomePageActivity home = logInHome(AMIRA);
        callFromHostList(home, "Karim");
        // The order reaches the manager only once the server has answered the call request.
        await(5000, () -> manager().getOrderDetails() != null);
        long orderId = manager().getOrderDetails().orderId;
        SingleChatActivity page = callPage();
        assertEquals("Karim", ((TextView) page.findViewById(R.id.single_chat_name)).getText().toString());
        // Until the host answers, the state line shows the waiting text.
        assertEquals(page.getString(R.string.single_chat_waiting), ((TextView) page.findViewById(R.id.single_chat_state)).getText().toString());

        // The acceptance is sent with KARIM's own session, as the host's device would send it.
        assertEquals(200, as(KARIM, "/singlechat/accept", "orderId", orderId).get("code").getAsInt());
        // Status 2 is the answered state. It is reached once the server's push about the
        // acceptance has been handled.
        await(5000, () -> manager().getOrderDetails().status == 2);
        // Billing starts on answering: the balance is read right after the state change, before
        // any billing minute has passed.
        assertEquals(4980, server.state.user(AMIRA).gold);

        page.findViewById(R.id.single_chat_hang_up).performClick();
        // Hanging up from the caller's page closes the order (status 3) and finishes the call
        // screen.
        await(5000, () -> manager().getOrderDetails().status == 3);
        assertTrue(page.isFinishing());
        // The close reason separates a visitor hang-up from the balance case in the next test.
        assertEquals(OrderDetails.CLOSE_VISIT_OFF, manager().getOrderDetails().closeReason);
        // The appraisal dialog is not shown immediately at close, so one second of main-looper
        // time is run before looking for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // It is looked for on the manager's current activity, because the call page itself is
        // finishing.
        await(5000, () -> manager().getCurActivity().get().getSupportFragmentManager().findFragmentByTag(AppraiseDialog.TAG) != null);
    }

    @Test
    public void theCallEndsWhenTheBalanceCannotPayTheNextMinute() throws Exception {
        // Shortens the server's billing minute to 300 ms so the balance runs out within the wait.
        server.singleChat.minuteMs = 300;
        HomePageActivity home = logInHome(LAYLA);
        callFromHostList(home, "Karim");
        await(5000, () -> manager().getOrderDetails() != null);
        // After the acceptance no one hangs up, so only the server can close this order.
        as(KARIM, "/singlechat/accept", "orderId", manager().getOrderDetails().orderId);

        await(5000, () -> manager().getOrderDetails().status == 3);
        // The close reason shows the server ended the call for lack of balance, not a hang-up.
        assertEquals(OrderDetails.CLOSE_BALANCE_NOTENOUGH, manager().getOrderDetails().closeReason);
        // 10 gold is left, which is less than Karim's 20 a minute shown in the ringing text of the
        // host test, so the next minute cannot be paid.
        assertEquals(10, server.state.user(LAYLA).gold);
        // With no call page opened in this test, the appraisal dialog lands on the home screen.
        await(5000, () -> home.getSupportFragmentManager().findFragmentByTag(AppraiseDialog.TAG) != null);
    }

    @Test
    public void tooLittleGoldForOneMinuteRingsNoHost() throws Exception {
        HomePageActivity home = logInHome(OMAR);
        callFromHostList(home, "Karim");
        // The refusal comes back only as a toast, so the test waits for one.
        await(5000, () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("not enough gold", ShadowToast.getTextOfLatestToast());
        // Neither an order nor a call screen exists afterwards, so the host was never rung.
        assertNull(manager().getOrderDetails());
        assertNull(started(started(), SingleChatActivity.class.getName()));
    }

    @Test
    public void theHostAcceptsOrRefusesARingingCall() throws Exception {
        // Here the app plays the host: KARIM is logged in, and AMIRA calls through her own
        // session.
        HomePageActivity home = logInHome(KARIM);
        // The connect answer carries the new order's id, which is used to tell the two calls
        // apart.
        long first = as(AMIRA, "/singlechat/connect", "uid", KARIM).getAsJsonObject("data").get("orderId").getAsLong();
        // The incoming call appears on the home screen as the dialog tagged
        // "SingleChatManager-ChatRequestDialog".
        await(5000, () -> home.getSupportFragmentManager().findFragmentByTag("SingleChatManager-ChatRequestDialog") != null);
        Fragment ringing = home.getSupportFragmentManager().findFragmentByTag("SingleChatManager-ChatRequestDialog");
        await(2000, () -> ringing.getView() != null);
        // The text names the caller and the host's price per minute.
        assertEquals("Amira is calling you (20 / min)",
                ((TextView) ringing.getView().findViewById(R.id.single_chat_request_text)).getText().toString());

        ringing.getView().findViewById(R.id.single_chat_accept).performClick();
        // The order id is checked as well, so a leftover order cannot satisfy the wait.
        await(5000, () -> manager().getOrderDetails().status == 2 && manager().getOrderDetails().orderId == first);
        assertTrue(manager().meIsHost());
        // The caller is billed the same way whichever side answered.
        assertEquals(4980, server.state.user(AMIRA).gold);
        // Ends the answered call from the host's side. The server is then polled until it reports
        // the order closed.
        manager().closeChatRequest();
        await(5000, () -> order(first, "status") == 3);

        long second = as(AMIRA, "/singlechat/connect", "uid", KARIM).getAsJsonObject("data").get("orderId").getAsLong();
        // The second call must both replace the order in the manager and bring a fresh dialog; the
        // two can arrive in either order, so both are awaited together.
        await(5000, () -> manager().getOrderDetails().orderId == second
                && home.getSupportFragmentManager().findFragmentByTag("SingleChatManager-ChatRequestDialog") != null);
        Fragment again = home.getSupportFragmentManager().findFragmentByTag("SingleChatManager-ChatRequestDialog");
        await(2000, () -> again.getView() != null);
        again.getView().findViewById(R.id.single_chat_refuse).performClick();
        // Refusing closes the order with CLOSE_HOST_REFUSED.
        await(5000, () -> order(second, "closeReason") == OrderDetails.CLOSE_HOST_REFUSED);
        // The balance is unchanged from the first call, so a refused call bills nothing.
        assertEquals(4980, server.state.user(AMIRA).gold);
    }
}
