/*
 * Each test makes a call through MaiMaiAgent to the local server started by the base class, with a
 * session from loginAs so the call carries a token. The outcome goes into an AtomicReference
 * through into, and await runs the main looper until that reference is filled. Success stores the
 * response and failure stores the BaseException, so a test tells which branch ran by the stored
 * object's class. Afterwards server.state shows what the server kept.
 */
package com.melnotia.maimai.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnotia.maimai.ErrorMessages;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.ResponseCallback;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.GetRoomInfoRsp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;

/** A call goes through the app's client to the local server, and its answer reaches the caller's observer. */
@RunWith(RobolectricTestRunner.class)
public class NetRequestTest extends LocalServerTestBase {

    /**
     * Both branches write the same reference, so null means no answer yet, which is what every
     * await here polls for.
     */
    private static <T> ResponseCallback<T> into(AtomicReference<Object> result) {
        return new ResponseCallback<T>() {
            @Override
            public void onSuccess(T data) {
                result.set(data);
            }

            @Override
            public void onFailure(BaseException e) {
                result.set(e);
            }
        };
    }

    @Test
    public void enteringARoomAnswersItsInfoAndTheServerKeepsTheMember() throws Exception {
        loginAs(10001);
        AtomicReference<Object> result = new AtomicReference<>();
        MaiMaiAgent.getEnterRoomInfo(20001).subscribeWith(into(result));
        await(5000, () -> result.get() != null);

        // The unchecked cast holds only if onSuccess ran; a stored BaseException would make it
        // throw ClassCastException instead.
        GetRoomInfoRsp rsp = ((HttpResponse<GetRoomInfoRsp>) result.get()).data;
        assertEquals("Evening talk", rsp.tRoomInfo.sName);
        assertEquals(10002, rsp.tRoomInfo.lUid);
        assertEquals(8, rsp.tRoomInfo.mSeatInfos.size());
        // The member set holds boxed longs, so the uid is written as 10001L for contains to match.
        assertTrue(server.state.room(20001).members().contains(10001L));
    }

    @Test
    public void aRefusalReachesOnFailureWithTheServersCode() throws Exception {
        loginAs(10003);
        // The seat update is chained inside the enter callback, so it is sent only after entering
        // succeeded; 10003 takes seat 4 first.
        MaiMaiAgent.getEnterRoomInfo(20001).subscribe(entered -> MaiMaiAgent.roomSeatMemberUpdate(10003, 10003, 4, 1).subscribe());
        await(5000, () -> server.state.room(20001).seats().get(4).uid == 10003);

        loginAs(10001);
        AtomicReference<Object> result = new AtomicReference<>();
        // 10001 then asks for the same seat 4, which the server refuses.
        MaiMaiAgent.getEnterRoomInfo(20001).subscribe(entered -> MaiMaiAgent.roomSeatMemberUpdate(10001, 10001, 4, 1).subscribeWith(into(result)));
        await(5000, () -> result.get() != null);

        BaseException e = (BaseException) result.get();
        // The refusal's code 114 reaches onFailure, and seat 4 still holds 10003.
        assertEquals(114, e.getmErrCode());
        assertEquals(10003, server.state.room(20001).seats().get(4).uid);
        assertTrue(ErrorMessages.getErrorMessage(e.getmErrCode()).length() > 0);
    }

    @Test
    public void aReplyWhoseCodeIsNotItsFirstFieldStillSucceeds() throws Exception {
        loginAs(10001);
        // The route replaces the endpoint's answer with JSON whose code comes after message; the
        // test passes only if this still arrives as an HttpResponse.
        server.route("/user/followJoin/config/update", call -> new MockResponse()
                .setBody("{\"message\":\"ok\",\"code\":200,\"success\":true,\"data\":\"\"}"));
        AtomicReference<Object> result = new AtomicReference<>();
        MaiMaiAgent.updateFollowJoinConfig(1).subscribeWith(into(result));
        await(5000, () -> result.get() != null);
        assertTrue(result.get() instanceof HttpResponse);
    }

    @Test
    public void withTheServerDownTheCallFailsAsNoNetwork() throws Exception {
        loginAs(10001);
        // With the server stopped before the call, the connection fails and the caller gets
        // ERRCODE_NET_NO.
        server.stop();
        AtomicReference<Object> result = new AtomicReference<>();
        MaiMaiAgent.getHomeRoomList().subscribeWith(into(result));
        await(10000, () -> result.get() != null);
        assertEquals(BaseException.ERRCODE_NET_NO, ((BaseException) result.get()).getmErrCode());
        // Nulling the field makes the base class's stopServer skip a second stop.
        server = null;
    }
}
