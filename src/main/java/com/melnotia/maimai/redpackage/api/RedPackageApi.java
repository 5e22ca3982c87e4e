/*
 * Retrofit interface for the lucky gold endpoints. Two POST calls take a map body, one to send a
 * pack and one to draw from it. Two GET calls list a room's packs and read the config. Every call
 * asks for UTF-8 JSON and returns an Observable of an HttpResponse wrapper.
 */
package com.melnotia.maimai.redpackage.api;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.redpackage.bean.LuckyGoldConfig;
import com.melnotia.maimai.redpackage.bean.LuckyGoldPack;
import com.melnotia.maimai.redpackage.bean.LuckyGoldResult;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Package-private, so code outside this package reaches these calls only through
 * RedPackageRequests.
 */
interface RedPackageApi {

    @POST("/activity/luckyGold/send")
    @Headers("Accept:application/json;charset=UTF-8")
    public Observable<HttpResponse<String>> sendPack(@Body Map<String, Object> body);

    @POST("/activity/luckyGold/draw")
    @Headers("Accept:application/json;charset=UTF-8")
    public Observable<HttpResponse<LuckyGoldResult>> drawPack(@Body Map<String, Object> body);

    /**
     * roomId is a primitive long, so the query parameter is always sent and cannot be null.
     */
    @GET("/activity/luckyGold/list")
    @Headers("Accept:application/json;charset=UTF-8")
    public Observable<HttpResponse<List<LuckyGoldPack>>> getPackList(@Query("roomId") long roomId);

    @GET("/activity/luckyGold/config")
    @Headers("Accept:application/json;charset=UTF-8")
    public Observable<HttpResponse<LuckyGoldConfig>> getConfig();
}
