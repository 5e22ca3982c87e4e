/*
 * Retrofit interface for the lucky-wheel game endpoints; each method returns an RxJava Observable
 * wrapping the server reply in HttpResponse. The five game actions are POSTs whose parameters
 * travel as a map in the request body, while game info and records are GETs. Every path starts
 * with '/', so Retrofit resolves it against the host of the base URL and drops any path segment
 * the base URL carries. The interface is package-private, so code elsewhere reaches it through
 * RouletteRepository.
 */
package com.melnotia.maimai.roulette.api;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.roulette.bean.RouletteInfo;
import com.melnotia.maimai.roulette.bean.RouletteInfoData;
import com.melnotia.maimai.roulette.bean.RouletteRecord;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Headers;

interface RouletteApi {
    /**
     * Only create returns typed game data as RouletteInfo; apply, start, cancel and leave below
     * return an untyped Object payload.
     */
    @POST("/activity/game/luckwheel/create")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<RouletteInfo>> createRoulette(@Body Map<String, Object> params);

    @POST("/activity/game/luckwheel/apply")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Object>> applyRoulette(@Body Map<String, Object> params);

    @POST("/activity/game/luckwheel/start")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Object>> startRoulette(@Body Map<String, Object> params);

    @POST("/activity/game/luckwheel/cancel")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Object>> cancelRoulette(@Body Map<String, Object> params);

    @POST("/activity/game/luckwheel/leave")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Object>> leaveRoulette(@Body Map<String, Object> params);

    /**
     * roomId is sent in the query string, e.g. roomId 42 gives
     * /activity/game/luckwheel/get?roomId=42.
     */
    @GET("/activity/game/luckwheel/get")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<RouletteInfoData>> getRouletteInfo(@Query("roomId") long roomId);

    /**
     * Takes no parameters and returns the records as a list.
     */
    @GET("/activity/game/luckwheel/log")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<List<RouletteRecord>>> getRouletteRecords();

}
