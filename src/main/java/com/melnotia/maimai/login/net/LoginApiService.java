package com.melnotia.maimai.login.net;

import com.melnotia.maimai.login.bean.LoginResultBean;
import com.melnotia.maimai.login.bean.LoginSetUserRsp;
import com.melnotia.maimai.login.bean.LoginTokenBean;
import com.melnotia.maimai.login.bean.SendSmsCodeBean;
import com.melnotia.maimai.net.http.HttpResponse;

import io.reactivex.e;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Package-private, so only this package's classes call these login endpoints. Each call sends an
 * Accept header for JSON.
 */
interface LoginApiService {

    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/api/phoneRegistered")
    e<HttpResponse<Integer>> getPhoneState(@Query("callingCode") int callingCode,
                                              @Query("phone") String phone);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/api/phonePasswordRegister")
    e<HttpResponse<LoginTokenBean>> passwordRegister(@Body Map<String, Object> data);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/api/phonePasswordLogin")
    e<HttpResponse<LoginTokenBean>> passwordLogin(@Body Map<String, Object> data);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("api/sendSms2")
    e<HttpResponse<SendSmsCodeBean>> sendSmsCode(@Body Map<String, Object> data);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("api/smsLogin2")
    e<HttpResponse<LoginResultBean>> phoneLogin(@Body Map<String, Object> data);

    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/api/smsVerify")
    e<HttpResponse<String>> verifySms(@Query("callingCode") String callingCode,
                                         @Query("phone") String phone,
                                         @Query("code") String vCode);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/api/resetPassword")
    e<HttpResponse<LoginTokenBean>> resetPassword(@Body Map<String, Object> data);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/api/openIdOauthLogin")
    e<HttpResponse<LoginResultBean>> thirdPartyLogin(@Body Map<String, Object> data);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/user/info/registerUser")
    e<HttpResponse<LoginSetUserRsp>> registerUser(@Body Map<String, Object> data);

    /**
     * Sends no parameters; the response body is a String.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/api/logout")
    e<HttpResponse<String>> logout();
}
