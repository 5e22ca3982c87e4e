/*
 * Declares the ludo game endpoints for Retrofit with RxJava return types wrapped in HttpResponse.
 * The info read takes a room id and a source value as query parameters; the create, join, start,
 * cancel-auto, kick, close and exit actions each post a caller-built map and all return the
 * updated LudoInfo. Three more GETs read the game square's hot list, daily rank and star data,
 * each into its own type.
 */
package com.melnotia.maimai.ludo.net;

import com.melnotia.maimai.ludo.bean.LudoHotInfo;
import com.melnotia.maimai.ludo.bean.LudoInfo;
import com.melnotia.maimai.ludo.bean.LudoRankInfo;
import com.melnotia.maimai.ludo.bean.LudoStarInfo;
import com.melnotia.maimai.net.http.HttpResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LudoApiService {
    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/activity/game/ludo/info")
    Observable<HttpResponse<LudoInfo>> getLudoInfo(@Query("roomId") long roomId, @Query("source") int source);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/game/ludo/create")
    Observable<HttpResponse<LudoInfo>> createLudo(@Body Map<String, Object> body);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/game/ludo/join")
    Observable<HttpResponse<LudoInfo>> joinLudo(@Body Map<String, Object> body);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/game/ludo/start")
    Observable<HttpResponse<LudoInfo>> startLudo(@Body Map<String, Object> body);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/game/ludo/cancel/auto")
    Observable<HttpResponse<LudoInfo>> cancelAuto(@Body Map<String, Object> body);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/game/ludo/kick")
    Observable<HttpResponse<LudoInfo>> kickLudo(@Body Map<String, Object> body);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/game/ludo/close")
    Observable<HttpResponse<LudoInfo>> closeLudo(@Body Map<String, Object> body);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/game/ludo/exit")
    Observable<HttpResponse<LudoInfo>> exitLudo(@Body Map<String, Object> body);

    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/activity/game/ludo/square/hot")
    Observable<HttpResponse<LudoHotInfo>> ludoHotInfo();

    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/activity/game/ludo/square/rank/daily")
    Observable<HttpResponse<LudoRankInfo>> ludoDailyInfo();

    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/activity/game/ludo/square/star")
    Observable<HttpResponse<LudoStarInfo>> ludoStarInfo();
}
