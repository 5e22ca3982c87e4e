/*
 * Declares the month card HTTP endpoints as a Retrofit interface: two GETs for task and reward
 * info and one POST to claim a reward. Each returns an RxJava Observable of HttpResponse and sends
 * a JSON Accept header.
 */
package com.melnotia.maimai.monthcard.api;

import com.melnotia.maimai.monthcard.model.MonthCardRewardModel;
import com.melnotia.maimai.monthcard.model.MonthCardTaskModel;
import com.melnotia.maimai.net.http.HttpResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

interface MonthCardApi {

    @GET("/activity/month/card/task/info")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<MonthCardTaskModel>> getTaskInfo();

    @GET("/activity/month/card/reward/info")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<MonthCardRewardModel>> getRewardInfo(@Query("rechargePlatform") String channel);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/month/card/receive/reward")
    Observable<HttpResponse<Object>> receiveReward(@Body Map<String, Object> body);
}
