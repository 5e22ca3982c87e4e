/*
 * Checks how HttpCallback turns an observable's outcome into onSuccess or onFailure, each followed
 * by onFinish, using a Recorder subclass that logs every call in order. Replies come from reply(),
 * where the success flag follows code 200 alone. Each test subscribes a recorder to an Observable
 * and reads the log straight away. The last test hands the subscription to a BaseActivity through
 * addObserver and checks that a reply arriving after the screen is destroyed reaches none of the
 * callbacks, not even onFinish.
 */
package com.melnotia.maimai.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.melnotia.maimai.net.http.HttpResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

@RunWith(RobolectricTestRunner.class)
public class ResponseCallbackTest {

    /** Records what a screen's callback is told, in order. */
    static class Recorder<T> extends HttpCallback<T> {
        /**
         * Holds the order of calls, for example ["failure", "finish"] for a rejected reply.
         */
        final List<String> calls = new ArrayList<>();
        T data;
        BaseException error;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            calls.add("success");
        }

        @Override
        public void onFailure(BaseException e) {
            error = e;
            calls.add("failure");
        }

        @Override
        public void onFinish() {
            calls.add("finish");
        }
    }

    private static HttpResponse<String> reply(int code, String message, String data) {
        HttpResponse<String> response = new HttpResponse<>();
        response.code = code;
        // Only code 200 sets the flag, so the 400 and 59 replies below both carry success false.
        response.success = code == 200;
        response.message = message;
        response.data = data;
        return response;
    }

    @Test
    public void anOkReplyReachesOnSuccessThenOnFinish() {
        HttpResponse<String> ok = reply(200, "", "hello");
        // Observable.just emits on the subscribing thread and subscribeWith returns the recorder,
        // so every callback has already run when the asserts read it.
        Recorder<HttpResponse<String>> callback = Observable.just(ok).subscribeWith(new Recorder<>());

        assertSame(ok, callback.data);
        assertEquals(List.of("success", "finish"), callback.calls);
    }

    @Test
    public void aServerErrorCodeReachesOnFailureWithTheServersCodeAndMessage() {
        // A 400 reply ends in onFailure with no data, and the error carries the server's own code
        // and message.
        Recorder<HttpResponse<String>> callback = Observable.just(reply(400, "name taken", null)).subscribeWith(new Recorder<>());

        assertEquals(List.of("failure", "finish"), callback.calls);
        assertNull(callback.data);
        assertEquals(400, callback.error.getmErrCode());
        assertEquals("name taken", callback.error.getMessage());
    }

    @Test
    public void codesAcceptedByIsOkReachOnSuccess() {
        // The reply's success flag is false for 59, yet the overriding isOk lets it reach
        // onSuccess with the reply and its code intact.
        Recorder<HttpResponse<String>> callback = Observable.just(reply(59, "banned", null)).subscribeWith(new Recorder<HttpResponse<String>>() {
            @Override
            public boolean isOk(int code) {
                return code == 59 || super.isOk(code);
            }
        });

        assertEquals(List.of("success", "finish"), callback.calls);
        assertEquals(59, callback.data.code);
    }

    @Test
    public void aFailedCallReachesOnFailureAsANetworkError() {
        // A refused connection surfaces as a BaseException with the no-network code instead of the
        // raw ConnectException.
        Recorder<HttpResponse<String>> callback = Observable.<HttpResponse<String>>error(new ConnectException("refused"))
                .subscribeWith(new Recorder<>());

        assertEquals(List.of("failure", "finish"), callback.calls);
        assertEquals(BaseException.ERRCODE_NET_NO, callback.error.getmErrCode());
    }

    /**
     * A bare BaseActivity whose layout id is 0, used only to own subscriptions.
     */
    public static class Screen extends BaseActivity {
        @Override
        protected int getLayoutId() {
            return 0;
        }
    }

    @Test
    public void aClosedScreenHearsNothingOfItsPendingCalls() {
        PublishSubject<HttpResponse<String>> call = PublishSubject.create();
        Recorder<HttpResponse<String>> callback = new Recorder<>();
        org.robolectric.android.controller.ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).setup();
        // The subscription is handed to the screen while the call is still pending, since a
        // PublishSubject emits nothing until onNext.
        screen.get().addObserver(call.subscribeWith(callback));

        // The screen is destroyed before the reply, so the late onNext and onComplete show whether
        // destroying it cut the callback off.
        screen.pause().stop().destroy();
        call.onNext(reply(200, "", "late"));
        call.onComplete();

        assertEquals(List.of(), callback.calls);
    }
}
