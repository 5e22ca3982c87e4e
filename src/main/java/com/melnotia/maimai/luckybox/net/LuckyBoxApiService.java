/*
 * Declares the lucky box endpoints for Retrofit: a room-scoped info read and a reward query that
 * posts a caller-built map, both returning RxJava Observables of the shared HttpResponse envelope.
 */
package com.melnotia.maimai.luckybox.net;

import com.melnotia.maimai.luckybox.bean.LuckyBoxInfo;
import com.melnotia.maimai.luckybox.bean.LuckyBoxRewardResult;
import com.melnotia.maimai.net.http.HttpResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

interface LuckyBoxApiService {
    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/wallet/luckyBox/info")
    Observable<HttpResponse<LuckyBoxInfo>> getLuckyBoxInfo(@Query("roomId") long roomId);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/wallet/luckyBox/reward/query")
    Observable<HttpResponse<LuckyBoxRewardResult>> queryReward(@Body Map<String, Object> body);
}
