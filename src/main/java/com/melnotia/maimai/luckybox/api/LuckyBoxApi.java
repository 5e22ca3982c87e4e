/*
 * Retrofit declarations for the two lucky box endpoints, each returning an RxJava Observable of
 * the shared HttpResponse wrapper. The interface is package-private, so code outside this package
 * reaches it through LuckyBoxRepository.
 */
package com.melnotia.maimai.luckybox.api;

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

interface LuckyBoxApi {

    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/wallet/luckyBox/info")
    Observable<HttpResponse<LuckyBoxInfo>> getLuckyBoxInfo(@Query("roomId") long roomId);

    /**
     * The body is the map built in LuckyBoxRepository.fetchRewardResult.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/wallet/luckyBox/reward/query")
    Observable<HttpResponse<LuckyBoxRewardResult>> queryRewardResult(@Body Map<String, Object> params);
}
