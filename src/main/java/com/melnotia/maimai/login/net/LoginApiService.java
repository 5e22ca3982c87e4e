/*
 * Retrofit interface for phone account and session calls. It checks whether a phone is registered,
 * registers and logs in by password, and sends, logs in with and verifies SMS codes. It also
 * resets passwords, logs in through a third party, registers the user, logs out, reads login
 * status and fetches the new-user reward. POST calls send the caller's Map as the request body,
 * and GET calls pass their arguments as query parameters. Each response is wrapped in
 * HttpResponse, and the interface is package-private.
 */
package com.melnotia.maimai.login.net;

import com.melnotia.maimai.login.bean.LoginResultBean;
import com.melnotia.maimai.login.bean.LoginSetUserRsp;
import com.melnotia.maimai.login.bean.LoginTokenBean;
import com.melnotia.maimai.login.bean.SendSmsCodeBean;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.NewUserRewordItem;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

interface LoginApiService {

    /**
     * callingCode is an int here but a String in verifySms; Retrofit writes both as query text, so
     * getPhoneState(1, "555") requests /api/phoneRegistered?callingCode=1&phone=555.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/api/phoneRegistered")
    Observable<HttpResponse<Integer>> getPhoneState(@Query("callingCode") int callingCode,
                                              @Query("phone") String phone);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/api/phonePasswordRegister")
    Observable<HttpResponse<LoginTokenBean>> passwordRegister(@Body Map<String, Object> data);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/api/phonePasswordLogin")
    Observable<HttpResponse<LoginTokenBean>> passwordLogin(@Body Map<String, Object> data);

    /**
     * Unlike most paths here, this one has no leading slash, so Retrofit resolves it against the
     * base URL's path rather than the host root. The two differ only when the base URL has a path
     * segment, and smsLogin2 below works the same way.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("api/sendSms2")
    Observable<HttpResponse<SendSmsCodeBean>> sendSmsCode(@Body Map<String, Object> data);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("api/smsLogin2")
    Observable<HttpResponse<LoginResultBean>> phoneLogin(@Body Map<String, Object> data);

    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/api/smsVerify")
    Observable<HttpResponse<String>> verifySms(@Query("callingCode") String callingCode,
                                         @Query("phone") String phone,
                                         @Query("code") String vCode);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/api/resetPassword")
    Observable<HttpResponse<LoginTokenBean>> resetPassword(@Body Map<String, Object> data);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/api/openIdOauthLogin")
    Observable<HttpResponse<LoginResultBean>> thirdPartyLogin(@Body Map<String, Object> data);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/user/info/registerUser")
    Observable<HttpResponse<LoginSetUserRsp>> registerUser(@Body Map<String, Object> data);

    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/api/logout")
    Observable<HttpResponse<String>> logout();

    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/api/loginStatus")
    Observable<HttpResponse<String>> loginStatus();

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/user/newReward/info")
    Observable<HttpResponse<NewUserRewordItem>> newUserReward();
}
