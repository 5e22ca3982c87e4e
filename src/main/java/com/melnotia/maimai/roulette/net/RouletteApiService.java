/*
 * Declares the Retrofit endpoints for the wheel game under /activity/game/luckwheel: create, fetch
 * by room, apply, cancel, leave, start and a record log. Retrofit generates the implementation,
 * and each call returns an RxJava Observable that emits the server's HttpResponse wrapper; the
 * request runs only when the Observable is subscribed.
 */
package com.melnotia.maimai.roulette.net;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.roulette.bean.RouletteInfo;
import com.melnotia.maimai.roulette.bean.RouletteInfoData;
import com.melnotia.maimai.roulette.bean.RouletteRecord;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Package-private, so only code in this package can hand it to Retrofit's create.
 */
interface RouletteApiService {
    @POST("/activity/game/luckwheel/create")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<RouletteInfo>> createRoulette(@Body Map<String, Object> body);

    /**
     * roomId goes in the URL query string; this is the only call here with a typed argument rather
     * than a body map.
     */
    @GET("/activity/game/luckwheel/get")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<RouletteInfoData>> getRouletteInfo(@Query("roomId") long roomId);

    /**
     * Apply, cancel, leave and start each post a caller-built map and type the payload as Object,
     * so callers get only the wrapper back, with no typed result.
     */
    @POST("/activity/game/luckwheel/apply")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Object>> applyRoulette(@Body Map<String, Object> body);

    @POST("/activity/game/luckwheel/cancel")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Object>> cancelRoulette(@Body Map<String, Object> body);

    @POST("/activity/game/luckwheel/leave")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Object>> leaveRoulette(@Body Map<String, Object> body);

    @POST("/activity/game/luckwheel/start")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Object>> startRoulette(@Body Map<String, Object> body);

    /**
     * Takes no arguments and returns the whole record list in one response, with no paging.
     */
    @GET("/activity/game/luckwheel/log")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<List<RouletteRecord>>> logRoulette();
}
